/*
 * Holds the parameters of a search and persists them in the default SharedPreferences. The
 * parameters are the text, mode, start part and book, chapter, verse, module id and a list of book
 * parts. loadSearchInfo and saveSearchInfo use the same keys. bookParts is stored as a count key
 * plus one indexed key per element. Saving a shorter list leaves older higher-index keys behind,
 * but load ignores them because it reads only count entries. assign copies another instance field
 * by field.
 */
package rgv.project.bible.dialogs;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class SearchInfo {
	// Строка поиска
	String searchText;
	// Режим поиска
	public static int SEARCH_MODE_VERSE_WORDS = 1;
	public static int SEARCH_MODE_VERSE_WORDS_ORDER = 2;
	public static int SEARCH_MODE_DEFAULT = 0;
	int search_mode = SEARCH_MODE_DEFAULT;
	int startPartIndex;
	int startBookIndex;
	int[] bookParts;
	int chapter;
	int verse;
	long moduleId;

	private static String SEARCHTEXT_KEYPREF = "search_dialog_search_text";
	private static String PARTINDEX_KEYPREF = "search_dialog_part_index";
	private static String BOOKINDEX_KEYPREF = "search_dialog_book_index";
	private static String MODULEID_KEYPREF = "search_dialog_module_id";
	private static String PARTNUM_KEYPREF = "search_dialog_part_num";
	private static String PARTCOUNT_KEYPREF = "search_dialog_part_count";
	private static String CHAPTER_KEYPREF = "search_dialog_chapter";
	private static String VERSE_KEYPREF = "search_dialog_verse";
	private static String SEARCH_MODE = "search_dialog_search_mode";

	public void assign(SearchInfo si) {
		this.chapter = si.chapter;
		this.startBookIndex = si.startBookIndex;
		this.startPartIndex = si.startPartIndex;
		this.verse = si.verse;
		this.searchText = si.searchText;
		// Only the array reference is copied, so changing an element through either instance
		// affects both.
		this.bookParts = si.bookParts;
		this.moduleId = si.moduleId;
		this.search_mode = si.search_mode;
	}


	public void loadSearchInfo(Context context) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		searchText = sp.getString(SEARCHTEXT_KEYPREF, "");
		startPartIndex = sp.getInt(PARTINDEX_KEYPREF, 0);
		startBookIndex = sp.getInt(BOOKINDEX_KEYPREF, 0);
		search_mode = sp.getInt(SEARCH_MODE, SEARCH_MODE_DEFAULT);
		moduleId = sp.getLong(MODULEID_KEYPREF, 0);
		chapter = sp.getInt(CHAPTER_KEYPREF, 0);
		verse = sp.getInt(VERSE_KEYPREF, 0);
		int count = sp.getInt(PARTCOUNT_KEYPREF, 0);
		// A count of 0, which is also the default when nothing was saved, gives an empty array
		// rather than null.
		if (count == 0)
			bookParts = new int[0];
		else {
			bookParts = new int[count];
			for (int i = 0; i < count; i++) {
				// Element keys are the prefix plus the index, so index 2 reads
				// "search_dialog_part_num2".
				bookParts[i] = sp.getInt(PARTNUM_KEYPREF + String.valueOf(i), 0);
			}
		}
	}

	public void saveSearchInfo(Context context) {
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
		editor.putString(SEARCHTEXT_KEYPREF, searchText);
		editor.putInt(PARTINDEX_KEYPREF, startPartIndex);
		editor.putInt(BOOKINDEX_KEYPREF, startBookIndex);
		editor.putLong(MODULEID_KEYPREF, moduleId);
		editor.putInt(CHAPTER_KEYPREF, chapter);
		editor.putInt(VERSE_KEYPREF, verse);
		editor.putInt(SEARCH_MODE, search_mode);

		// A null or empty array is saved as count 0, which load turns back into an empty array.
		if (bookParts != null && bookParts.length > 0) {
			editor.putInt(PARTCOUNT_KEYPREF, bookParts.length);
			for (int i = 0; i < bookParts.length; i++) {
				editor.putInt(PARTNUM_KEYPREF + String.valueOf(i), bookParts[i]);
			}
		} else {
			editor.putInt(PARTCOUNT_KEYPREF, 0);
		}
		// apply() writes to disk in the background, but readers of the same preferences in this
		// process see the new values at once.
		editor.apply();
	}

}
