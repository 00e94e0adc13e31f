/*
 * Shows Model rows with a title, a caption and a checkbox. A click on the checkbox writes the new
 * state back into the Model at that position and then tells the optional OnItemCheckedListener.
 * Rows whose model is not checkable hide the checkbox, but their stored check state is still
 * applied.
 */
package rgv.project.bible.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import java.util.List;

import rgv.project.bible.R;

public class CheckboxArrayAdapter extends ArrayAdapter<Model> {

    // ViewHolder syntax, it's to speed up our application, especially the listview
    public static class  ViewHolder {
        public CheckBox checkbox;
        TextView title;
        TextView caption;
    }

    Context context;

    /**
     * Optional; while it is null, clicks only update the model.
     */
    private OnItemCheckedListener checkedListener = null;

    public void setOnItemCheckedListener(OnItemCheckedListener listener)
    {
        checkedListener = listener;
    }

    /**
     * Receives the adapter position and the new checked state after the model has been updated.
     */
    public interface OnItemCheckedListener
    {
        void itemCheckedChange(int itemPosition, boolean itemChecked);
    }

    public CheckboxArrayAdapter(Context context, List<Model> models)
    {
        // let android do the initializing
        super(context, R.layout.checkboxitem, models);
        // get the context
        this.context = context;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(final int position, View view, ViewGroup parent)
    {
        View rowView = view;

        // reuse views
        if (rowView == null)
        {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rowView = inflater.inflate(R.layout.checkboxitem, null);
            // configure view holder
            ViewHolder viewHolder = new ViewHolder();
            viewHolder.title 	   =  rowView.findViewById(R.id.cb_itemtitle);
            viewHolder.caption 	   =  rowView.findViewById(R.id.cb_itemlabel);
            viewHolder.checkbox    =  rowView.findViewById(R.id.cb_itemcheck);
            // The click listener is attached once per inflated row. It takes the position from the
            // checkbox tag, which getView rewrites on each bind, so a recycled row reports the
            // position it currently shows.
            viewHolder.checkbox.setOnClickListener(new View.OnClickListener()
             {
                 @Override
                 public void onClick(View v) {

                     Object tag = v.getTag();
                     // The tag is null only if a click comes before the first bind; such a click
                     // is ignored.
                     if (tag != null) {
                         int index = (Integer) tag;
                         boolean checked = ((CheckBox) v).isChecked();
                         getItem(index).setSelected(checked);
                         if (checkedListener !=null) {
                             checkedListener.itemCheckedChange(index, checked);
                         }
                     }
                 }
             });

            rowView.setTag(viewHolder);
        }

        // fill data
        ViewHolder holder = (ViewHolder) rowView.getTag();
        Model holderitem = getItem(position);
        // The tag must be set on every bind before the listener can rely on it. setChecked does
        // not fire the OnClickListener, so binding never calls back into the model or the
        // listener.
        holder.checkbox.setTag(position);
        holder.title.setText(holderitem.getTitle());
        holder.caption.setText(holderitem.getCaption());
        holder.checkbox.setChecked(holderitem.isSelected());

        // checkable controls only visibility; the check state was set above either way.
        if (holderitem.checkable) {
             if (holder.checkbox.getVisibility()!= View.VISIBLE)
                 holder.checkbox.setVisibility(View.VISIBLE);
        } else {
            if (holder.checkbox.getVisibility()!= View.GONE)
                holder.checkbox.setVisibility(View.GONE);
        }

        return rowView;
    }

}
