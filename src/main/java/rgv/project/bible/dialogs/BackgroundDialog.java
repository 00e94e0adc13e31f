/*
 * Lets the user choose a page background: a built-in picture from a grid, a picture file, or none,
 * drawn stretched or tiled. The choice lives in currentBGID (grid index, -1 for none),
 * currentBGURL (file path, "" for none) and currentBGMode. Every change goes to the listener at
 * once rather than when the dialog closes. The checkbox means no image and parks the earlier
 * choice in memBgId and memBgUrl so that unchecking can bring it back. Picking a new file is
 * handed to the hosting Activity through startActivityForResult, and the dialog then closes.
 */
package rgv.project.bible.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;

import rgv.project.bible.MessageHelper;
import rgv.project.bible.R;
import rgv.project.bible.StyleActivity;
import rgv.project.bible.adapters.ImageGridAdapter;

public class BackgroundDialog extends Dialog {
    private ImageView image;
    private CheckBox checkBox;
    private RadioButton rbStretch, rbTiled;
    /**
     * memBgId and memBgUrl hold the choice saved while no image is checked; -1 and "" mean nothing
     * is saved.
     */
    private int currentBGID, currentBGMode;private int memBgId=-1;
    private String currentBGURL, memBgUrl="";
    private ImageGridAdapter adapter;
    private Context context;
    public ChangeBackgroundListener onChangeBackgroundListener;
    public BackgroundDialog(Context context, int currentBGID, int currentBGMode,
                            String currentBGURL,
                            ChangeBackgroundListener onChangeBackgroundListener) {
        super(context,R.style.FullHeightDialog_Title);
        this.currentBGID=currentBGID;
        this.currentBGMode=currentBGMode;
        this.currentBGURL=currentBGURL;
        this.context=context;
        this.onChangeBackgroundListener=onChangeBackgroundListener;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.backgrounddialog);
        image=findViewById(R.id.selectedimage);
        rbStretch=findViewById(R.id.rbStretch);
        rbStretch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each mode button unchecks the other by hand. Mode 0 is stretch and 1 is tiled,
                // and the new mode is reported at once.
                rbTiled.setChecked(false);
                currentBGMode=0;
                doChangeBg();
            }
        });
        rbTiled=findViewById(R.id.rbTile);
        rbTiled.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rbStretch.setChecked(false);
                currentBGMode=1;
                doChangeBg();
            }
        });
        RadioButton tmprb=rbStretch;
        if(currentBGMode==1) tmprb=rbTiled;
        tmprb.setChecked(true);

        GridView gridView;

        gridView=findViewById(R.id.gridView1);
        adapter=new ImageGridAdapter(context);
        // A grid index wins over a file path; with neither set, the preview is left as the layout
        // has it. The adapter's items are drawable resource ids.
        if(currentBGID>=0) setImage((Integer) adapter.getItem(currentBGID));
        else if(!currentBGURL.equals("")) setImage(currentBGURL);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v,
                                    int position, long id) {
                currentBGID = position;
                currentBGURL="";
                // A grid pick also becomes the remembered choice and clears no image, so
                // unchecking later restores this picture.
                memBgId=position;
                if(checkBox.isChecked()) {checkBox.setChecked(false);}
                setImage((Integer) adapter.getItem(position));
                doChangeBg();
            }
        });
        checkBox=findViewById(R.id.checkBox1);
        // Checked exactly when neither an index nor a path is set, so id -1 with "" starts as no
        // image.
        checkBox.setChecked(!((currentBGID>=0)
                        ||(!currentBGURL.equals("")))
        );
        checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!checkBox.isChecked()){
                    // With nothing saved to restore, the box is checked again and the user is
                    // told; the listener is not called.
                    if((memBgUrl.equals(""))&&(memBgId<0)){
                        checkBox.setChecked(true);
                        MessageHelper.ShowMsg(context,
                                context.getResources().getString(R.string.noimage_checking));
                    }
                    else {
                        currentBGURL=memBgUrl;
                        currentBGID=memBgId;
                        doChangeBg();
                    }
                }
                else {
                    memBgId = currentBGID;
                    currentBGID = -1;
                    memBgUrl = currentBGURL;
                    currentBGURL = "";
                    doChangeBg();
                }
            }
        });
        ImageButton btn1=findViewById(R.id.sg_btn);
        btn1.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT)
                        .setType("image/*")
                        .addCategory(Intent.CATEGORY_OPENABLE);
                intent.putExtra(Intent.EXTRA_MIME_TYPES, new String[] { "image/jpeg", "image/png" });
                ((Activity)context).startActivityForResult(Intent.createChooser(intent, context.
                                getString(R.string.select_picture)),
                        StyleActivity.GALLERYRESULT_REQUEST);
                dismiss();
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    private void setImage(int resID){
        image.setImageResource(resID);
    }
    private void setImage(String imgpath){
        try {
            // A null decode leaves the preview unchanged. On OutOfMemoryError the file is decoded
            // again with inSampleSize 2, which halves each side, so 4000x3000 becomes 2000x1500, a
            // quarter of the pixels.
            Bitmap bmp = BitmapFactory.decodeFile(imgpath);
            if(bmp == null) return;
            image.setImageBitmap(bmp);
        }
        catch(OutOfMemoryError oe) {
            // try making it smaller
            try {
                int inSampleSize = 2;
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inSampleSize = inSampleSize;
                Bitmap b = BitmapFactory.decodeFile(imgpath,options);
                if(b == null) return;
                image.setImageBitmap(b);
            } catch(Exception e) {Log.v("SETBG",e.getMessage());}
        }
    }

    private void doChangeBg()
    {
        // Reports all three values together; when no image is chosen, the listener gets -1 and "".
        if(onChangeBackgroundListener!=null)
            onChangeBackgroundListener.ChangeBackground(currentBGID,currentBGMode,currentBGURL);
    }

    public interface ChangeBackgroundListener {
     public void ChangeBackground(int id, int bgmode,String fileurl);
    }
}
