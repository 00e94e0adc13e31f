/*
 * Lets the user edit the reading-view style held in the shared WebViewStyle object, switch between
 * named styles, save the current settings under a new or existing name, and delete a style. Each
 * list row opens a dialog whose callback writes straight into webViewStyle's public fields and
 * sets changed. The spinner and stylenames list choose which named style is loaded, and switching
 * saves pending edits first. A background image comes from the gallery result, then a
 * write-permission check, then an optional crop, and ends by reopening the background dialog. On
 * back, the current style is saved, listeners are told if anything changed, and the style name is
 * returned as the activity result.
 */
package rgv.project.bible;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

import rgv.project.bible.adapters.CheckboxArrayAdapter;
import rgv.project.bible.adapters.Model;
import rgv.project.bible.dialogs.BackgrImageCrop;
import rgv.project.bible.dialogs.BackgroundDialog;
import rgv.project.bible.dialogs.FontDialog;
import rgv.project.bible.dialogs.ShadowDialog;
import rgv.project.bible.dialogs.StyleColorsDialog;

/**
 * Holds no style values of its own: every edit goes into webViewStyle, and the changed flag
 * decides whether listeners hear about it on exit.
 */
public class StyleActivity extends Activity {

    /**
     * Shared style object from WebViewStyle.getStyle(); saveStyle() persists it under its Name,
     * and LoadStyle replaces its fields with a stored style.
     */
    WebViewStyle webViewStyle;

