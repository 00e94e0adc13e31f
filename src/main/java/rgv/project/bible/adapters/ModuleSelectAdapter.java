package rgv.project.bible.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import rgv.project.bible.R;

/**
 * Single-choice list of modules. The chosen row is kept in each item's selected flag, and the
 * radio buttons only mirror it.
 */
public class ModuleSelectAdapter extends ArrayAdapter<ModuleSelectAdapterItem> {
 
    private Context context;
    private ListView lv = null;

	public ModuleSelectAdapter(Context context) {
		super(context, R.layout.list_complex_single_choise);
        this.context = context;
    }
	
	/**
	 * Null items are ignored.
	 */
	public void additem(ModuleSelectAdapterItem item) {
		if (item== null) return;
		add(item);
	}
	/**
	 * Positions outside the list are ignored.
	 */
	public void delitem(int position) {
		if (position<0||position>=getCount()) return;
		remove(getItem(position));
	}
	
	/**
	 * Clears every item flag except that of but's item, and redraws the rows from the flags. Does
	 * nothing until setListView is called.
	 */
	public void unCheckAll(View but) {
		if (lv==null) return;

		for (int ai=0;ai<getCount();ai++) {
			ModuleSelectAdapterItem item = getItem(ai);
			if (but == null || but.getTag() != item) {
				item.selected=false;
			}
		}
		notifyDataSetChanged();
	}
	
	/**
	 * Returns the index of the first selected item, or -1 when none is selected or the list is
	 * empty.
	 */
	public int getSelected () {
		int n = getCount();
		for (int ai=0;ai<n;ai++) {
			ModuleSelectAdapterItem item = getItem(ai);
			if (item.selected) return ai;
		}
		return -1;
	}
	
	/**
	 * Requires setListView first. The others are cleared before this one is set, so only index
	 * stays selected.
	 */
	public void setSelected (int index) {

		unCheckAll(null);
		ModuleSelectAdapterItem item = getItem(index);
		item.selected=true;
		notifyDataSetChanged();
	}
	
	public void setListView(ListView listv) {
		lv = listv;
	}
    
    private static class ViewHolder {
        protected TextView title, description;
        protected RadioButton button;
    }
 
    public View getView(final int position, View convertView, ViewGroup parent) {

		View view = convertView;

		if (view == null) {
            // Получение ссылки на системный сервис
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			
        // Создание строчки списка из разметки
            view = inflater.inflate(R.layout.list_complex_single_choise, null);

            // Инициализация строчки списка
            final ViewHolder viewHolder = new ViewHolder();
            viewHolder.title = view.findViewById(R.id.cb_itemtitle);
            viewHolder.description = view.findViewById(R.id.cb_itemlabel);
            viewHolder.button = view.findViewById(R.id.cb_itemcheck);
			
			// Made once per inflated row. It reads the item from the button tag, so it follows
			// whatever item the reused row shows.
			View.OnClickListener clistener = new View.OnClickListener() {

    			public void onClick(View v) {
				unCheckAll(v);
				ModuleSelectAdapterItem item = (ModuleSelectAdapterItem) v.getTag();
				if (item!=null) item.selected = true;
				
    			}
			};

            viewHolder.button.setOnClickListener( clistener);

            view.setTag(viewHolder);
        }
        // Получение данных из вёрстки в обработчик строки
        final ViewHolder holder = (ViewHolder) view.getTag();
		// Получение элемента, соответствующего текущей строке
        final ModuleSelectAdapterItem item = getItem(position);
     
        holder.title.setText(item.moduleName);
        holder.description.setText(item.moduleDesription);

        // The tag is reset on every bind so the click listener marks the item now shown in this
        // row.
        holder.button.setTag(item);
        holder.button.setChecked(item.selected);
 

        return view;
    }
}
