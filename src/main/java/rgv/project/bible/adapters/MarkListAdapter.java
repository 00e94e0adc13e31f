/*
 * Shows highlighted marks read once from BaseMarks when the adapter is built. Each row shows the
 * module name and a "book chapter:verse" label. delete removes a row from the adapter's list only,
 * and that method does not write to BaseMarks.
 */
package rgv.project.bible.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import rgv.project.bible.MarkList;
import rgv.project.bible.R;
import rgv.project.bible.base.BaseMarks;
import rgv.project.bible.base.BaseMarks.Mark;

public class MarkListAdapter extends ArrayAdapter<Mark>
{
    private Context context;

    private class ViewHolder {
        public TextView linkText;
        public ImageView img;
        public TextView moduleName;
    }

    public MarkListAdapter(Context context)
    {
        super(context,R.layout.find_item);
        this.context = context;
        // Marks are read and then reset is called on the BaseMarks; a null result leaves the
        // adapter empty.
        BaseMarks marks = new BaseMarks(context);
        MarkList list = marks.readMarks();
        marks.reset();
        if (list !=null) {
            addAll(list);
        }
    }

    public void delete(int position) {
        if (position < 0 || position >= getCount()) return;
        remove(getItem(position));
        notifyDataSetChanged();
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View rowView, ViewGroup parent) {

        ViewHolder holder;

        if (rowView==null)
        {
            LayoutInflater mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rowView = mLayoutInflater.inflate(R.layout.find_item, null);
            holder = new ViewHolder();

            // Reuses the find_item layout: the view with id bookname holds the link and the view
            // with id Verse holds the module name. The icon and typeface are the same for every
            // row, so they are set only when the row is inflated.
            holder.img = rowView.findViewById(R.id.imageView1);
            holder.linkText = rowView.findViewById(R.id.bookname);
            holder.moduleName = rowView.findViewById(R.id.Verse);
            holder.moduleName.setTypeface(null, Typeface.NORMAL);
            holder.img.setImageResource(R.mipmap.highlighted);
            rowView.setTag(holder);
        }
        else {
            holder = (ViewHolder) rowView.getTag();
        }

        Mark item = getItem(position);

        holder.moduleName.setText(item.moduleName);
        // Builds labels such as "Name 3:16"; no verse range is shown.
        holder.linkText.setText(item.bookName+" "+item.chapter+":"+item.verse);
        return rowView;
    }


}
