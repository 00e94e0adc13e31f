/*
 * Builds list rows for history entries grouped by calendar day. The constructor walks the entries
 * in their given order, loads each verse text from its chapter file, and makes the first entry of
 * each run of same-day entries a section row with a date header. getView shows that header only on
 * section rows. delete moves the header to the following row when a section row is removed.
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
import rgv.project.bible.base.BaseHist.BookMark;

public class HistBMAdapter extends ArrayAdapter<HistBMAdapter.BmAdapterItem>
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
     * isSection is true on the first row of a day group, and only then is sectiontext set to
     * day.month.year from the entry's date.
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
     * prevBm changes only on section rows, so each entry is compared with its group's first entry.
     * Only adjacent same-day entries share a header. The i>0 check keeps the null prevBm from
     * being read on the first pass.
     */
    public HistBMAdapter(Context context, ArrayList<BookMark> bookMarkArrayList)
    {
        super(context, R.layout.bookmarkadapteritem);
        this.context = context;
        if (bookMarkArrayList!=null)
        {
            BookMark prevBm = null;
            for (int i = 0; i < bookMarkArrayList.size(); i++) {
                BookMark bm = bookMarkArrayList.get(i);
                String vtext = "";
                // Entries with verse 0 or less load no text and show an empty verse line.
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
     * Joins the module path, book folder and chapter file, adding a slash only when it is missing:
     * "/m/", "gen" and 3 give "/m/gen/ch3.txt".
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
     * Positions out of range are ignored. When a section row is removed and the next row is not a
     * section, that row takes over the section flag and date text, so the day's remaining rows
     * keep a header.
     */
    public void delete(int position) {
        if (position < 0 || position >= getCount()) return;
        BmAdapterItem ai = getItem(position);
        if (ai.isSection && position + 1 < getCount())
        {
            BmAdapterItem ai2 = getItem(position+1);
            if (!ai2.isSection)
            {
                ai2.isSection = true;
                ai2.sectiontext = ai.sectiontext;
            }
        }
        remove(ai);
        notifyDataSetChanged();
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

        // Visibility is set on both branches because a recycled row may still show the previous
        // row's separator state.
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
        holder.modulename.setText(holderitem.bm.modulename);
        holder.scripture.setText(holderitem.bm.getLink());

        return rowView;
    }
}
