/*
 * Edits the text-shadow settings of the style returned by WebViewStyle.getStyle(). The settings
 * are an enabled checkbox, steppers for blur and for vertical and horizontal offsets, and two
 * colors chosen through ColorPickerDialog. Each change is written straight into style.shadow and
 * then announced through ShadowChange. The listener receives no arguments, so it must read the new
 * values back from the style. onCreate inflates the layout before initButtons looks up its views.
 * currentindex remembers which color row opened the picker, so the picker's callback updates the
 * right field.
 */
package rgv.project.bible.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import rgv.project.bible.R;
import rgv.project.bible.WebViewStyle;
import rgv.project.bible.adapters.ColorArrayAdapter;

public class ShadowDialog extends Dialog {

	private ListView lv;
	private Context context;

	private ShadowChangeListener shadowChangeListener;
	private ColorArrayAdapter adapter;
	private WebViewStyle style;
	
	/**
	 * Stays -1 until a color row is tapped. Afterwards 0 selects the text shadow color and any
	 * other value the verse shadow color.
	 */
	private int currentindex = -1;
	
	public ShadowDialog(Context context,
			ShadowChangeListener shadowChangeListener) {
		super(context, R.style.FullHeightDialog_Title);
		this.context = context;
		this.style = WebViewStyle.getStyle();
		this.shadowChangeListener = shadowChangeListener;
	}

	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.shadowdialog);

		// Must follow setContentView, because initButtons looks up views in that layout.
		initButtons();

		lv = findViewById(R.id.lv);
		lv.setDividerHeight(2);
		
		adapter = new ColorArrayAdapter(context);
		
		// Row order matters: the picker callback maps position 0 to textShadowColor and every
		// other position to verseShadowColor.
		adapter.addItem(R.string.shadow_text_color, style.shadow.textShadowColor);
		adapter.addItem(R.string.shadow_verse_color, style.shadow.verseShadowColor);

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
								// The row's swatch is updated first, then the matching style
								// field, and only then is the listener told.
								adapter.get(currentindex).color = color;
								adapter.notifyDataSetChanged();
								if (currentindex == 0)
									style.shadow.textShadowColor = color;
								else
									style.shadow.verseShadowColor = color;
								if (shadowChangeListener!=null) shadowChangeListener.ShadowChange();	
							}
						});
				
				// Shows the alpha slider, so shadow colors can be given transparency.
				dlg.setAlphaSliderVisible(true);
				dlg.show();				
			}
		});
		
	}

	private void initButtons() {
		findViewById(R.id.shadow_dialog_voffset_decbtn).setOnClickListener(buttonsclick);
		findViewById(R.id.shadow_dialog_voffset_incbtn).setOnClickListener(buttonsclick);

		findViewById(R.id.shadow_dialog_hoffset_decbtn).setOnClickListener(buttonsclick);
		findViewById(R.id.shadow_dialog_hoffset_incbtn).setOnClickListener(buttonsclick);

		findViewById(R.id.shadow_dialog_blur_decbtn).setOnClickListener(buttonsclick);
		findViewById(R.id.shadow_dialog_blur_incbtn).setOnClickListener(buttonsclick);
		
		CheckBox cb = findViewById(R.id.shadow_dialog_enabled);
		cb.setChecked(style.shadow.enabled);
		cb.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				style.shadow.enabled = ((CheckBox)view).isChecked();
				if (shadowChangeListener!=null) shadowChangeListener.ShadowChange();	
			}

		});
		
		((TextView)findViewById(R.id.shadow_dialog_blur)).setText(style.shadow.blur);
		((TextView)findViewById(R.id.shadow_dialog_voffset)).setText(style.shadow.verOffset);
		((TextView)findViewById(R.id.shadow_dialog_hoffset)).setText(style.shadow.horOffset);
		
	}

	/**
	 * One handler serves all six stepper buttons. Each case adjusts the matching TextView by 1 up
	 * or down and copies its text back into style.shadow as a string. The listener is then
	 * notified once, after the switch.
	 */
	View.OnClickListener buttonsclick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {

			case R.id.shadow_dialog_blur_decbtn:
				TextView tb = ShadowDialog.this.findViewById(R.id.shadow_dialog_blur);
				incNum(tb, -1);
				style.shadow.blur = tb.getText().toString();
				
				break;
				
			case R.id.shadow_dialog_blur_incbtn:
				tb =  ShadowDialog.this.findViewById(R.id.shadow_dialog_blur);
				incNum(tb, 1);
				style.shadow.blur = tb.getText().toString();
				
				break;
				
			case R.id.shadow_dialog_hoffset_decbtn:
				tb =  ShadowDialog.this.findViewById(R.id.shadow_dialog_hoffset);
				incNum(tb, -1);
				style.shadow.horOffset = tb.getText().toString();
				
				break;

			case R.id.shadow_dialog_hoffset_incbtn:
				tb =  ShadowDialog.this.findViewById(R.id.shadow_dialog_hoffset);
				incNum(tb, 1);
				style.shadow.horOffset = tb.getText().toString();
				
				break;

			case R.id.shadow_dialog_voffset_decbtn:
				tb =  ShadowDialog.this.findViewById(R.id.shadow_dialog_voffset);
				incNum(tb, -1);
				style.shadow.verOffset = tb.getText().toString();
				
				break;

			case R.id.shadow_dialog_voffset_incbtn:
				tb =  ShadowDialog.this.findViewById(R.id.shadow_dialog_voffset);
				incNum(tb, 1);
				style.shadow.verOffset = tb.getText().toString();
				
				break;
			
			}

			if (shadowChangeListener!=null) shadowChangeListener.ShadowChange();
		}
	};

	/**
	 * Adds diff to the number shown in tb, so "3" with diff -1 becomes "2". An empty field counts
	 * as 0, so decrementing it shows "-1". Text that is not an integer makes Integer.parseInt
	 * throw NumberFormatException.
	 */
	private void incNum(TextView tb, int diff) {
		if (tb.getText() != null && tb.getText().toString().length()>=1) {
			int i = Integer.parseInt(tb.getText().toString()) + diff;
			tb.setText(String.valueOf(i));
		} else
			tb.setText(String.valueOf(diff));
	}
	
	public interface ShadowChangeListener {

		void ShadowChange();

	}

}
