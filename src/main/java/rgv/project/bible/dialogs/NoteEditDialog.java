/*
 * Shows a dialog with a text caption (bmText) above an editable note field. The constructor only
 * stores values, and onCreate builds the views from them. OK passes the field's text, together
 * with the verse and selectedVerse numbers given at construction, to the ChangeNoteListener and
 * then dismisses. Cancel closes the dialog without calling the listener.
 */
package rgv.project.bible.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import rgv.project.bible.R;

public class NoteEditDialog extends Dialog {
	
	private Context context;
	private EditText et;
	private ChangeNoteListener onChangeNoteListener; 
	private String bmText;
	private String customText;
	private int verse,selectedVerse;
	
	public NoteEditDialog(Context context,String bmText,ChangeNoteListener onChangeNoteListener,int verse,int selectedVerse, String customText) {
		super(context, R.style.MyThemeDialog);
		this.context = context;
		this.onChangeNoteListener = onChangeNoteListener;
		this.bmText = bmText;
		this.customText=customText;
		this.verse=verse;
		this.selectedVerse=selectedVerse;
	}
	
	public NoteEditDialog(Context context,String bmText,ChangeNoteListener onChangeNoteListener, int verse, int selectedVerse) {
		// Delegates with an empty customText, so onCreate leaves the edit field at its layout
		// default.
		this(context,bmText,onChangeNoteListener, verse, selectedVerse, "");
	}
	
	private class OKListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// et is assigned in onCreate, so this click can only run once the layout exists. The
			// verse pair is handed back unchanged, so the caller can tell which verse the text
			// belongs to.
			onChangeNoteListener.ChangeNote(et.getText().toString(),verse,selectedVerse);
			dismiss();
		}
		
	}
	
	private class CancelListener implements View.OnClickListener {

		@Override
		public void onClick(View view) {
			cancel();			
		}
		
	}
	
	@Override
	public void onCreate(Bundle bundle) {		
		super.onCreate(bundle);
		setContentView(R.layout.noteeditdialog);
		setTitle(context.getResources().getString(R.string.versenotes));
		
		et = findViewById(R.id.et);
		
		// A null customText would throw here. The shorter constructor passes an empty string,
		// which skips prefilling.
		if (customText.length()>0) et.setText(customText);
		
		TextView tw = findViewById(R.id.tw);
		tw.setText(bmText);
		
		Button okbtn = findViewById(R.id.okbtn);
		okbtn.setOnClickListener(new OKListener());
		
		Button cancelbtn = findViewById(R.id.cancelbtn);
		cancelbtn.setOnClickListener(new CancelListener());
		
	}
	
	public interface ChangeNoteListener {
		
	    void ChangeNote(String text,int verse,int selectedVerse);
		
	} 
	
}
