/*
 * Shows a grid of verse numbers from 1 to verseCount. The tapped number is reported through
 * VerseSelectListener, and then the dialog dismisses itself. onCreate builds the numbers as
 * strings and binds them with an ArrayAdapter to the vnText view of each grid cell.
 */
package rgv.project.bible.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.TextView;

import java.util.ArrayList;

import rgv.project.bible.R;

public class VerseDialog extends Dialog {
	int verseCount = 0;
	Context context;
	VerseSelectListener onVerseSelectListener;
	AdapterView.OnItemClickListener itemclick = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View item, int pos, long id) {			
			// Grid positions start at 0 while verses start at 1, so position 4 reports verse 5. A
			// null listener would throw here.
			onVerseSelectListener.VerseSelect(pos+1);
			dismiss();						
		}
	};

	public interface VerseSelectListener {
		void VerseSelect(int ver);
	}

	public VerseDialog(Context context, int count,
			VerseSelectListener onVerseSelectListener) {
		super(context, R.style.MyThemeDialog);
		this.verseCount = count;
		this.context = context;
		this.onVerseSelectListener = onVerseSelectListener;
	}

	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.verseselectdialoglayout);
		TextView tw = findViewById(R.id.titletw);
		tw.setText(context.getResources().getString(R.string.select) + " " +
				context.getResources().getString(R.string.verse).toLowerCase());
		GridView gr = findViewById(R.id.grid);
		ArrayList<String> items = new ArrayList<String>();
		// A count of 0 or less leaves the grid empty.
		for (int i = 1; i <= verseCount; i++) {
			items.add(String.valueOf(i));
		}
		gr.setAdapter(new ArrayAdapter<String>(context, R.layout.griditemlayout, R.id.vnText, items));
		gr.setOnItemClickListener(itemclick);
	}
}
