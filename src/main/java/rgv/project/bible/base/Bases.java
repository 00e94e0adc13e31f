package rgv.project.bible.base;

import android.content.Context;

import java.util.ArrayList;

import rgv.project.bible.Biblioteka;
import rgv.project.bible.MarkList;

/**
 * Opens every per-feature table at construction and holds the in-memory note and mark lists.
 */
public class Bases {
	public BaseBookMark baseBookMark;
	public BaseMarks baseMarks;
	public BaseHist baseHist;
	public BaseWebViewStyle baseStyles;
	public ArrayList<BaseNotes.Note> notelist;
	private BaseNotes baseNotes;
	public MarkList marklist;
	Context context;

	public Bases(Context context) {
		this.context = context;
		baseBookMark = new BaseBookMark(context);
		baseMarks = new BaseMarks(context);
		baseHist = new BaseHist(context);
		baseNotes = new BaseNotes(context);
		baseStyles = new BaseWebViewStyle(context);
		notelist = new ArrayList<BaseNotes.Note>();
		marklist = new MarkList();
	}

	/**
	 * Resets every table and empties both lists. Each step is guarded against null.
	 */
	public void destroy() {
		if (baseNotes != null)
			baseNotes.reset();
		if (baseMarks != null)
			baseMarks.reset();

		if (baseHist != null)
			baseHist.reset();

		if (baseStyles != null)
			baseStyles.reset();

		if (baseBookMark != null)
			baseBookMark.reset();

		if (notelist != null)
			notelist.clear();
		if (marklist != null) {
			marklist.clear();
		}

	}

	public void readNoteList(Biblioteka library) {
		if (notelist != null) {
			notelist.clear();
		}
		baseNotes.readNotes(library, notelist);

	}

	public void readMarkList(Biblioteka library) {
		if (marklist != null) {
			marklist.clear();
		}
		baseMarks.readMarks(library, marklist);

	}

	/**
	 * Removes the first note on the verse, and drops it from the list only when the database
	 * delete succeeded. The break ends the loop, so removing at i never skips an element.
	 */
	public void delNote(int verse) {
		for (int i = 0; i < notelist.size(); i++) {
			if (notelist.get(i).verse == verse) {
				if (baseNotes.deleteById(notelist.get(i).id)) {
					notelist.remove(i);
				}
				break;
			}
		}
	}

	/**
	 * Keeps at most one note per verse in the list. A new note needs a current module, book and
	 * part, and an id of 0 means the insert failed. On update, the in-memory text changes even
	 * when ChangeNote fails.
	 */
	public boolean addNote(int verse, String value, Biblioteka lib) {

		if (notelist == null)
			return false;
		BaseNotes.Note item = null;
		int count = notelist.size();
		for (int j = 0; j < count; j++) {
			if (notelist.get(j).verse == verse) {
				item = notelist.get(j);
				break;
			}
		}

		if (item == null) {
			item = new BaseNotes.Note();
			rgv.project.bible.Module mod = lib.currentModule;
			if (mod == null)
				return false;
			item.modulePath = mod.path;
			item.moduleName = mod.name;
			item.bookName = lib.currentBook.name;
			item.bookFolder = lib.currentBook.folder;
			item.chapter = lib.currentChapter;
			item.verse = verse;
			item.text = value;

			item.moduleid = lib.currentModule.id;
			item.partid = lib.currentPart.id;
			item.bookid = lib.currentBook.id;

			// add new
			long id = baseNotes.AddNote(item);

			if (id == 0)
				return false;

			item.id = id;

			notelist.add(item);
			return true;
		}

		// update existing
		item.text = value;
		return baseNotes.ChangeNote(item);
	}

}
