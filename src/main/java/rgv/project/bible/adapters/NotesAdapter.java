/*
 * Shows saved notes as rows, each with a link line (book, chapter:verse, module) above the note
 * text. The constructor reads every note through BaseNotes once, then calls reset on it. delete
 * only removes the row from the adapter and does not call BaseNotes.
 */
package rgv.project.bible.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import rgv.project.bible.R;
import rgv.project.bible.base.BaseNotes;

public class NotesAdapter extends ArrayAdapter<BaseNotes.Note> {

	private Context context;
	
	public NotesAdapter(Context context) {
		
		super(context,R.layout.find_item);
		
		this.context = context;
		BaseNotes db = new BaseNotes(context);
		ArrayList<BaseNotes.Note> list =db.readNotes();
		
		db.reset();
		
		// A null result from readNotes leaves the adapter empty.
		if (list!=null) addAll(list);
	}

	public void delete (int position) {
		// Positions outside 0..getCount()-1 are ignored.
		if (position < 0 || position >=getCount()) return;
		
		remove(getItem(position));
		notifyDataSetChanged();
	}

	private class ViewHolder {
        TextView linkText;
        TextView noteText;
        ImageView img;
    } 
 
    public View getView(int position, View convertView, ViewGroup parent) {
        View view= convertView;
        if(view == null) {
            LayoutInflater vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = vi.inflate(R.layout.find_item, null);
 
            final ViewHolder holder = new ViewHolder();
            holder.img = view.findViewById(R.id.imageView1);
            holder.linkText = view.findViewById(R.id.bookname);
            holder.noteText = view.findViewById(R.id.Verse);
            // The typeface is set once at inflation, so recycled rows keep it.
            holder.noteText.setTypeface(null, Typeface.NORMAL);
            holder.img.setImageResource(R.mipmap.notes);
            view.setTag(holder);
        }
 
        ViewHolder holder =(ViewHolder)view.getTag();
		BaseNotes.Note note = getItem(position);
        
		holder.noteText.setText(note.text);
		// The link reads "<book> <chapter>:<verse> (<module>)". For example, book Genesis, chapter
		// 1, verse 3 gives "Genesis 1:3 (" followed by the module name and ")".
		holder.linkText.setText(note.bookName + " " + note.chapter + ":" + note.verse+
								" (" + note.moduleName + ")");
 
        return view;
    }
	

}
