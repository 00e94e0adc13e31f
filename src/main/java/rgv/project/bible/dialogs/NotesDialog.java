/*
 * Lists saved verse notes through NotesAdapter. The user can tap a note to pick it, long-press one
 * to delete it, or delete all of them. A tap hands the chosen BaseNotes.Note to the
 * OnNoteSelectListener and dismisses the dialog. Each deletion first asks for confirmation through
 * MessageHelper. A fresh BaseNotes instance then removes the data and is reset, and the adapter is
 * updated to match. The public changed flag records whether a deletion happened, and a caller can
 * read it after the dialog closes.
 */
package rgv.project.bible.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import rgv.project.bible.MessageHelper;
import rgv.project.bible.R;
import rgv.project.bible.adapters.NotesAdapter;
import rgv.project.bible.base.BaseNotes;

public class NotesDialog extends Dialog {
	
	private Context context;
	private NotesAdapter adapter;
	private OnNoteSelectListener listener;
	
	/**
	 * Set to true after any confirmed deletion, and back to false when a note is selected.
	 */
	public boolean changed;
	
	public interface OnNoteSelectListener {
		void noteSelect(BaseNotes.Note note);
	}
	
	public NotesDialog(Context context,OnNoteSelectListener listener) {
		super(context, R.style.FullHeightDialog_Title);
		this.context = context;
		this.listener = listener;
		setTitle(R.string.versenotes);
	}
	
	@Override
	public void onCreate(Bundle bundle) {		
		super.onCreate(bundle);
		// Reuses the bookmarks dialog layout. Below, the delete button's icon is cleared and its
		// text replaced.
		setContentView(R.layout.bookmarksdialoglayout);
		
		findViewById(R.id.back_return).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				cancel();

			}

		});

		Button deletebtn = findViewById(R.id.deletebtn);
		deletebtn.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		deletebtn.setText(R.string.mark_remove_button);
		deletebtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// Skips the confirmation when the list is empty. adapter is assigned at the end of
				// onCreate, before any click can arrive.
				if (adapter.getCount()==0) return;
				
				MessageHelper.ShowAlertQuery(context, R.string.marks_sure_delete, new MessageHelper.QueryListiner(){
					@Override
					public void queryAnswer(boolean isok) {
						if (isok) {
				            BaseNotes notes = new BaseNotes(context);
				        	notes.clear();
				        	notes.reset();    	
				        	adapter.clear();
				        	changed = true;
						}				
					}
				});
			}
		});

		
		TextView info = findViewById(R.id.info_tv);
		info.setText(R.string.mark_use_long_tab);		

		ListView lv = findViewById(R.id.listview);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View item, int position, long id) {
				// With no listener a tap does nothing and the dialog stays open.
				if (listener!=null) {
					changed = false;
					listener.noteSelect(adapter.getItem(position));
					dismiss();
				}
			}
		});
		
		lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, final int longClickPosition, long id) {

				// longClickPosition is final so this callback can read it after the long-click
				// method has returned.
				MessageHelper.ShowAlertQuery(context, R.string.mark_sure_delete, new MessageHelper.QueryListiner(){
					@Override
					public void queryAnswer(boolean isok) {
						if (!isok) return;							
			            BaseNotes notes = new BaseNotes(context);
			        	// The row leaves the adapter only when the stored delete reports success,
			        	// so the list and storage stay in step. reset() runs either way.
			        	if (notes.deleteById(adapter.getItem(longClickPosition).id)){
			        		adapter.delete(longClickPosition);
			        		changed = true;
			        	}
			        	notes.reset();                	
					}
				});
				
				// Returning true consumes the long press, so the normal item click does not also
				// fire.
				return true;
			}
		  });
		
		adapter = new NotesAdapter(context);
		
		lv.setAdapter(adapter);
		
				
	}
	
	
    
}
