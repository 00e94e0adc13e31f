/*
 * Holds the loaded modules and offers lookups by id and directory, plus a search across modules
 * for books sharing a uid. load reads module rows through BaseModules and then each module's parts
 * and books; save writes modules, then their parts, then their books, copying parent ids down
 * before each write.
 */
package rgv.project.bible;

import android.content.Context;

import java.util.ArrayList;

import rgv.project.bible.base.BaseBooks;
import rgv.project.bible.base.BaseModules;
import rgv.project.bible.base.BaseParts;

@SuppressWarnings("serial")
public class ModuleList extends ArrayList<Module>// module list
{
	/**
	 * Emptying each module's parts also empties their books through BookPartList.clear.
	 */
	@Override
	public void clear() {
		for (Module module : this)
			module.booksParts.clear();
		super.clear();
	}

	public int findModuleIndexbyId(long id) {
		for (int i = 0; i < size(); i++) {
			if (get(i).id == id)
				return i;
		}
		return -1;
	}

	public Module findModulebyId(long id) {
		int index = findModuleIndexbyId(id);
		return (index >= 0) ? get(index) : null;
	}

	public int findModuleByDir(String dir) {
		for (int i = 0; i < size(); i++) {
			if (get(i).path.equals(dir))
				return i;
		}
		return -1;
	}

	/**
	 * Skips the module with id exidmodule and modules without verses; each book with a matching
	 * uid yields a BookMark of (module, part, book) indices with the given chapter and verse, so
	 * one module can contribute several entries.
	 */
	public ArrayList<BookMark> findBooksHavingSameUID(int uid, long exidmodule,
			int chapter, int verse) {
		ArrayList<BookMark> arrbkm = new ArrayList<BookMark>();

		for (int i = 0; i < size(); i++) {
			Module m = get(i);
			if (m.id != exidmodule) {
				if (m.itHasVerses) {
					for (int j = 0; j < m.booksParts.size(); j++) {
						BooksPart part = m.booksParts.get(j);
						for (int k = 0; k < part.books.size(); k++) {
							if (part.books.get(k).uid == uid) {
								BookMark b = new BookMark(i, j, k);
								b.chapter = chapter;
								b.verse = verse;
								arrbkm.add(b);
							}
						}
					}
				}
			}
		}
		return arrbkm;
	}

	/**
	 * Stops at the first module whose loadFromBase fails, for example one with id 0, returning
	 * false with the modules before it already filled.
	 */
	public boolean load(Context context) {
		BaseModules bm = new BaseModules(context);// load module
		boolean read = bm.readModules(this);
		bm.reset();
		if (read == false)
			return false;

		for (Module module : this) {
			if (module.loadFromBase(context) == false)
				return false;
		}

		bm.reset();
		return true;
	}

	public void save(Context context) {
		BaseModules bm = new BaseModules(context);
		BaseParts bp = new BaseParts(context);
		BaseBooks bb = new BaseBooks(context);
		for (Module module : this) {
			bm.addModule(module);
			// Parts are written before books because each book copies part.id, which is read only
			// after addParts has run.
			if (module.id > 0) {
				for (BooksPart part : module.booksParts)
					part.moduleid = module.id;
				bp.addParts(module.booksParts);

				for (BooksPart part : module.booksParts) {
					for (Book b : part.books) {
						b.moduleid = module.id;
						b.partid = part.id;
					}
					bb.addBooks(part.books);
				}
			}
		}
		bm.reset();
		bb.reset();
		bp.reset();
	}
}
