/*
 * Shows titled color swatches. A private ColorInfo list is kept alongside the base adapter's list
 * of title strings: addItem appends to both and clear empties both, so one position refers to the
 * same entry in each. getView and get read colors from the private list.
 */
package rgv.project.bible.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import rgv.project.bible.R;
import rgv.project.bible.dialogs.ColorPanelView;

public class ColorArrayAdapter extends ArrayAdapter<String>
{
	/**
	 * Pairs a display title with its ARGB color for one row.
	 */
	public class ColorInfo {
		public String title="";
		public int color=0;
	}
		
	
	
	// ArrayList for all information
	private ArrayList<ColorInfo> list;
	private Context context;
	

    class ViewHolder {
        public TextView title;
        private ColorPanelView panelView;
    }

    public ColorArrayAdapter(Context context) {
        super(context, R.layout.color_preference_layout, R.id.title);
        this.context = context;
        list = new ArrayList<>();
    }

    /**
     * Both lists must be emptied together, or positions would stop matching.
     */
    @Override
    public void clear() {
        super.clear();
        list.clear();
    }

    private String getResStr(int id) {
        return context.getResources().getString(id);
    }

    /**
     * Resolves the title from a string resource, then adds it like a plain title.
     */
    public void addItem(int title_res_id, int colorint)
    {
    	this.addItem(getResStr(title_res_id), colorint);
    }
    
	public void addItem(String title, int colorint) {
		ColorInfo ci = new ColorInfo();
		ci.title = title;
		ci.color = colorint;
		list.add(ci);
		super.add(ci.title);
	}

    /**
     * Returns the ColorInfo at that position, not the title; an index outside the list throws
     * IndexOutOfBoundsException.
     */
    public ColorInfo get(int index)
    {
        return list.get(index);
    }

    @Override
    public View getView(int position, View view, ViewGroup parent)
    {
        ViewHolder holder;
        View rowView = view;
        if (rowView == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            rowView = inflater.inflate(R.layout.color_preference_layout, null, true);
            holder = new ViewHolder();
            holder.panelView = rowView.findViewById(R.id.colorpanel);
            holder.title = rowView.findViewById(R.id.title);
            rowView.setTag(holder);
        } else {
            holder = (ViewHolder) rowView.getTag();
        }

        // Reads from the private list rather than getItem, which depends on the two lists staying
        // aligned.
        ColorInfo item = list.get(position);
        holder.title.setText(item.title);
        holder.panelView.setColor(item.color);
        return rowView;

    }

}
