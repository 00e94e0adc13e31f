/*
 * Lets the user pick one of ten highlight colours, each shown as a solid swatch button. A tap
 * passes that colour, converted by WebViewStyle.ColorToWeb, to the ColorSelectListener and closes
 * the dialog. A long press opens ColorPickerDialog with an alpha slider for that swatch. The
 * picked value replaces the entry in colors, redraws the button and is saved to the default shared
 * preferences under "marker_color_" plus the index. onCreate lays saved values over the defaults,
 * so custom colours persist between openings.
 */
package rgv.project.bible.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;

import rgv.project.bible.R;
import rgv.project.bible.WebViewStyle;

public class MarkerDialog extends Dialog {

    public interface ColorSelectListener {
        public void ColorSelect(String color);
    }

    /**
     * Default ARGB colours, one per swatch, with alpha in the high byte. Index i matches the
     * button tagged i and the preference key marker_color_i.
     */
    private int[] colors={
            0x50FFF050,
            0x5050FF20,
            0x5000FFFF,
            0x50A0FFA0,
            0x50FF8080,
            0x80AF20FF,
            0x8020A665,
            0x80900000,
            0x800000B6,
            0x8000B6D3,
    };

    private ColorSelectListener onColorSelectListener;
    private Context context;

    public MarkerDialog(Context context, ColorSelectListener onColorSelectListener) {
        super(context);
        this.onColorSelectListener=onColorSelectListener;
        this.context=context;
    }

    private View.OnClickListener btnclick=new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The tag holds the swatch index set in onCreate. The listener is called without a
            // null check, so one must be given to the constructor.
            int index=(int)view.getTag();
            onColorSelectListener.ColorSelect(WebViewStyle.ColorToWeb(colors[index]));
            dismiss();
        }
    };

    private View.OnLongClickListener btnlongclick=new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View view) {
            final int index=(int)view.getTag();
            final ImageButton btn=(ImageButton)view;
            String title= MarkerDialog.this.context.getResources().getString(R.string.select_marker_color);
            ColorPickerDialog picker=new ColorPickerDialog(
                    MarkerDialog.this.context,
                    colors[index],
                    title,
                    new ColorPickerView.OnColorChangedListener() {
                        @Override
                        public void onColorChanged(int val) {
                            btn.setImageBitmap(getPreviewBitmap(val));
                            // The array is updated along with the preference, so a later tap in
                            // the same dialog returns the new colour.
                            colors[index]=val;
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                Log.v("MARKER", PreferenceManager.getDefaultSharedPreferencesName(MarkerDialog.this.context));
                            }
                            // apply writes in the background; the key uses the same index that
                            // onCreate reads back.
                            PreferenceManager.getDefaultSharedPreferences(MarkerDialog.this.context)
                                    .edit()
                                    .putInt("marker_color_"+index,val)
                                    .apply();
                        }
                    }
            );
            picker.setAlphaSliderVisible(true);
            picker.show();
            return true;
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.marker_dialog_layout);
        setTitle(R.string.select_marker_color);

        int[] buttons={
                R.id.imageButton1,
                R.id.imageButton2,
                R.id.imageButton3,
                R.id.imageButton4,
                R.id.imageButton5,
                R.id.imageButton6,
                R.id.imageButton7,
                R.id.imageButton8,
                R.id.imageButton9,
                R.id.imageButton10
        };

        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // A missing key keeps the default colour for that slot.
        for(int i=0;i<colors.length;i++) {
            colors[i]=prefs.getInt("marker_color_"+i, colors[i]);
        }
        // buttons and colors both hold ten entries and are linked by position i, so adding a
        // swatch means extending both arrays together.
        for(int i=0;i<buttons.length;i++){
            ImageButton btn = findViewById(buttons[i]);
            btn.setImageBitmap(getPreviewBitmap(colors[i]));
            btn.setOnLongClickListener(btnlongclick);
            btn.setOnClickListener(btnclick);
            // Both listeners read this tag back as an int.
            btn.setTag(i);
        }
    }

    private Bitmap getPreviewBitmap(int color)
    {
        // The preview is a 20x20 ARGB_8888 bitmap filled with one colour. Alpha is kept, so
        // translucent colours look faded.
        Bitmap result=Bitmap.createBitmap(20,20,Bitmap.Config.ARGB_8888);
        result.eraseColor(color);
        return  result;
    }
}
