/*
 * Builds list rows for bookmarks grouped by calendar day. The constructor walks the list in its
 * given order, loads each bookmark's verse text from its chapter file, and marks the first row of
 * each run of same-day bookmarks as a section that carries the date header. getView shows the
 * header only on section rows. delete passes the header on to the next row when a section row is
 * removed.
 */
package rgv.project.bible.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import rgv.project.bible.BookLoadHelper;
import rgv.project.bible.R;
import rgv.project.bible.base.BaseBookMark.BookMark;

public class BookMarksAdapter extends ArrayAdapter<BookMarksAdapter.BmAdapterItem>
{
    /**
     * Holds the row's views and is stored as the row tag, so recycled rows skip findViewById.
     */
    private static class ViewHolder
    {
        TextView modulename;
        TextView scripture;
        TextView versetext;
        TextView separator;
    }

    /**
     * isSection marks the first row of a day group. Only section rows get sectiontext, formatted
     * day.month.year from the bookmark date.
     */
    public class BmAdapterItem
    {
        BookMark bm;
        boolean isSection;
        String sectiontext = "";
        String versetext;

        private BmAdapterItem(BookMark bm, boolean sect, String vtext) {
            this.bm = bm;
            isSection = sect;
            versetext = vtext;
            if (sect) {
                sectiontext = bm.date.format("%d.%m.%Y");
            }
        }
    }

    Context context;

    /**
     * prevBm is updated only on section rows, so each bookmark is compared with the first one of
     * the current group. Grouping depends on input order: a day that comes back after a different
     * day starts a new section. The i>0 guard keeps the null prevBm from being read on the first
     * item.
     */
    public BookMarksAdapter(Context context, ArrayList<BookMark> bookMarkArrayList)
    {
        super(context, R.layout.bookmarkadapteritem);
        this.context = context;
        if (bookMarkArrayList!=null)
        {
            BookMark prevBm = null;
            for (int i = 0; i < bookMarkArrayList.size(); i++) {
                BookMark bm = bookMarkArrayList.get(i);
                String vtext = "";
                // A verse of 0 or less loads no text and leaves the row text empty.
                if (bm.verse>0) {
                   vtext = BookLoadHelper.loadVerseText(context,bm.verse,getChapterDir(bm), bm.modulePath);
                }
                if (i>0 && prevBm.date.year==bm.date.year && prevBm.date.month==bm.date.month && prevBm.date.monthDay ==bm.date.monthDay)
                {
                    add(new BmAdapterItem(bm,false,vtext));
                }
                else {
                    add(new BmAdapterItem(bm,true,vtext));
                    prevBm = bm;
                }
            }
        }
    }

    /**
     * Builds the chapter file path, adding a slash only if one is missing: modulePath "/m",
     * bookfolder "gen" and chapter 3 give "/m/gen/ch3.txt".
     */
    private String getChapterDir(BookMark bm) {
        String dir = bm.modulePath;
        if (!dir.endsWith("/")) {
            dir +="/";
        }
        dir+= bm.bookfolder;
        dir+="/ch"+bm.chapter+".txt";
        return dir;
    }

    public BookMark getBookMark(int position)
    {
        BmAdapterItem ai = getItem(position);
        return ai.bm;
    }

    /**
     * Positions outside the range are ignored. When a section row is removed and the next row is
     * not a section, that row becomes the section with the same date text, so the group keeps its
     * header. If the next row is already a section, or there is none, nothing moves.
     */
    public void delete(int position)
    {
        if (position<0 || position>=getCount()) return;
        BmAdapterItem ai = getItem(position);
        if (ai.isSection && position+1< getCount()) {
            ai = getItem(position + 1);
            if (!ai.isSection) {
                ai.isSection = true;
                ai.sectiontext = getItem(position).sectiontext;
            }
        }
        remove(getItem(position));
        notifyDataSetChanged();
    }


    /**
     * Recycled rows may come with the separator in either state, so visibility is set on every
     * bind, not only when the row is inflated.
     */
    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View view, ViewGroup parent)
    {
        View rowView = view;
        // reuse views
        if (rowView == null)
        {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rowView = inflater.inflate(R.layout.bookmarkadapteritem, null);
            // configure view holder
            ViewHolder viewHolder = new ViewHolder();
            viewHolder.scripture 	   =  rowView.findViewById(R.id.scripture);
            viewHolder.separator 	   =  rowView.findViewById(R.id.separator);
            viewHolder.modulename 	   =  rowView.findViewById(R.id.modulename);
            viewHolder.versetext 	   =  rowView.findViewById(R.id.versetext);
            rowView.setTag(viewHolder);
        }

        // fill data
        ViewHolder holder = (ViewHolder) rowView.getTag();
        BmAdapterItem holderitem = getItem(position);

        if (holderitem.isSection) {
            if (holder.separator.getVisibility()!= View.VISIBLE) holder.separator.setVisibility(View.VISIBLE);
            holder.separator.setText(holderitem.sectiontext);
        }
        else
        {
            if (holder.separator.getVisibility() != View.GONE)
                holder.separator.setVisibility(View.GONE);
        }

        holder.versetext.setText(holderitem.versetext);
        holder.modulename.setText(holderitem.bm.moduleName);
        holder.scripture.setText(holderitem.bm.getLink());

        return rowView;
    }

}
