/*
 * Lets the user pick a font, its size and bold style, and reports changes through
 * ChangeFontListener. The font comes either from the fontnames resource array in a spinner or from
 * a .ttf file chosen with FileDialog. Spinner, file and bold changes are reported at once through
 * doChangeFont. The size buttons only edit the text field; the size is read back on dismiss and
 * reported only if it differs.
 */
package rgv.project.bible.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;

import rgv.project.bible.R;

public class FontDialog extends Dialog {

    public interface ChangeFontListener{
        void ChangeFont(String fontname, int fontsize, boolean isbold);
    }

    private String fontname;
    private int fontsize;
    /**
     * Stays true until the spinner's first selection callback, which is skipped.
     */
    private boolean onstart = true;
    private boolean isbold;
    private EditText et;
    private Context context;
    private ChangeFontListener onChangeFontListener;
    /**
     * Upper bound for the increase button; the decrease button stops at 6.
     */
    private int maxsize=48;

    public FontDialog(Context context, String fontname, int fontsize, boolean isbold,
                      ChangeFontListener onChangeFontListener) {
        super(context, R.style.FullHeightDialog_Title);
        this.fontname = fontname;
        this.fontsize = fontsize;
        this.isbold = isbold;
        this.context = context;
        this.onChangeFontListener = onChangeFontListener;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fontdialog);

        et = findViewById(R.id.fs_text);
        et.setText(String.valueOf(fontsize));

        CheckBox fontbold = findViewById(R.id.cbFontBold);
        fontbold.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isbold = ((CheckBox) v).isChecked();
                doChangeFont();
            }
        });
        fontbold.setChecked(isbold);

        String[] fontarr = context.getResources().getStringArray(R.array.fontnames);

        Spinner sp = findViewById(R.id.spinner1);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(
                context,
                android.R.layout.simple_spinner_item,
                fontarr
        );

        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> av, View v, int pos, long id) {
                // The spinner delivers a selection callback once it is laid out, so the first call
                // is dropped and merely opening the dialog reports no change.
                if (onstart){
                    onstart = false;
                    return;
                }
                // The first array entry stands for an empty font name.
                if (pos==0) {
                    fontname = "";
                } else
                if (pos>0) {
                    fontname = context.getResources().getStringArray(R.array.fontnames)[pos];
                }
                TextView fontnametw = findViewById(R.id.fontnametw);
                String sbuff = FileDialog.extractFileName(fontname);
                fontnametw.setText(sbuff);
                doChangeFont();
            }
            @Override
            public void onNothingSelected(AdapterView<?> arg0) { }
        });
        sp.setAdapter(adapter);


        // A stored .ttf path is shown by file name only and leaves the spinner at its first entry.
        // Other names longer than two characters select the matching spinner entry.
        if (fontname.endsWith(".ttf")){
            TextView fontnametw = findViewById(R.id.fontnametw);
            String sbuff = fontname.substring(fontname.lastIndexOf("/")+1);
            fontnametw.setText(sbuff);
        } else if (fontname.length()>2 ){
            for (int i=0; i<fontarr.length; i++){
                if (fontname.compareTo(fontarr[i])==0){
                    sp.setSelection(i);
                    break;
                }
            }
        }

        ImageButton sbtn = findViewById(R.id.decbtn);
        sbtn.setOnClickListener(v->
        {
            // Unparseable text counts as 12, so an empty field becomes 11; the result never goes
            // below 6.
            int fs = 12;
            try {
                fs = Integer.parseInt(et.getText().toString());
            } catch (Exception ignored) {
            }
            fs--;
            if (fs<6)
                fs = 6;
            et.setText(String.valueOf(fs));
        });

        sbtn = findViewById(R.id.incbtn);
        sbtn.setOnClickListener(v->
        {
            // Uses the same fallback of 12, capped at maxsize, so '48' stays 48.
            int fs = 12;
            try {
                fs = Integer.parseInt(et.getText().toString());
            } catch (Exception ignored) {
            }
            fs++;
            if (fs>maxsize) fs = maxsize;
            et.setText(String.valueOf(fs));
        });

        sbtn = findViewById(R.id.Fontbtn);
        sbtn.setOnClickListener(v->
        {
            // A null dir opens the dialog at the storage root in single-file mode. The chosen path
            // is kept in full, and only its name is shown.
            FileDialog dlg = new FileDialog(context, null, ".ttf", files -> {
                if (files.size()==0) return;
                fontname = files.get(0);
                TextView fontnametw = findViewById(R.id.fontnametw);
                String sbuff = FileDialog.extractFileName(fontname);
                fontnametw.setText(sbuff);
                doChangeFont();
            });
            dlg.setTitle("Выберите файл шрифта (.ttf)");
            dlg.show();
        });

        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // The typed size is applied only here; an unchanged value triggers no callback.
                int newfsize;
                try {
                    newfsize = Integer.parseInt(et.getText().toString());
                } catch (NumberFormatException e) {
                    // keep the current size when the field holds no valid number
                    return;
                }
                if (newfsize != fontsize){
                    fontsize = newfsize;
                    doChangeFont();
                }
            }
        });
    }

    private void doChangeFont(){
        if (onChangeFontListener!= null)
            onChangeFontListener.ChangeFont(fontname, fontsize, isbold);
    }



}
