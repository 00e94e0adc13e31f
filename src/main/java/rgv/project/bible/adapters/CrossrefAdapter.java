/*
 * Shows cross-reference entries, one row each with a reference label and its text. The nested
 * BookMark looks up a book folder and chapter string in the current module of a Biblioteka and, on
 * a match, copies the ids, names and path into its fields. getLink formats those fields as the
 * row's label.
 */
package rgv.project.bible.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import rgv.project.bible.Biblioteka;
import rgv.project.bible.Book;
import rgv.project.bible.BooksPart;
import rgv.project.bible.R;

public class CrossrefAdapter extends ArrayAdapter<CrossrefAdapter.BookMark>
{

    private static class ViewHolder
    {
        TextView scripture;
        TextView versetext;
    }

    Context context;

    public CrossrefAdapter(Context context, ArrayList<BookMark> items)
    {
        super(context, R.layout.crossref_adapter_item_layout);
        this.context = context;
        addAll(items);
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View view, ViewGroup parent)
    {
        View rowView = view;
        // reuse views
        if (rowView == null)
        {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rowView = inflater.inflate(R.layout.crossref_adapter_item_layout, null);
            // configure view holder
            ViewHolder viewHolder = new ViewHolder();
            viewHolder.scripture 	   =  rowView.findViewById(R.id.scripture);
            viewHolder.versetext 	   =  rowView.findViewById(R.id.versetext);
            rowView.setTag(viewHolder);
        }

        // fill data
        ViewHolder holder = (ViewHolder) rowView.getTag();
        BookMark holderitem = getItem(position);

        holder.versetext.setText(holderitem.text);
        holder.scripture.setText(holderitem.getLink());

        return rowView;
    }

    /**
     * Identifies a passage by module, part, book, chapter and verse range. modulename, modulepath
     * and bookname are filled for display.
     */
    public static class BookMark {
        public long    moduleid=0;
        public long    partid=0;
        public long    bookid=0;
        public int     chapter=0;
        public int     verse=0;
        public int     verseLast=0;

        String   modulename="";				// дополнительная информация
        public String   modulepath="";				// дополнительная информация
        String   bookname="";
        public String bookfolder = "";

        public BookMark () {
        }

        /**
         * If the library has no current module, every field keeps its default. The search stops at
         * the first book whose folder matches, whether or not the chapter is in range. A chapter
         * outside chapterStart..chapterEnd also leaves the defaults. A non-numeric chaps throws
         * NumberFormatException from parseInt.
         */
        public BookMark (Context context, Biblioteka biblioteka, String bookFolder, String chaps, int verseFrom, int verseTo)
        {
            if (biblioteka.emptyCurrent()) {
                Log.v("BIBLIA","biblioteka current is EMPTY!!");
                return;
            }
            for (BooksPart part: biblioteka.currentModule.booksParts) {
                for (int i = 0; i < part.books.size(); i++) {
                    if (part.books.get(i).folder.equals(bookFolder)) {
                        int chapter = Integer.parseInt(chaps);
                        Book book = part.books.get(i);
                        // For example, chaps "3" with chapterStart 1 and chapterEnd 50 fills the
                        // fields; chaps "60" leaves them unset.
                        if (chapter >= book.chapterStart && chapter <= book.chapterEnd) {
                            this.text = "";
                            this.moduleid = biblioteka.currentModule.id;
                            this.partid = part.id;
                            this.bookid = book.id;
                            this.chapter = chapter;
                            this.verseLast = verseTo;
                            this.verse = verseFrom;
                            this.modulename = biblioteka.currentModule.name;
                            this.modulepath = biblioteka.currentModule.path;
                            this.bookname = book.name;
                            this.bookfolder = book.folder;
                        }
                        return;
                    }
                }
            }
        }
        public String text="";

        /**
         * Gives "Name 3:16" when the range is a single verse, otherwise "Name 3:16-18".
         */
        public String getLink()
        {
            if (verse== verseLast) return  bookname+" "+chapter+":"+verse;
            else return  bookname+" "+chapter+":"+verse+"-"+verseLast;
        }
    }
}
