/*
 * Describes one Bible module: its metadata and an ordered list of parts, each holding its books. A
 * module is filled either from the database by loadFromBase, which needs a positive id and reads
 * parts before their books, or from a books.json file by loadFromJson, which reads the text
 * through getModuleInfoJSON from an asset folder or a filesystem directory. BookPartList adds
 * lookups by book uid and part id, and a clear that also empties each part's book list.
 */
package rgv.project.bible;

import android.content.Context;
import android.util.Log;
import android.util.Pair;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rgv.project.bible.base.BaseBooks;
import rgv.project.bible.base.BaseParts;

public class Module {

	/**
	 * Stays 0 until a database id is assigned; loadFromBase refuses any id of 0 or below, and
	 * loadFromJson resets it to 0.
	 */
	public long id = 0;// id only set after load from base
	public String name = "";
	public String description = "";
	public String shortname = "";
	/**
	 * ModuleList.findModuleByDir compares against this value, so it must hold the exact folder
	 * string passed to loadFromJson.
	 */
	public String path = "";// set on loading file
	public boolean itHasCrossreferences = false;
	public boolean itHasVerses = true;
	public BookPartList booksParts = new BookPartList();

	@SuppressWarnings("serial")
	public static class BookPartList extends ArrayList<BooksPart> {
		@Override
		public void clear() {
			for (BooksPart part : this)
				part.books.clear();
			super.clear();
		}

		public boolean isContainsNewTestement() {
			for (BooksPart part : this) {
				if (part.partType == BooksPart.PARTTYPE_NEWTESTEMENT)
					return true;
			}
			return false;
		}

		public boolean isContainsOldTestement() {
			for (BooksPart part : this) {
				if (part.partType == BooksPart.PARTTYPE_OLDTESTEMENT)
					return true;
			}
			return false;
		}

		/**
		 * Scans parts in order and returns the first match as (part index, book index); a uid held
		 * by the second book of the first part gives (0, 1), and no match gives (-1, -1).
		 */
		public Pair<Integer, Integer> findByBookUID(int uid) {
			for (int i = 0; i < size(); i++) {
				for (int j = 0; j < get(i).books.size(); j++) {
					if (get(i).books.get(j).uid == uid)
						return new Pair<Integer, Integer>(i, j);
				}
			}
			return new Pair<Integer, Integer>(-1, -1);
		}

		/**
		 * Linear scan that returns -1 when no part has this id; partById turns that -1 into null.
		 */
		public int partIndexById(Long partid) {
			for (int i = 0; i < size(); i++) {
				if (get(i).id == partid)
					return i;
			}
			return -1;
		}

		public BooksPart partById(Long partid) {
			int index = partIndexById(partid);
			return index >= 0 ? get(index) : null;
		}
	}

	/**
	 * Parts must be read first because each part's id selects its books; the result is true
	 * whenever id is positive, whether or not any rows were found.
	 */
	boolean loadFromBase(Context context) {
		if (id <= 0)
			return false;
		BaseParts bp = new BaseParts(context);
		bp.readParts(booksParts, id);
		bp.reset();

		BaseBooks b = new BaseBooks(context);
		for (BooksPart part : booksParts)
			b.readBooks(part.books, part.id);
		b.reset();
		return true;
	}

	/**
	 * Text shorter than 5 characters, including the empty string from a failed read, returns false
	 * and leaves existing state untouched; past that check parts and id are reset. Required keys
	 * are name, description, short, verses, cross-references and parts, then name, type and books
	 * per part and name, dir, firstchapter, lastchapter and uid per book.
	 */
	public boolean loadFromJson(Context context, String folder) {
		String jsontxt = getModuleInfoJSON(context, folder);
		if (jsontxt.length() < 5)// empty
			return false;

		booksParts.clear();
		id = 0;
		JSONObject json;
		try {
			json = new JSONObject(jsontxt);
			// A missing or null version counts as 0, so only files declaring version 2 are
			// accepted.
			int version = (json.isNull("version")) ? 0 : json
					.getInt("version");
			if (version != 2)
				return false;
			path = folder;
			name = json.getString("name");
			description = json.getString("description");
			shortname = json.getString("short");
			// Only the exact value 1 turns the flag on; any other number turns it off.
			itHasVerses = (json.getInt("verses") == 1);
			itHasCrossreferences = json.getInt("cross-references") == 1;

			JSONArray parts = json.getJSONArray("parts");
			if (parts != null) {
				for (int i = 0; i < parts.length(); i++) {
					JSONObject part = parts.getJSONObject(i);
					BooksPart bp = new BooksPart();
					bp.name = part.getString("name");
					bp.partType = part.getInt("type");
					JSONArray books = part.getJSONArray("books");
					if (books != null) {
						for (int b = 0; b < books.length(); b++) {
							JSONObject book = books.getJSONObject(b);
							Book bo = new Book();
							bo.name = book.getString("name");
							bo.folder = book.getString("dir");
							bo.chapterStart = book.getInt("firstchapter");
							bo.chapterEnd = book.getInt("lastchapter");
							bo.uid = book.getInt("uid");
							// Without a short key the book's full name doubles as its short name.
							bo.shortname = book.has("short") ? book
									.getString("short") : bo.name;
							bp.books.add(bo);
						}
					}
					booksParts.add(bp);
				}
			}

		} catch (JSONException e) {
			// On a parse error no part is kept, so a module missing some parts or books is
			// refused.
			e.printStackTrace();
			booksParts.clear();
		}

		// Assigned again after the try block so path is set even when parsing failed.
		path = folder;
		if (booksParts.size() == 0)
			Log.v("BIBLIA", "error loading from json, bookPart size is 0");
		// Success needs at least one part; a part with no books still counts.
		return booksParts.size() > 0;
	}

	// reads books.json from the assets or from a directory path
	private static String getModuleInfoJSON(Context context, String folder) {
		InputStream inputstream = null;

		// A folder without '/' is an asset folder name ("kjv" opens assets "kjv/books.json");
		// otherwise it is a directory path and a missing trailing slash is added ("/sdcard/kjv"
		// becomes "/sdcard/kjv/books.json").
		if (!folder.contains("/")) {
			try {
				inputstream = context.getAssets().open(folder + "/books.json");
			} catch (IOException e) {
				e.printStackTrace();
				return "";
			}
		} else {
			if (!folder.endsWith("/"))
				folder += "/";

			try {
				inputstream = new BufferedInputStream(new FileInputStream(
						folder + "books.json"));
			} catch (IOException e) {
				e.printStackTrace();
				return "";
			}
		}

		if (inputstream != null) {
			int filesize = 0;
			try {
				// available() is taken as the whole file length; if it throws or gives 0 the
				// stream is closed and "" is returned.
				filesize = inputstream.available();
			} catch (Exception e1) {
				e1.printStackTrace();
			}

			if (filesize > 0) {
				try {
					byte[] buffer = new byte[filesize];
					inputstream.read(buffer);
					inputstream.close();
					// The bytes are decoded as UTF-8.
					return new String(buffer, "UTF-8");
				} catch (Exception e) {
					e.printStackTrace();
					try {
						inputstream.close();
					} catch (Exception e2) {
						e2.printStackTrace();
					}
					return "";
				}
			} else {
				try {
					inputstream.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		}
		return "";
	}

}
