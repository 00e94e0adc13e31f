/*
 * Lists five reading-view colors taken from WebViewStyle.getStyle() and opens a ColorPickerDialog
 * for the tapped row. The colors are background, selected-verse background, verse number, text and
 * comment. Each pick updates the row's swatch and is reported to ChangeColorListener as the row
 * index and the new color. The dialog itself writes nothing back to the style. The index constants
 * serve as list positions and as indexes into strarr, so the addItem calls and the string array
 * must keep the same order.
 */
package rgv.project.bible.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.ListView;

import rgv.project.bible.R;
import rgv.project.bible.WebViewStyle;
import rgv.project.bible.adapters.ColorArrayAdapter;

public class StyleColorsDialog extends AlertDialog {

	private ChangeColorListener onChangeColorListener;
	private ListView lv;
	/**
	 * Each constant is a list position, an index into strarr and the which value passed to
	 * ChangeColor. For example, tapping row 1 reports SELVERSE_COLOR.
	 */
	public static final int BG_COLOR = 0;
	public static final int SELVERSE_COLOR = 1;
	public static final int NUMVERSE_COLOR = 2;
	public static final int TEXT_COLOR = 3;
	public static final int COMMENT_COLOR = 4;
	
	private int currentindex = -1;
	
	/**
	 * Title string ids in constant order, so getResStr(COMMENT_COLOR) reads index 4.
	 */
	private int[] strarr = new int[]{
			R.string.background,
			R.string.selectedverse,
			R.string.numberverse,
			R.string.text,
			R.string.comment_font_color
			}; 

	int bgcolor;
	int selversecolor;
	int numversecolor;
	int textcolor;
	Context context;
	private ColorArrayAdapter adapter;

	public StyleColorsDialog(Context context, int bgcolor, int selversecolor, int numversecolor, int textcolor,
			ChangeColorListener onChangeColorListener) {
		super(context, R.style.FullHeightDialog_Title);
		this.context = context;
		this.bgcolor = bgcolor;
		this.textcolor = textcolor;
		this.selversecolor = selversecolor;
		this.numversecolor = numversecolor;		
		this.onChangeColorListener = onChangeColorListener;
	}

	@Override
	public void onCreate(Bundle bundle) {		
		super.onCreate(bundle);
		setContentView(R.layout.stylecolorsdialog);

		lv = findViewById(R.id.lv);
		lv.setDividerHeight(2);
		
		adapter = new ColorArrayAdapter(context);
		
		adapter.addItem(getResStr(BG_COLOR), WebViewStyle.getStyle().BackgroundColor);
		adapter.addItem(getResStr(SELVERSE_COLOR), WebViewStyle.getStyle().SelVerseBgColor);
		adapter.addItem(getResStr(NUMVERSE_COLOR), WebViewStyle.getStyle().VerseNumFontColor);
		adapter.addItem(getResStr(TEXT_COLOR), WebViewStyle.getStyle().FontColor);
		adapter.addItem(getResStr(COMMENT_COLOR), WebViewStyle.getStyle().CommentVerseColor);

		lv.setAdapter(adapter);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				
				ColorArrayAdapter.ColorInfo ci = adapter.get(position);
				
				currentindex = position;
				
				ColorPickerDialog dlg = new ColorPickerDialog(context, ci.color, ci.title,
						new ColorPickerView.OnColorChangedListener() {
							@Override
							public void onColorChanged(int color) {
								adapter.get(currentindex).color = color;
								adapter.notifyDataSetChanged();
								if (onChangeColorListener!=null) onChangeColorListener.ChangeColor(currentindex, color);
							}
						});
				
				// Only the selected-verse background gets the alpha slider, so it alone can be
				// picked with transparency.
				if (currentindex == SELVERSE_COLOR) dlg.setAlphaSliderVisible(true);
				dlg.show();				
			}
		});
		
		
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// Runs in onStart, after the window exists, and stretches it to fill the screen instead of
		// the default dialog size.
		getWindow().setLayout(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
	}
	
	private String getResStr(int id) {
		// An id outside 0 to 4 throws ArrayIndexOutOfBoundsException.
		return context.getResources().getString(strarr[id]);
	}
	
	public interface ChangeColorListener {

		void ChangeColor(int which, int color);

	}

}