    Spinner spinner;
    ArrayAdapter<String> spinneradapter;
    /**
     * Backing list of spinneradapter, so spinner positions index it directly; entry 0 is the style
     * DeleteStyle refuses to remove.
     */
    ArrayList<String> stylenames;
    private ListView lv;
    private CheckboxArrayAdapter adapter;
    /**
     * Both request codes are 1, but they reach different callbacks (onRequestPermissionsResult and
     * onActivityResult), so they do not collide.
     */
    private static final int PERMISSION_WRITE_REQUEST = 1;
    public static final int GALLERYRESULT_REQUEST = 1;
    /**
     * Gallery image picked in onActivityResult, kept here because the permission answer, crop and
     * save steps all run later in separate callbacks.
     */
    private Uri memUri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_style);

        // Without a base store no style names can be read, so the activity closes; the return is
        // needed because finish() does not stop the rest of onCreate.
        webViewStyle = WebViewStyle.getStyle();
        if (!webViewStyle.hasBase()) {
            this.finish();
            return;
        }

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        // An empty string means no style has been remembered yet.
        String currentstyle = sp.getString("currentstylename", "");
        // Spinner position to select; it stays 0 when the remembered name is not in the list, for
        // example after that style was deleted elsewhere.
        int i = 0;
        String[] styles = webViewStyle.getBaseStyle().readStyleNames();
        stylenames = new ArrayList<String>();
        stylenames.addAll(Arrays.asList(styles));
        // With no stored styles, the current settings are saved as "Default", which becomes entry
        // 0 and so the style that cannot be deleted.
        if (stylenames.size()==0)
        {
            webViewStyle.saveStyle("Default");
            sp.edit().putString("currentstylename", "Default").apply();
            stylenames.add("Default");
        }
        else {
            //test, if style exists
            if (currentstyle.equals("")) {
                // The first stored style is remembered, and changed is set so leaving the activity
                // reports this style to the change listener.
                currentstyle = stylenames.get(0);
                sp.edit().putString("currentstylename", currentstyle).apply();
                changed=true;
            }
            for (int j = 0; j < stylenames.size(); j++) {
                if (stylenames.get(j).equals(currentstyle)) {
                    i = j;
                    break;
                }
            }
        }

        spinner = findViewById(R.id.spinner);
        spinneradapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, stylenames);
        spinneradapter.setDropDownViewResource(R.layout.spinner_dropdown_item);

        spinner.setAdapter(spinneradapter);
        spinner.setOnLongClickListener(spLongClick);
        spinner.setOnItemSelectedListener(sp_stylesitemclick);
        // When the spinner reports this selection, sp_stylesitemclick returns early if that style
        // is already loaded and otherwise loads it.
        spinner.setSelection(i);


        lv = findViewById(R.id.lv);
        // The row order here is the position order the click switch below relies on; inserting or
        // moving a row means renumbering those cases.
        ArrayList<Model> listItems = new ArrayList<Model>();
        listItems.add(new Model(getString(R.string.color),getString(R.string.colordesc),false, false));
        listItems.add(new Model(getString(R.string.background),getString(R.string.backgrpounddesc), false,false));
        listItems.add(new Model(getString(R.string.alignment),"", false,false));
        listItems.add(new Model(getString(R.string.font),"", false,false));
        listItems.add(new Model(getString(R.string.shadow),"", false,false));
        listItems.add(new Model(getString(R.string.border_title),getString(R.string.border_summary), false,false));

        // Only this row is built with its last flag true, and its checked state starts from the
        // loaded style's italic setting.
        listItems.add(new Model(getString(R.string.comment_font_italic),"", webViewStyle.CommentVerseFontItalic,true));
        listItems.add(new Model(getString(R.string.comment_font_size),"", false,false));

        adapter = new CheckboxArrayAdapter(this, listItems);
        // The handler ignores position and always writes the italic flag, which is right only
        // while row 6 is the only checkbox row.
        adapter.setOnItemCheckedListener(new CheckboxArrayAdapter.OnItemCheckedListener(){

            @Override
            public void itemCheckedChange(int position, boolean isChecked) {
                //make options change, when user presses the checkbox here...
                //or when taps on the listitem..
                webViewStyle.CommentVerseFontItalic=isChecked;
                changed=true;
                Log.v("STYLEACT","CheckboxChanged, isChecked="+isChecked);
            }
        });

        lv.setAdapter(adapter);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> a, View v, int i, long id) {
                switch (i)
                {
                    case 0:
                        //alert Color
                        StyleColorsDialog.ChangeColorListener ccl = new StyleColorsDialog.ChangeColorListener()
                        {
                            @Override
                            public void ChangeColor(int colornumber, int color) {
                                // colornumber picks which of the five colours to set; any other
                                // number changes no colour but still marks the style changed.
                                switch (colornumber)
                                {
                                    case 0:
                                        webViewStyle.BackgroundColor = color;
                                        break;
                                    case 1:
                                        webViewStyle.SelVerseBgColor = color;
                                        break;
                                    case 2:
                                        webViewStyle.VerseNumFontColor = color;
                                        break;
                                    case 3:
                                        webViewStyle.FontColor = color;
                                        break;
                                    case 4:
                                        webViewStyle.CommentVerseColor = color;
                                        break;
                                }
                                changed=true;
                            }
                        };
                        // The title is set after construction and show() follows, so the dialog
                        // opens with the current colours already filled in.
                        StyleColorsDialog colorAlert = new StyleColorsDialog(StyleActivity.this,webViewStyle.BackgroundColor,webViewStyle.SelVerseBgColor,webViewStyle.VerseNumFontColor,webViewStyle.FontColor,ccl);
                        colorAlert.setTitle(StyleActivity.this.getResources().getString(R.string.color));
                        colorAlert.show();
                        break;
                    case 1:
                        //alert Background
                        showBGDialog();
                        break;
                    case 2:
                        //alert TextAlign
                        int indexSelected=0;

                        // Maps the stored alignment string to its radio index; any unrecognised
                        // value leaves index 0 ("left") preselected.
                        if (webViewStyle.TextAlign.equals("left"))
                            indexSelected=0;
                        else if (webViewStyle.TextAlign.equals("right"))
                            indexSelected=1;
                        else if (webViewStyle.TextAlign.equals("center"))
                            indexSelected=2;
                        else if (webViewStyle.TextAlign.equals("justify"))
                            indexSelected=3;
                        // The order of R.array.textalign must match the which-to-string switch
                        // below, or a choice will store the wrong alignment.
                        String[] values=getResources().getStringArray(R.array.textalign);
                        final AlertDialog.Builder builderalign = new AlertDialog.Builder(StyleActivity.this);
                        builderalign.setTitle(StyleActivity.this.getResources().getString(R.string.alignment));
                        builderalign.setNeutralButton(StyleActivity.this.getResources().getString(R.string.back), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
                        builderalign.setCancelable(true);
                        // Single-choice items do not close the dialog, so each tap stores its
                        // alignment at once and the Back button or cancel closes it.
                        builderalign.setSingleChoiceItems(values, indexSelected, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which)
                                {
                                    case 0:
                                        webViewStyle.TextAlign = "left";
                                        break;
                                    case 1:
                                        webViewStyle.TextAlign = "right";
                                        break;
                                    case 2:
                                        webViewStyle.TextAlign = "center";
                                        break;
                                    case 3:
                                        webViewStyle.TextAlign = "justify";
                                        break;
                                }
                                changed=true;
                            }
                        });
                        AlertDialog alert = builderalign.create();
                        alert.show();
                        break;
                    case 3:
                        //Font
                        FontDialog.ChangeFontListener cfl = new FontDialog.ChangeFontListener()
                        {
                            @Override
                            public void ChangeFont(String fontName, int fontSize, boolean fontBold) {
                                webViewStyle.FontName=fontName;
                                webViewStyle.FontSize=fontSize;
                                webViewStyle.FontBold=fontBold;
                                changed=true;
                            }
                        };
                        // The dialog starts from the current font values, and its callback
                        // replaces all three together.
                        FontDialog fontDialog = new FontDialog(StyleActivity.this,webViewStyle.FontName,webViewStyle.FontSize,webViewStyle.FontBold,cfl);
                        fontDialog.setTitle(StyleActivity.this.getResources().getString(R.string.font));
                        fontDialog.show();
                        break;
                    case 4:
                        //Shadow
                        ShadowDialog.ShadowChangeListener scl = new ShadowDialog.ShadowChangeListener()
                        {
                            @Override
                            public void ShadowChange() {
                                changed=true;
                            }
                        };
                        // The shadow dialog gets only a listener, so this activity just records
                        // that something changed; the shadow values are not written here.
                        ShadowDialog sdialog = new ShadowDialog(StyleActivity.this, scl);
                        sdialog.setTitle(R.string.shadow);
                        sdialog.show();
                        break;
                    case 5:
                        //border width 0-20
                        MessageHelper.ShowNumbersAlert(StyleActivity.this, R.string.edittextdialog_border_title, webViewStyle.borderWidth, 0, 20, new MessageHelper.NumbersListener() {
                            @Override
                            public void numberSelect(int number) {
                                if (number!=webViewStyle.borderWidth)
                                {
                                    webViewStyle.borderWidth =number;
                                    changed=true;
                                }
                            }
                        });
                        break;
                    case 6:
                        //CheckBox handle

                        View v2 = adapter.getView(6, null, lv);
                        if (v2 != null) {
                            CheckBox cBox = v2.findViewById(R.id.cb_itemcheck);
                            if (cBox != null) {
                                cBox.performClick();//toggle, as a tap on the box does
                                if (cBox.getTag() != null) {
                                    adapter.getItem((int) cBox.getTag()).setSelected(cBox.isChecked());
                                }
                                // Redraws the list so the visible row shows the model's new
                                // checked state.
                                adapter.notifyDataSetChanged();
                            }
                        }

                        break;
                    case 7:
                        //FontSize 8-22
                        MessageHelper.ShowNumbersAlert(StyleActivity.this, R.string.fontsize, webViewStyle.CommentVerseFontSize, 8, 22, new MessageHelper.NumbersListener() {
                            @Override
                            public void numberSelect(int number) {
                                webViewStyle.CommentVerseFontSize = number;
                                changed = true;
                            }
                        });
                        break;
                }
            }
        });

        View bsaveas = findViewById(R.id.style_saveas_button);
        bsaveas.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The typed name goes to savestyle, which either creates a new style or asks
                // before overwriting an existing one.
                final EditText input = new EditText(StyleActivity.this);
                input.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.MATCH_PARENT));
                final AlertDialog.Builder builder = new AlertDialog
                        .Builder(StyleActivity.this)
                        .setView(input);
                builder.setCancelable(true);
                builder.setTitle(StyleActivity.this.getResources().getString(R.string.edittextdialog_textpromnt));
                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        savestyle(input.getText().toString());
                        dialog.dismiss();
                    }

                });
                builder.setNegativeButton(StyleActivity.this.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
                builder.show();


            }
        });

    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }
    @Override
    public void onBackPressed() {
        // Saves under the current Name every time, even if nothing changed; only the listener call
        // depends on changed.
        webViewStyle.saveStyle();
        if (changed && webViewStyle.onStyleChangeListener!=null) {
            webViewStyle.onStyleChangeListener.StyleChange(webViewStyle.Name);
        }
        Intent returnIntent = new Intent();
        returnIntent.putExtra("stylename",webViewStyle.Name);
        // Result code 1 is used rather than RESULT_OK (-1), so a caller has to check for 1 to read
        // the "stylename" extra.
        setResult(1,returnIntent);
        super.onBackPressed();
    }
    @Override
    public  void onStop()
    {
        super.onStop();
    }


    /**
     * Long-press on the spinner offers to delete the loaded style; it returns false, so the press
     * is not consumed, and does nothing while Name is empty.
     */
    private View.OnLongClickListener spLongClick = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {

            if (webViewStyle.Name.length()==0)
                return false;

            final AlertDialog.Builder builder = new AlertDialog.Builder(StyleActivity.this);
            builder.setTitle(StyleActivity.this.getResources().getString(R.string.deletestyle));
            builder.setNegativeButton(StyleActivity.this.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });
            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int which) {
                    DeleteStyle();
                    dialog.cancel();
                }

            });
            builder.setCancelable(true).show();
            return false;
        }
    };

    private void DeleteStyle()
    {
        // The first list entry is protected, so the list always keeps at least one style to fall
        // back to.
        if (stylenames.get(0).equals(webViewStyle.Name))
        {
            MessageHelper.ShowMsg(StyleActivity.this, getResources().getString(R.string.deletestyledefault));
            return; //cant delete Default
        }
        // The stored style must be removed first; if that fails, the image file and the list are
        // left as they were.
        if (!webViewStyle.getBaseStyle().deleteStyle(webViewStyle.Name))
        {
            MessageHelper.ShowMsg(StyleActivity.this, getResources().getString(R.string.deletestyleerror));
            return;
        }
        // A galleryUri longer than one character is treated as a file path, and that file is
        // removed with the style.
        if (webViewStyle.galleryUri.length()>1) {
            File cpy = new File(webViewStyle.galleryUri);
            if (cpy.exists())
                cpy.delete();
        }
        // Finds the deleted name's position, removes it and points the spinner at entry 0.
        for(int i = 0; i < stylenames.size(); i++) {
            if (stylenames.get(i).equals(webViewStyle.Name))
            {
                stylenames.remove(i);
                spinneradapter.notifyDataSetChanged();
                spinner.setSelection(0);
                break;
            }
        }
        // Loading entry 0 directly sets Name before the spinner's delayed selection callback runs,
        // so that callback returns early instead of first saving the deleted style when changed is
        // set.
        webViewStyle.LoadStyle(stylenames.get(0));
        changed = true;


    }
    @Override
    public void onRequestPermissionsResult(
            int requestCode, String permissions[], int[] grantResults) {
        // Only PERMISSION_WRITE_REQUEST is handled; an empty grantResults, as from an interrupted
        // request, counts as a denial.
        switch (requestCode) {
            case PERMISSION_WRITE_REQUEST: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // memUri still holds the image chosen before the permission prompt, so the
                    // background flow continues from that image.
                    setBgFromUri();
                } else {
                    MessageHelper.ShowMsg(StyleActivity.this, getResources().getString(R.string.nopermissionwrite));
                }
            }
            return;
        }
    }

    private AdapterView.OnItemSelectedListener sp_stylesitemclick = new AdapterView.OnItemSelectedListener() {

        @Override
        public void onItemSelected(AdapterView<?> parent, View view,
                                   int position, long id) {
            // position indexes stylenames because that list backs the spinner adapter.
            String selected = stylenames.get(position);
            // Covers the first selection from onCreate and selections set after saving or
            // deleting, where Name already matches and nothing must be reloaded or saved.
            if (webViewStyle.Name.equals(selected))
                return;
            if (changed) {
                // Edits to the outgoing style are saved under its own name before LoadStyle
                // overwrites the fields.
                webViewStyle.saveStyle();
            }
            webViewStyle.LoadStyle(stylenames.get(position));
            // Set so that leaving reports the newly loaded style to the change listener, even
            // without further edits.
            changed = true;
            // The italic checkbox row must follow the new style; the model is updated only when
            // the box differs, and the redraw then shows the new value.
            View v2 = adapter.getView(6, null, lv);
            if (v2!=null) {
                CheckBox cBox = v2.findViewById(R.id.cb_itemcheck);
                if (cBox!=null)
                {
                    if (cBox.isChecked()!=webViewStyle.CommentVerseFontItalic) {
                        if (cBox.getTag()!=null) {
                            Model entry=adapter.getItem((int)cBox.getTag());
                            entry.setSelected(webViewStyle.CommentVerseFontItalic);
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
            }

        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    };
    /**
     * Set to true by every edit, style switch, creation of a default selection and deletion, and
     * never reset here; onBackPressed and onItemSelected read it.
     */
    private boolean changed = false;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case GALLERYRESULT_REQUEST:
                // A cancelled or failed pick reopens the background dialog, so the user comes back
                // to where they started.
                if (resultCode == RESULT_OK) {
                    // The picked URI is kept in memUri because the permission request may finish
                    // in a later callback.
                    memUri = data.getData();
                    // Without write permission the flow stops here and resumes in
                    // onRequestPermissionsResult; with it, it continues at once.
                    if (ContextCompat.checkSelfPermission(this,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(StyleActivity.this,
                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                PERMISSION_WRITE_REQUEST);
                    } else {
                        setBgFromUri();
                    }

                } else {
                    showBGDialog();
                }

        }
    }
    private void setBgFromUri()
    {
        // Asks whether to crop: yes leads to cropImage, no saves the whole image through
        // saveBgBitmapFromUri.
        AlertDialog.Builder builderr = new AlertDialog.Builder(StyleActivity.this);
        builderr.setTitle(R.string.background_dialog_docrop_image_title);
        builderr.setMessage(R.string.background_dialog_docrop_image_promt);
        builderr.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int i) {
                cropImage();
                dialog.dismiss();
            }
        });
        builderr.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int i) {
                saveBgBitmapFromUri();
                dialog.dismiss();
            }
        });
        builderr.show();

    }
    private void cropImage()
    {
        // The crop dialog reports the saved file path; the style then gets the same BackgroundId
        // and bgmode values as in saveBgBitmapFromUri, and the background dialog reopens.
        BackgrImageCrop background = new BackgrImageCrop(StyleActivity.this, memUri, new BackgrImageCrop.CropBackgroundListener() {
            @Override
            public void CropBackground(String galleryUri) {
                webViewStyle.galleryUri = galleryUri;
                webViewStyle.BackgroundId = -1;
                webViewStyle.bgmode = 0;
                changed = true;
                showBGDialog();
            }
        });
        background.show();

    }
    private void saveBgBitmapFromUri()
    {
        // A null bitmap means the image could not be read, so nothing is written and the style
        // keeps its background.
        Bitmap bitmap = BitmapLoadHelper.loadBitmap(StyleActivity.this, memUri);
        if (bitmap == null) {
            MessageHelper.ShowMsg(StyleActivity.this, R.string.errorloadimage);
            return;
        }
        // The file is named after the style and passed through getValidFileName, so each style has
        // one image in app storage, and saving again replaces it.
        String name = webViewStyle.Name + ".jpg";
        String localname = BackgrImageCrop.getValidFileName(name);
        FileOutputStream out = null;
        File file = new File(getFilesDir(),localname);
        try {
            out = new FileOutputStream(file);
            // JPEG at quality 90; out is closed in the success path here and in the catch block on
            // failure.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
            try {
                if (out != null) out.close();
            } catch (Exception e2) {
                e2.printStackTrace();
            }
            // If writing fails, the style keeps its previous background, nothing is marked as
            // changed, and a message tells the user.
            MessageHelper.ShowMsg(StyleActivity.this, R.string.errorsaveimage);
            return;
        }
        // The style is pointed at the new file only after the write succeeded.
        webViewStyle.galleryUri= file.getAbsolutePath();
        webViewStyle.BackgroundId = -1;
        webViewStyle.bgmode = 0;
        changed = true;
        showBGDialog();
    }
    private void showBGDialog()
    {
        // The dialog starts from the current background values, and its callback replaces all
        // three together.
        BackgroundDialog bgdialog = new BackgroundDialog(StyleActivity.this, webViewStyle.BackgroundId, webViewStyle.bgmode, webViewStyle.galleryUri, new BackgroundDialog.ChangeBackgroundListener() {
            @Override
            public void ChangeBackground(int background, int bgmode, String galleryUri) {
                webViewStyle.bgmode = bgmode;
                webViewStyle.BackgroundId = background;
                webViewStyle.galleryUri = galleryUri;
                changed = true;
            }
        });
        bgdialog.setTitle(R.string.backgrpounddesc);
        bgdialog.show();
    }
    private void savestyle(final String memNewName)
    {
        // indexOf compares by equals, so only an exact, case-sensitive match counts as an existing
        // style.
        if (stylenames.indexOf(memNewName) < 0) {
            // ArrayAdapter's add writes into the list it was built with, which is stylenames here;
            // comparing sizes adds the name directly only if the adapter did not, so it appears
            // once either way.
            int size = stylenames.size();
            spinneradapter.add(memNewName);
            spinneradapter.notifyDataSetChanged();
            if (stylenames.size() == size)
                stylenames.add(memNewName);
            // The new entry is last, and Name is set below before the selection callback runs, so
            // that callback returns early instead of loading anything.
            spinner.setSelection(stylenames.size() - 1);
            // The background image is copied to a file named after the new style, so the first
            // style keeps its own; galleryUri follows the copy only when it was written.
            if (webViewStyle.galleryUri.length() > 1) {
                String name = memNewName + ".jpg";
                String localname = BackgrImageCrop.getValidFileName(name);
                File cpy = new File(webViewStyle.galleryUri);
                File file = new File(getFilesDir(), localname);
                if (ImportExport.copyFile(cpy, file))
                    webViewStyle.galleryUri = file.getAbsolutePath();

            }
            // The current settings, including any unsaved edits, are saved under the new name.
            webViewStyle.Name = memNewName;
            webViewStyle.saveStyle(memNewName);

        } else {

            AlertDialog.Builder builderr = new AlertDialog.Builder(StyleActivity.this);
            builderr.setTitle(R.string.style_dialog_styleexists_title);
            builderr.setMessage(R.string.style_dialog_styleexists_promt);
            builderr.setPositiveButton(R.string.style_dialog_write, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int i) {
                    // Setting Name before moving the spinner makes the selection callback return
                    // early, so the current settings are saved over the existing style instead of
                    // being replaced by its stored values.
                    webViewStyle.Name = memNewName;
                    spinner.setSelection(stylenames.indexOf(webViewStyle.Name));
                    webViewStyle.saveStyle(webViewStyle.Name);
                    dialog.dismiss();
                }
            });
            builderr.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int i) {
                    dialog.dismiss();
                }
            });
            builderr.show();
        }
    }


}
