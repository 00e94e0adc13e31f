/*
 * Runs a full-text search over the chapter files of the library's current module and shows up to
 * MaxListSize hits that the user can open. The click handler reads the search text and the checked
 * book parts into SearchInfo, then starts an AsyncFinder on that shared object. The finder walks
 * parts, books, chapters and lines from a resume point and collects matches. When it ends or is
 * cancelled, handleSearchEnd stores where it stopped, saves SearchInfo and shows and stores the
 * hits, so "find next" can continue in a later session. Opening a hit hands a SearchResult to the
 * listener and closes the dialog.
 */
package rgv.project.bible.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import rgv.project.bible.Biblioteka;
import rgv.project.bible.Book;
import rgv.project.bible.BooksPart;
import rgv.project.bible.MessageHelper;
import rgv.project.bible.R;
import rgv.project.bible.base.BaseFind;
import rgv.project.bible.base.BaseSearchHist;

public class SearchDialog extends Dialog {
	
    private ListView sd_find_list;
    
    private BaseSearchHist searchHist;
    /**
     * Hits shown in the list; the adapter reads it directly, so it is cleared and refilled in
     * place rather than replaced.
     */
    private ArrayList<BaseFind.FindItem> findlist;
    private LinearLayout sd_select_place;
    /**
     * Search state saved between sessions: text, mode, module, selected part indexes and the
     * resume point (part, book, chapter, line) used by find next.
     */
    private SearchInfo searchInfo;
    
    private TextView sd_foundtext;
    private Button sd_findnext;
    private EditText sd_text;
    private TextView sd_finding_text;
    private LinearLayout findinfoLayout;
    
    /**
     * Latest search task; find() starts a new one only when this is null or FINISHED.
     */
    private AsyncFinder Finder;
    /**
     * Page size of a search: a run stops after this many hits, and a full list is what makes find
     * next available.
     */
    private static final int MaxListSize = 40;
    
    private final Context context;
    private final Biblioteka biblioteka;
    private final SearchResultListener searchResultListener;
    
    public static interface SearchResultListener {
        public void getresult(SearchResult sres);
    }

    public SearchDialog(Context context, Biblioteka bibliote, SearchResultListener listener) {
        super(context, R.style.FullHeightDialog_NoTitle);
        this.context = context;
        biblioteka = bibliote;
        searchResultListener = listener;
    }
    
