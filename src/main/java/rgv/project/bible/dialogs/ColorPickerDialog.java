/*
 * Shows a color picker beside two panels, one holding the starting color and one following the
 * picker. The dialog registers itself as the picker's listener, so each change only updates the
 * new panel. The caller's listener hears the color once, when the new panel is tapped, after which
 * the dialog closes. Tapping the old panel cancels instead.
 */
package rgv.project.bible.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.PixelFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import rgv.project.bible.R;

/**
 * A dialog to pick a color.
 */
public class ColorPickerDialog extends AlertDialog implements ColorPickerView.OnColorChangedListener {

    private ColorPickerView mColorPicker;

    private ColorPanelView mOldColor;
    private ColorPanelView mNewColor;

    private ColorPickerView.OnColorChangedListener mListener;
    
    private String titleTxt;

    public ColorPickerDialog(Context context, int initialColor, String title, ColorPickerView.OnColorChangedListener listener) {
        super(context);

        this.mListener = listener;
        this.titleTxt = title;
        
        init(initialColor);
    }

    private void init(int color) {
        getWindow().setFormat(PixelFormat.RGBA_8888);

        setUp(color);

    }

    private void setUp(int color) {

        LayoutInflater inflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.dialog_color_picker, null);
        
        setView(layout);
        setTitle(titleTxt);
        LinearLayout landlay = layout.findViewById(R.id.landid);
        // The landscape layout is recognised only by the presence of the landid container. It gets
        // right padding and no title, while the portrait panel row is inset on both sides by the
        // picker's drawing offset.
        boolean land = landlay != null;

        mColorPicker = layout.findViewById(R.id.color_picker_view);
        mOldColor = layout.findViewById(R.id.old_color_panel);
        mNewColor = layout.findViewById(R.id.new_color_panel);
        
        if (!land)
        {
        ((LinearLayout) mOldColor.getParent()).setPadding(
                Math.round(mColorPicker.getDrawingOffset()),
                0,
                Math.round(mColorPicker.getDrawingOffset()),
                0
            );
        }
        else
        {
        	landlay.setPadding(0, 0, Math.round(mColorPicker.getDrawingOffset()), 0);
        	// Removes the title set a few lines above, only in landscape.
        	setTitle(null);
        }
        mColorPicker.setOnColorChangedListener(this);

        // The old panel keeps the initial color for comparison while the picker starts from the
        // same color.
        mOldColor.setColor(color);
        mColorPicker.setColor(color, true);
        mOldColor.setOnClickListener(new btnoldclick());
        mNewColor.setOnClickListener(new btnnewclick());  
       
        
    }

    @Override
    public void onColorChanged(int color) {
        
        mNewColor.setColor(color);

    }

    /**
     * Set if the dialog should show an alpha slider.
     * @param visible True to show the slider.
     */
    public void setAlphaSliderVisible(boolean visible) {
        mColorPicker.setAlphaSliderVisible(visible);
    }

   
    

    /**
     * @return the currently selected color.
     */
    public int getColor() {
        return mColorPicker.getColor();
    }
    
    private class btnoldclick implements View.OnClickListener
    {

		@Override
		public void onClick(View v) {
			
			cancel();
			
		}
    	
    }
    private class btnnewclick implements View.OnClickListener
    {

		@Override
		public void onClick(View v) {
			 if ( mListener != null ) 
             {
                     // Sends the new panel's color, which is the last one passed to onColorChanged
                     // by the picker.
                     mListener.onColorChanged( mNewColor.getColor() );
             }
			 dismiss();			
		}
    	
    }
}