	@Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.search_dialog);
        searchInfo = new SearchInfo();
		// Restores the previous search state before the checkboxes and the find-next check read
		// it.
		searchInfo.loadSearchInfo(context);
		searchHist = new BaseSearchHist(context);
		
		sd_select_place = findViewById(R.id.sd_select_place);
		// One checkbox of weight 1 per part, so with a weight sum equal to the part count the
		// boxes share the row equally.
		sd_select_place.setWeightSum(biblioteka.currentModule.booksParts.size());
		
		int i = 0;
		LinearLayout.LayoutParams cbParams = new LinearLayout.LayoutParams(
				0, LinearLayout.LayoutParams.WRAP_CONTENT,
				1);
		
		TextView sd_title = findViewById(R.id.sd_title);
		sd_title.setText(String.format(context.getString(R.string.search_dialog_title), biblioteka.currentModule.name));
		
		findinfoLayout = findViewById(R.id.findinfoLayout);
		sd_find_list = findViewById(R.id.sd_find_list);
		BaseFind basefind = new BaseFind(context);
		// The module id is narrowed to int for the stored-results lookup.
		findlist = basefind.readItems((int) biblioteka.currentModule.id);
		// Only the current module's results are listed; the others stay stored. A missing list is
		// treated as empty, so the adapter and the find-next checks can always use findlist.
		if (findlist == null) findlist = new ArrayList<>();
		basefind.reset();
        SearchAdapter searchadapter = new SearchAdapter(context);
        sd_find_list.setAdapter(searchadapter);
        // Builds the result from the stored hit plus the current search text, passes it to the
        // listener and closes the dialog, which also saves the search state.
        sd_find_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				BaseFind.FindItem finditem = findlist.get(position);
				SearchResult searchRes = new SearchResult();
				searchRes.moduleid = finditem.moduleid;
				searchRes.bookindex = finditem.bookindex;
				searchRes.chapter = finditem.chapter;
				searchRes.verse = finditem.verse;
				searchRes.partindex = finditem.partindex;
				searchRes.text = finditem.text;
				searchRes.searchText = searchInfo.searchText;
				searchResultListener.getresult(searchRes);
				dismiss();
			}
		});
        initButtons();
        
        int booksPartsCount = biblioteka.currentModule.booksParts.size();
        for (BooksPart part : biblioteka.currentModule.booksParts) {
        	CheckBox cb = new CheckBox(context);
            cb.setText(part.name);
            // The tag is the part's index in the module's booksParts; setSelectedParts reads it
            // back into searchInfo.bookParts.
            cb.setTag(i);
            // если книг состоит из одно части, то пункт всегда выбран
            if (booksPartsCount == 1) 
            	cb.setChecked(true);
            else
                cb.setChecked(partExists(i));
            //Add checkbox to LinearLayout
            cb.setLayoutParams(cbParams);
            sd_select_place.addView(cb);
            i++;
        }

		// Dialog.cancel also dismisses, so the dismiss listener runs after this one; searchHist is
		// set to null so its reset runs only once.
		setOnCancelListener(new OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				if (searchHist != null) {
					searchHist.reset();
					searchHist = null;
				}
				searchInfo.saveSearchInfo(SearchDialog.this.context);
			}
		});
        setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				// A running search stops with the dialog; its stop point is kept for find next.
				if (Finder != null)
					Finder.cancel(false);
				if (searchHist != null) {
					searchHist.reset();
					searchHist = null;
				}
				searchInfo.saveSearchInfo(SearchDialog.this.context);
			}
		});
    }

    /**
     * Linear scan of the saved selection, used to restore each part's checkbox from the last
     * search.
     */
    private boolean partExists(int i) {
        for (int j = 0; j < searchInfo.bookParts.length; j++) {
            if (searchInfo.bookParts[j] == i) return true;
        }
        return false;
    }
    
	private void initButtons() {
        sd_text = findViewById(R.id.sd_text);
        hideKeyboard();
        sd_finding_text = findViewById(R.id.sd_finding_text);

        findViewById(R.id.sd_search_hist).setOnClickListener(buttonsClick);
        findViewById(R.id.sd_back).setOnClickListener(buttonsClick);
        findViewById(R.id.stopfindbtn).setOnClickListener(buttonsClick);
        findViewById(R.id.sd_start_find).setOnClickListener(buttonsClick);
        findViewById(R.id.search_mode).setOnClickListener(buttonsClick);
        sd_findnext = findViewById(R.id.sd_findnext);
        sd_findnext.setOnClickListener(buttonsClick);

        sd_foundtext = findViewById(R.id.sd_foundtext);
        updateEnabledFindNext();
	}
	
    /**
     * Find-next is possible only for the module the last search used, with a saved search text,
     * and with a list filled to MaxListSize. It is turned off when the resume point is at or past
     * the last selected part, unless that point is on the last part and before its last book.
     */
    private void updateEnabledFindNext() {
    	// With no module loaded the button state is left as it is.
    	if (biblioteka.currentModule == null) return;
    	
    	boolean findnext = biblioteka.currentModule.id == searchInfo.moduleId;
    	// Example: two selected parts, resume point on part 1 whose part has 5 books;
    	// startBookIndex 3 keeps find next on, startBookIndex 4 turns it off.
    	if (findnext)
    		findnext = (searchInfo.searchText.length() > 1 && 
    		(findlist.size() == MaxListSize) && 
    		!((searchInfo.startPartIndex >= (searchInfo.bookParts.length-1)) && 
    		((searchInfo.startPartIndex != (searchInfo.bookParts.length-1)) || (searchInfo.startBookIndex >= biblioteka.currentModule.booksParts.get(searchInfo.bookParts[searchInfo.startPartIndex]).books.size()-1))));
    	sd_findnext.setEnabled(findnext);
    }
        
	private final View.OnClickListener buttonsClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.sd_back: 
					cancel(); 
					break;
				// cancel(false) does not interrupt the task; the worker stops at its next
				// isCancelled check, and onCancelled then records the stop point.
				case R.id.stopfindbtn:
					if (Finder != null)
						Finder.cancel(false);
					break;
				case R.id.sd_start_find:
            	// Начать поиск нового текста
            	{
					hideKeyboard();
            		searchInfo.searchText = sd_text.getText().toString();
					// Texts shorter than three characters are ignored without a message.
					if (searchInfo.searchText.length() < 3) 
						return;
            		// Only a new search reads the checkboxes; find next keeps the parts saved with
            		// the search.
            		setSelectedParts();

            		if (searchInfo.bookParts.length == 0) {
            			MessageHelper.ShowMsg(context, R.string.search_dialog_select_part);
            			return;
            		}
            		// A new search starts from the first selected part, at the first chapter of its
            		// first book.
            		searchInfo.startBookIndex = 0;
            		searchInfo.startPartIndex = 0;
            		searchInfo.moduleId = biblioteka.currentModule.id;
            		// Index 0 of bookParts is the first checked part in row order, and the search
            		// begins at that part's first book's first chapter.
            		searchInfo.chapter = biblioteka.currentModule.booksParts.get(searchInfo.bookParts[0]).books.get(0).chapterStart;
            		searchInfo.verse = 0;
            		
            		sd_finding_text.setText(R.string.search_dialog_zero_found);
            		BaseFind basefind = new BaseFind(context);
            		// The on-screen list is emptied only when the stored results were cleared.
            		if (basefind.clear()) {
    					findlist.clear();
    					SearchAdapter searchadapter = (SearchAdapter) sd_find_list.getAdapter();
    					if (searchadapter != null)
    						searchadapter.notifyDataSetChanged();
    				}
            		// Chapter lines are lowercased before matching, so the search text is
            		// lowercased too; the history stores this lowercase form.
            		searchInfo.searchText = searchInfo.searchText.toLowerCase();
    				findinfoLayout.setVisibility(View.VISIBLE);
    				find();
            		searchHist.addToSearchHist(searchInfo.searchText);
				}
				break;
			case R.id.sd_findnext:
				// Find next needs a previous text, a full page of hits and the same module, and
				// continues from the saved resume point in searchInfo.
				if (searchInfo.searchText.length() == 0) return;
				if (findlist.size() < MaxListSize) return;
            	if (searchInfo.moduleId != biblioteka.currentModule.id) {
            		MessageHelper.ShowMsg(context, R.string.search_dialog_othermodule);
            		return;
            	}
                findinfoLayout.setVisibility(View.VISIBLE);
                // The progress panel is shown before this check, so an empty saved selection
                // leaves it visible without starting a search.
                if (searchInfo.bookParts.length == 0) return;
            	else
            		find();
				break;
			case R.id.sd_search_hist: {
					// Picking an entry only fills the text field; the search still has to be
					// started.
					final ArrayList<String> hist = searchHist.getHist();
					if (hist == null || hist.size() == 0) {
						MessageHelper.ShowMsg(context, R.string.search_dialog_history_empty);
					} else {
						new AlertDialog.Builder(context)
                                .setCancelable(true)
                                .setTitle(R.string.search_dialog_history_title)
								.setNegativeButton(R.string.close, new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.cancel();
									}
								})
								.setPositiveButton(R.string.clear, new DialogInterface.OnClickListener() {
									
									@Override
									public void onClick(
											DialogInterface dialog,
											int which) {
										// подтверждение очистки истории
										new AlertDialog.Builder(context)
                                                .setCancelable(true)
                                                .setTitle(R.string.clearlist)
												.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
													
													@Override
													public void onClick(
															DialogInterface dialog,
															int which) {
														dialog.cancel();
													}
												})
												.setPositiveButton(R.string.okbutton, new DialogInterface.OnClickListener() {
													
													@Override
													public void onClick(
															DialogInterface dialog,
															int which) {
														// Reached only through a second confirmation dialog.
														searchHist.clearHistory();
														dialog.cancel();
													}
												})
												.show();
									}
								})
								.setItems(hist.toArray(new String[0]), new DialogInterface.OnClickListener() {
									
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										sd_text.setText(hist.get(which));
									}
								}).show();
					}
				}
				break;
			case R.id.search_mode:
				// выбор режима поиска
				new AlertDialog.Builder(context)
						.setIcon(R.mipmap.searchmode)
						.setTitle(R.string.search_mode)
						.setSingleChoiceItems(R.array.search_mode_select,
                                searchInfo.search_mode, new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int item) {
                            	// The mode is kept on searchInfo and written when the dialog
                            	// closes or a search ends.
                            	searchInfo.search_mode = item;
				                dialog.dismiss();
				            }
				        })
                        .show();
			}
		}
	};
	
	/**
	 * Collects the tags of checked boxes in row order; tmp has one slot per part because one
	 * checkbox was added per part. Example: three parts with the first and third checked gives
	 * bookParts = {0, 2}.
	 */
	private void setSelectedParts() {
        int[] tmp = new int[biblioteka.currentModule.booksParts.size()];
        int k = 0;
        
        for (int j = 0; j < sd_select_place.getChildCount(); j++) {
        	CheckBox cb = (CheckBox)sd_select_place.getChildAt(j);
        	if (cb.isChecked()) {
        		k++;
        		// The cast assumes every child of sd_select_place is a CheckBox carrying an
        		// Integer tag.
        		tmp[k-1] = (Integer)cb.getTag();
        	}
        }

        searchInfo.bookParts = new int[k];
        System.arraycopy(tmp, 0, searchInfo.bookParts, 0, k);
	}
	
	private void find() {
		// A pending or running task blocks a new one; the user gets a message instead.
		if ((Finder != null) && (!Finder.getStatus().equals(AsyncTask.Status.FINISHED)))
			MessageHelper.ShowMsg(context, R.string.sd_wait_finish_search);
        else {
        	Finder = new AsyncFinder();
            Finder.execute(searchInfo);
        }
	}
	
	private void hideKeyboard() {
		final InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null)
			imm.hideSoftInputFromWindow(sd_text.getWindowToken(), 0);
	}
	
	/**
	 * Replaces the shown hits with a copy of finditems; an empty result shows a message and leaves
	 * the list empty.
	 */
	private void SetListitems(ArrayList<BaseFind.FindItem> finditems) {
        findlist.clear();
        if (finditems.size() == 0) 
    		MessageHelper.ShowMsg(context, R.string.search_dialog_nothing_found);
	    else 
	        findlist.addAll(finditems);
        
        SearchAdapter searchadapter = (SearchAdapter) sd_find_list.getAdapter();
        if (searchadapter != null)
	        searchadapter.notifyDataSetChanged();
	}

    public class SearchAdapter extends BaseAdapter {
        private final LayoutInflater mLayoutInflater;

        private SearchAdapter(Context context) {
            // Cache the LayoutInflate to avoid asking for a new one each time.
            mLayoutInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return findlist.size();
        }

        /**
         * Returns the position, not the hit; callers index findlist themselves.
         */
        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Formatted reference of the hit at position, as shown in each row.
         */
        public String getString(int position){
            return getText(findlist.get(position));
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {  
            // A ViewHolder keeps references to children views to avoid unneccessary calls
            // to findViewById() on each row.
            ViewHolder holder;

            // When convertView is not null, we can reuse it directly, there is no need
            // to re-inflate it. We only inflate a new View when the view supplied by ListView is null.
            if (convertView == null) {
                convertView = mLayoutInflater.inflate(R.layout.find_item, null);

                // Creates a ViewHolder and store references to the children views
                // we want to bind data to.
                holder = new ViewHolder();
                holder.image = convertView.findViewById(R.id.imageView1);
                holder.text = convertView.findViewById(R.id.bookname);
                holder.verse = convertView.findViewById(R.id.Verse);
                convertView.setTag(holder);
            } else {
                // Get the ViewHolder back to get fast access to the TextView
                // and the ImageView.
                holder = (ViewHolder) convertView.getTag();
            }
            // Every row uses the same icon; the reference and the verse text change per hit.
            holder.image.setImageResource(R.mipmap.openbook);
            BaseFind.FindItem finditem = findlist.get(position);
            holder.text.setText(getText(finditem));
            holder.verse.setText(finditem.text);

            return convertView;
        }
        
        class ViewHolder {
        	private ImageView image;
            public TextView text;
            public TextView verse;
        }
    }
    
    /**
     * partindex is the part's index in the module and bookindex the book within that part.
     * Example: chapter 3 and verse 0 gives "Name 3", verse 5 gives "Name 3:5".
     */
    private String getText(BaseFind.FindItem item) {
    	if (item.verse == 0)
    		return biblioteka.currentModule.booksParts.get(item.partindex).books.get(item.bookindex).name + " " + item.chapter;
    	else
    		return biblioteka.currentModule.booksParts.get(item.partindex).books.get(item.bookindex).name + " " + item.chapter + ":" + item.verse;
    }

    /**
     * doInBackground leaves its loop position in partNum, bookNum, chap and line, and
     * handleSearchEnd reads those fields on the UI thread to work out where to resume.
     */
    private class AsyncFinder extends AsyncTask<SearchInfo, String, SearchInfo> {
    	ArrayList<BaseFind.FindItem> foundlst = new ArrayList<>();
    	boolean Stoped = false;
		/**
		 * Read from searchInfo when the task is created; doInBackground sets it again at its loop
		 * start.
		 */
		int partNum = searchInfo.startPartIndex;
		// line counts the lines read of chapter chap; 0 once the chapter was read to its end.
		int bookNum, chap, line;
		/**
		 * Written by partTextInList as a side result, then read by findtext in ordered mode.
		 */
		int foundwordindex = 0;
		int lastfoundwordindex = 0;

    	/**
    	 * Looks for the first matched word that contains what as a substring, so a stem such as
    	 * "love" is found inside "loved".
    	 */
    	private boolean partTextInList(List<String> words, String what) {
    		for (int i = 0; i < words.size(); i++) {
    			String w = words.get(i);
    			if (w.contains(what)) {
    				foundwordindex = i;
    				return true;
    			}
    		}
    		return false;
    	}
    	
    	/**
    	 * Default mode is a plain substring test. The other modes turn the text into words by
    	 * splitting at spaces and commas and match whole words, where "*" stands for any word
    	 * characters. Example: "love* god" becomes the pattern \b(love\w*|god)\b.
    	 */
    	private boolean findtext(String text, SearchInfo info) {
    		if (info.search_mode == SearchInfo.SEARCH_MODE_DEFAULT)
    			return text.contains(info.searchText);

    		// заменяем пробелы и запятые разделителем |
    		String searchtext = info.searchText.replace(" ", "|").replace(",", "|");
    		// результат разбивает на массив строк
    		List<String> parts = Arrays.asList( searchtext.split("\\|") );
    		// регулярное выражение
    		// Regex characters of the text match themselves; only "|" and "*" keep their roles.
    		Pattern pattern = Pattern.compile("\\b(" + searchtext.replaceAll("[\\\\\\[\\](){}.+?^$]", "\\\\$0").replace("*","\\w*") + ")\\b");
    		// Builds the distinct words the pattern matched, in order of first appearance; no
    		// match at all is a failure in every non-default mode.
    		Matcher matcher = pattern.matcher(text);
    		List<String> matched = new ArrayList<>();
        	while(matcher.find())
        	{
        		String w = matcher.group(1);
        		if (!matched.contains(w)) {
        			matched.add(w);
        		}
        	}
    		if (matched.size() == 0) return false;

			for (String x : matched) {
				Log.v("SEARCHING", x);
			}

    		// Each search word must be contained in some matched word, in any order and any number
    		// of times.
    		if (info.search_mode == SearchInfo.SEARCH_MODE_VERSE_WORDS) {
				// слова в любом порядке и без разницы сколько раз
				// ищем каждое слово в тексте
				for (String part : parts) {
					if (!partTextInList(matched, part.replace("*", "")))
						return false;
				}
			} else if (info.search_mode == SearchInfo.SEARCH_MODE_VERSE_WORDS_ORDER) {
    			// слова в заданном порядке
				lastfoundwordindex = -1;
				// Each word must be found at a larger index of matched than the word before.
				// Example: line "god so loved", search "love* god": matched = [god, loved]; "love"
				// is at 1, then "god" at 0 is not past 1, so false.
				for (String part : parts) {
					if (!partTextInList(matched, part.replace("*", "")))
						return false;
					if (lastfoundwordindex < foundwordindex)
						lastfoundwordindex = foundwordindex;
					else return false;
				}
			}

    		return true;
    	}
    	
    	protected SearchInfo doInBackground(SearchInfo... params) {
            foundlst = new ArrayList<>();
    		SearchInfo info = params[0];

            // Returns early without searching when the resume part is out of range or the current
            // module is not the one the search was made for.
            if (info.startPartIndex < 0 || info.startPartIndex >= info.bookParts.length) return null;
            if (biblioteka.currentModule == null || biblioteka.currentModule.id != info.moduleId) return null;

    		InputStream fstream;
    		// A module path without "/" is opened from the app's assets; any other path is read
    		// from the file system.
    		boolean itisAssets = !biblioteka.currentModule.path.contains("/");
    		
            // Published once before the loop; onProgressUpdate shows only the second value, the
            // start chapter.
            publishProgress(
                    biblioteka.currentModule.booksParts.get(info.bookParts[info.startPartIndex]).books.get(info.startBookIndex).name,
                    String.valueOf(info.chapter));

            // список результатов заполнен, поиск прекращается
            boolean findstop = false;
            // Lines of the first chapter up to info.verse were searched by the previous run.
            int skip = info.verse;
            // The start book and start chapter apply only to the first part and book; every later
            // one is read from its beginning.
            for (partNum = searchInfo.startPartIndex; partNum < info.bookParts.length; partNum++) {
                BooksPart part = biblioteka.currentModule.booksParts.get(info.bookParts[partNum]);
        		for (bookNum = (partNum == info.startPartIndex) ? info.startBookIndex : 0; bookNum < part.books.size(); bookNum++) {
            		Book book = part.books.get(bookNum);

            		for (chap = (partNum == info.startPartIndex && bookNum == info.startBookIndex) ? info.chapter : book.chapterStart; chap <= book.chapterEnd; chap++) {

            			// Each chapter is a UTF-8 text file named ch<number>.txt in the book's
            			// folder, one verse or paragraph per line.
            			String href = biblioteka.currentModule.path + "/" + book.folder + "/ch" + chap + ".txt";
            			line = 0;
                		try {
                			if (itisAssets)
                                fstream = context.getAssets().open(href);
                			else
                                fstream = new FileInputStream(href);

                            BufferedReader br = new BufferedReader(new InputStreamReader(fstream, StandardCharsets.UTF_8));
                            String strLine = null;
                            int versenum = 1;           // начинаем отсчёт стихов
                            try {
        					    while ((strLine = br.readLine()) != null) {
                					// Lines up to skip are counted but not matched. Matching runs
                					// on the raw lowercased line; the stored text is the line with
                					// HTML markup turned into plain text.
                					if (++line > skip && findtext(strLine.toLowerCase(), info)) {
    	            					String text = Html.fromHtml(strLine).toString();
                						// For modules without verses a line can be a whole
                						// paragraph, so the stored text is cut to 300 characters.
                						if (!biblioteka.currentModule.itHasVerses) {
                							if (text.length() > 300) text = text.substring(0, 300);
                						}
                						// заменяем все апострофы кавычками
                						text = text.replace("'", "\"");

                						// Example: with verses, the third line of a file gives
                						// verse 2 and the first line gives verse 0, which getText
                						// shows as the chapter alone.
                						int verse = 0;
                			    		if (biblioteka.currentModule.itHasVerses)
                			    			verse = versenum-1; // т.к. первый стих читается как 2-й
                			    		BaseFind.FindItem finditem = new BaseFind.FindItem(biblioteka.currentModule.id, info.bookParts[partNum], bookNum, chap, verse, text);
                						foundlst.add(finditem);
                						// Reaching the page size stops all loops; line keeps this
                						// hit's line number so find next starts on the following
                						// line.
                						if (foundlst.size() >= MaxListSize) {
                							findstop = true;
                							break;
                        				}
                					}
            					    if (biblioteka.currentModule.itHasVerses)
            						    versenum ++;
                        		    // Cancellation is checked once per line, so a stop may fall
                        		    // mid-chapter and leaves line above zero.
                        		    if (isCancelled()) break;
                        	    }
                            } catch (IOException e) {
                                // ошибка чтения: заканчиваем чтение главы
                            } catch (Exception e) {
                                Log.v("SEARCHING", "error searching: " + e.getMessage());
                            }
                            // A null strLine means the whole file was read, so the chapter counts
                            // as finished. A break by hit limit or cancel leaves line at the last
                            // line read.
                            if (strLine == null)
                                line = 0;

                            br.close();
                            fstream.close();

        				} catch (IOException e) {
                			// файл главы не открылся: пропускаем главу
        				} catch (Exception e) {
                			Log.v("SEARCHING", "error searching: " + e.getMessage());
        				}
                		// Checked after each chapter and in the enclosing loops so the loop
                		// variables hold the stop position; skip is cleared only when the search
                		// moves on to another chapter.
                		if (findstop || isCancelled()) break;
                		skip = 0;
                	}
                    if (findstop || isCancelled()) break;
            	}
        		if (findstop || isCancelled()) break;
        	}
			return null;
    	}
    	
    	@Override
    	protected void onCancelled() {
    		// Marks the run as stopped early, which enables find next even with fewer than
    		// MaxListSize hits.
    		Stoped = true;

			handleSearchEnd();
    	}
    	
    	private void handleSearchEnd() {
    		// на всякий случай проверяем и правим выходящие за границы индексы
			try {
				// Loops that run to the end leave partNum or bookNum one past the last index, so
				// they are clamped before use. If an index still cannot be resolved, the method
				// logs and returns before any UI or state update.
				if (partNum >= searchInfo.bookParts.length) partNum = searchInfo.bookParts.length - 1;
				if (bookNum >= biblioteka.currentModule.booksParts.get(searchInfo.bookParts[partNum]).books.size()) bookNum = biblioteka.currentModule.booksParts.get(searchInfo.bookParts[partNum]).books.size() - 1;
				int chapend = biblioteka.currentModule.booksParts.get(searchInfo.bookParts[partNum]).books.get(bookNum).chapterEnd;
				if (chap > chapend) chap = chapend;
			} catch (Exception e) {
				Log.v("SEARCHING", "Error: " + e.getMessage());
				return;
			}

			// Books of the part where the search stopped, used for the end test and for the resume
			// point.
			ArrayList<Book> books = biblioteka.currentModule.booksParts.get(searchInfo.bookParts[partNum]).books;

			findinfoLayout.setVisibility(View.GONE);
    		// Find-next is offered only if the search stopped early, either through a cancel or
    		// because the list reached MaxListSize. Even then it is disabled when the stop point
    		// is the end of the last chapter of the last book of the last selected part.
    		boolean enabled = Stoped || foundlst.size() >= MaxListSize;
    		if (enabled)
        		enabled = !((partNum >= searchInfo.bookParts.length-1) && 
        		((bookNum >= books.size()-1) && (chap >= books.get(bookNum).chapterEnd) && (line == 0)));
    		sd_findnext.setEnabled(enabled);
    		// Used to name the book after which the search paused.
    		Book book = books.get(bookNum);

    		if (enabled) {
                sd_foundtext.setText(context.getResources().getString(R.string.search_dialog_found) + " (" + foundlst.size() + ") " +
                        context.getResources().getString(R.string.search_dialog_after_book) + " " + book.name);
    			// если остановлено, то сохраняем место остановки
    			searchInfo.startPartIndex = partNum;
    			searchInfo.startBookIndex = bookNum;
    			// A chapter left partway is searched again from the line after the last one read.
    			searchInfo.verse = line;
    			if (line > 0)
    				searchInfo.chapter = chap;
    			else if (chap < book.chapterEnd)
    				searchInfo.chapter = chap + 1;
				else {
					// переходим к следущей книге
					if (bookNum < books.size() -1) {
						// Moving to the next book keeps startPartIndex, and the chapter becomes
						// that book's chapterStart.
						searchInfo.startBookIndex = bookNum + 1; 
					} // переходим к следущей части
					else {
						// Если нашли во всех частях, то на начало всех частей
						if (partNum < searchInfo.bookParts.length - 1)
							searchInfo.startPartIndex = partNum + 1;
						else
							searchInfo.startPartIndex = 0;
						searchInfo.startBookIndex = 0;
					}
					// The new book's first chapter, whether the move went to the next book, the
					// next part or back to the first part.
					searchInfo.chapter = biblioteka.currentModule.booksParts.get(searchInfo.bookParts[searchInfo.startPartIndex]).books.get(searchInfo.startBookIndex).chapterStart;
				}
    		}
    		else {
                sd_foundtext.setText(context.getResources().getString(R.string.search_dialog_total_found) + "(" + foundlst.size() + ")");
    		}
    		// The state is saved whether or not find next is enabled; without it the old resume
    		// point stays.
    		searchInfo.saveSearchInfo(context);
            SetListitems(foundlst);
    		BaseFind basefind = new BaseFind(context);
			// Hits are stored after SetListitems has copied them into findlist; clearing foundlst
			// afterwards does not empty the shown list.
			basefind.writeList(foundlst);
    		basefind.reset();
			foundlst.clear();
    	}
    	
    	protected void onProgressUpdate(String... values) {
    		// Shows the found label with the value published at the start of doInBackground.
    		TextView sd_foundinfo = findViewById(R.id.sd_foundinfo);
    		sd_foundinfo.setText(context.getResources().getString(R.string.search_dialog_found) + " (" + values[1] + ")");
        }

        @Override
        protected void onPostExecute(SearchInfo searchInfo) {
            // Runs when the loop ends without a cancel; find next is then enabled only if the hit
            // limit was reached and the last chapter of the last book of the last part was not
            // read to its end.
            handleSearchEnd();
        }
    }
}
