/*
 * Loads a picked image, turns it upright from its EXIF orientation and shows it scaled to fit,
 * with a movable frame on top whose shape matches the screen's width-to-height ratio. onStart
 * posts the load, which sets the working bitmap and the screen size and then calls calcframe to
 * size the frame and its slide range in view coordinates. The Rotate button turns the working
 * bitmap and reruns calcframe. The OK button maps the frame's position back onto bitmap pixels,
 * crops, and shrinks the result to screen size when it is wider than the screen. It then writes a
 * JPEG named after the current style into app storage and passes its path to the listener.
 */
package rgv.project.bible.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.io.File;
import java.io.FileOutputStream;

import rgv.project.bible.BitmapLoadHelper;
import rgv.project.bible.GlobalVars;
import rgv.project.bible.MessageHelper;
import rgv.project.bible.R;
import rgv.project.bible.WebViewStyle;
import rgv.project.bible.imageframe.DrawFrameRectView;

public class BackgrImageCrop extends Dialog {
    ImageView image;
    private Context context;
    Uri uri;
    public CropBackgroundListener onCropBackgroundListener;
    private DrawFrameRectView frame=null;
    FrameLayout lframe=null;
    /**
     * Width divided by height for the screen, the bitmap and the image view. imageAspect stays 0
     * until calcframe first gets past its zero-size check, and the OK button treats 0 as nothing
     * to crop.
     */
    private float screenAspect=0;
    private float imageAspect=0;
    private float imageframeAspect=0;
    /**
     * Bitmap size as of the last calcframe call, and the screen size copied from GlobalVars when
     * the image loads.
     */
    private int imgW;
    private int imgH;
    private int scrW;
    private int scrH;
    /**
     * The working bitmap. It is replaced by the EXIF-corrected load, by each rotation, and on OK
     * by the cropped and possibly scaled result that gets saved.
     */
    private Bitmap bgBitmap=null;
    public BackgrImageCrop(Context context,
                                Uri uri, CropBackgroundListener onCropBackgroundListener) {
        super(context,R.style.FullHeightDialog_NoTitle);
        this.context = context;
        this.uri=uri;
        this.onCropBackgroundListener=onCropBackgroundListener;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.backgrcropdialog);
        Button btn = findViewById(R.id.bOk);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a loaded bitmap or a frame calculation the dialog just closes, and the
                // listener is not called.
                if((bgBitmap!=null)&&(imageAspect!=0)) {
                    int fm=frame.getMax();
                    int fp=frame.getPos();
                    int fo=frame.getMoveOrientation();
                    // Maps the frame's place in its range (min..max, view coordinates) onto the
                    // bitmap. For example, with min 0, pos 50 and max 200 the ratio is 0.25. A
                    // 4000x2000 bitmap with screenAspect 0.5625 gives a crop width of 1125, so
                    // imgDx = round(2875*0.25) = 719.
                    float ratio=(fp-frame.getMin())/(float)(fm-frame.getMin());
                    int imgDx=0;
                    int imgDy=0;
                    int imgW=0;
                    int imgH=0;
                    // Horizontal movement means the crop keeps the full bitmap height and only its
                    // left edge moves; vertical means full width with a moving top edge. In the
                    // vertical case a 1000x3000 bitmap with screenAspect 0.5625 gives a crop
                    // height of round(1000/0.5625) = 1778, and imgDy truncates (3000-1778)*ratio
                    // toward zero.
                    if(fo==DrawFrameRectView.MOVEORIENTATION_HORIZONTAL) {
                        imgH=BackgrImageCrop.this.imgH;
                        imgW=Math.round(imgH*screenAspect);
                        imgDx=Math.round((BackgrImageCrop.this.imgW-imgW)*ratio);
                    }
                    else {
                        imgW=BackgrImageCrop.this.imgW;
                        imgH=Math.round((imgW)/screenAspect);
                        imgDy=(int)((BackgrImageCrop.this.imgH-imgH)*ratio);
                    }
                    Bitmap nBmp=Bitmap.createBitmap(bgBitmap,imgDx,imgDy,imgW,imgH);
                    image.setImageBitmap(nBmp);
                    // A crop wider than the screen is scaled to exactly scrW x scrH, so 1125x2000
                    // becomes 1080x1920 for a 1080x1920 screen. A narrower crop keeps its own
                    // size, and the preview shows the unscaled crop.
                    if(nBmp.getWidth()>scrW) bgBitmap=Bitmap.createScaledBitmap(nBmp,scrW,scrH,true);
                    else bgBitmap=nBmp;
                    // The style name becomes the file name after getValidFileName, so saving again
                    // under the same style overwrites the earlier file in the app's private files
                    // directory.
                    String fileName=WebViewStyle.getStyle().Name+".jpg";
                    fileName=getValidFileName(fileName);
                    File file =new File(context.getFilesDir(),fileName);
                    FileOutputStream outStream = null;
                    try {
                        outStream = new FileOutputStream(file);

                        // JPEG at quality 90. The stream is closed here on success and in the
                        // catch block on failure.
                        bgBitmap.compress(Bitmap.CompressFormat.JPEG, 90, outStream);
                        outStream.close();
                        // The listener is told only after the JPEG was written and closed. On any
                        // exception it gets no path, a message tells the user, and the dialog
                        // still closes.
                        if(onCropBackgroundListener!=null) onCropBackgroundListener.CropBackground(file.getAbsolutePath());
                    } catch (Exception e) {
                        e.printStackTrace();
                        try {
                            if (outStream != null) outStream.close();
                        } catch (Exception e2) {
                            e2.printStackTrace();
                        }
                        MessageHelper.ShowMsg(context, context.getResources().getString(R.string.errorsaveimage));
                    }
                    dismiss();
                }
                else  dismiss();
            }
        });
        btn = findViewById(R.id.bRotate);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // nothing to rotate if the image failed to load
                if(bgBitmap==null) return;
                // Each press turns the bitmap 90 degrees clockwise, so four presses bring it back
                // to the start. Width and height swap, so calcframe must rebuild the frame and its
                // range.
                Matrix matrix = new Matrix();
                matrix.postRotate(90);
                Bitmap rotatedBitmap = Bitmap.createBitmap(bgBitmap,
                        0,
                        0,
                        bgBitmap.getWidth(),
                        bgBitmap.getHeight(),
                        matrix,
                        true);
                bgBitmap=rotatedBitmap;
                image.setImageBitmap(bgBitmap);
                image.invalidate();
                calcframe();
            }
        });

        // Image and frame share one FrameLayout at full size; the frame is added second so it is
        // drawn over the image.
        lframe=findViewById(R.id.framelayout);
        RelativeLayout.LayoutParams lp=new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        image=new ImageView(context);
        image.setScaleType(ImageView.ScaleType.FIT_CENTER);

        lframe.addView(image,lp);

        frame=new DrawFrameRectView(context);
        lframe.addView(frame,lp);

    }
    /**
     * Returns the MediaStore DATA column of the first row the URI resolves to, or null when the
     * provider gives no cursor, no such column or no row.
     */
    public static String getRealPathFromURI(Context context, Uri contentUri) {
        String [] proj={MediaStore.Images.Media.DATA};
        Cursor cursor = context.getContentResolver().query( contentUri,
                proj, // Which columns to return
                null,       // WHERE clause; which rows to return (all rows)
                null,       // WHERE clause selection arguments (none)
                null); // Order-by clause (ascending by name)
        if (cursor == null) return null;
        int column_index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
        String path = (column_index >= 0 && cursor.moveToFirst()) ? cursor.getString(column_index) : null;
        // The cursor is closed on every path once the query returns one.
        cursor.close();
        return path;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Fills the whole window. The load is posted to run later on the view's thread, after
        // onStart returns, and each onStart reloads the picture from the URI, dropping any earlier
        // rotation.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        lframe.postDelayed(new Runnable(){
                               public void run(){
                                   // Cleared first so that when loading fails, the OK and Rotate
                                   // buttons see no bitmap.
                                   bgBitmap=null;
                                   Bitmap bmp=BitmapLoadHelper.loadBitmap(context,uri);
                                   if(bmp==null)
                                       MessageHelper.ShowMsg(context,
                                               context.getResources().getString(R.string.errorloadimage)
                                       );
                                   else{
                                       //get path
                                       String imgpath=getRealPathFromURI(context,uri);
                                       // check rotation of image
                                       ExifInterface ei = null;
                                       // If ExifInterface throws for this path, null or not, ei
                                       // stays null and the bitmap is used as decoded.
                                       try {
                                           ei = new ExifInterface(imgpath);   // orientation
                                       } catch (Exception e) {
                                           e.printStackTrace();
                                       }
                                       if(ei!=null) {
                                           int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                                           // Only the 90 and 270 degree tags are handled; every
                                           // other orientation value keeps the bitmap as decoded.
                                           if((orientation==ExifInterface.ORIENTATION_ROTATE_270)||(orientation==ExifInterface.ORIENTATION_ROTATE_90)) {
                                               Matrix matrix = new Matrix();
                                               // Turning by the same angle makes the image
                                               // upright.
                                               if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                                                   matrix.postRotate(90);
                                               }
                                               else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                                                   matrix.postRotate(270);
                                               }
                                               Bitmap rotatedBitmap = Bitmap.createBitmap(bmp,
                                                       0,
                                                       0,
                                                       bmp.getWidth(),
                                                       bmp.getHeight(),
                                                       matrix,
                                                       true);
                                               bgBitmap=rotatedBitmap;
                                           } else bgBitmap = bmp;
                                       }
                                       else bgBitmap=bmp;
                                       image.setImageBitmap(bgBitmap);
                                       image.invalidate();
                                       // If either screen size is 0, calcframe returns early and
                                       // imageAspect keeps its earlier value, which is 0 on the
                                       // first load, so OK then closes without saving.
                                       scrW= GlobalVars.scrW;
                                       scrH=GlobalVars.scrH;
                                       calcframe();
                                   }
                               }
                           }

                ,1);
    }

    /**
     * Places the frame over the image as FIT_CENTER draws it, sized to the screen aspect, and
     * gives the frame its slide range and start position, both in view coordinates. It returns
     * early, leaving all aspects unchanged, if any view-independent size is 0.
     */
    private void calcframe()
    {
        int sw=image.getWidth();
        int sh=image.getHeight();
        imgH=bgBitmap.getHeight();
        imgW=bgBitmap.getWidth();
        if((scrH==0)||(scrW==0)||(imgH==0)||(imgW==0)) return;
        screenAspect=(float)scrW/(float)scrH;
        imageAspect=(float) imgW/(float)imgH;
        imageframeAspect=(float) sw/(float)sh;
        // Here the image is relatively wider than the view: it fills the view's width, nh is its
        // drawn height and ny is the empty band above it. A view of 1000x1500 with a 4000x2000
        // bitmap gives nh 500 and ny 500.
        if(imageAspect>imageframeAspect) // image wider than there need frame position
        {
            int nh=Math.round(sw/imageAspect);
            int ny=Math.round((sh-nh)/2f);
            int nw=sw;int nx=0;
            // Continuing that example with screenAspect 0.5625: nw = round(500*0.5625) = 281 and
            // nx = round(719/2) = 360. The range 0..719 starts the frame near the middle, which OK
            // turns into an imgDx of about 1439 on the 4000-pixel-wide bitmap. The range spans the
            // full view width because the image fills it.
            if(imageAspect>screenAspect){
                // можно двигать по горизонтали
                nw=Math.round(nh*screenAspect);
                nx=Math.round((sw-nw)/2f);
                frame.setRectInfo(0,sw-nw,nx, DrawFrameRectView.MOVEORIENTATION_HORIZONTAL);
            } else{
                //можно двигать по вертикали
                // The range runs from the image's top edge, below the letterbox margin.
                int newh=Math.round(sw/screenAspect);
                int top=ny;
                ny=Math.round((sh-newh)/2f);
                frame.setRectInfo(top,top+nh-newh,ny, DrawFrameRectView.MOVEORIENTATION_VERTICAL );
                nh=newh;
            }
            frame.setupFrameRect(nx,ny,nw+nx,nh+ny);
        }
        else {
            // Here the image is relatively taller: it fills the view's height, nw is its drawn
            // width and nx is the empty band to its left.
            int nw=Math.round(imageAspect*sh);
            int nx=Math.round((sw-nw)/2f);
            int nh=sh;int ny=0;
            if(imageAspect>screenAspect) {
                // можно двигать по горизонтали
                // The range runs from the image's left edge, right of the side margin.
                int neww=Math.round(sh*screenAspect);
                int left=nx;
                nx=Math.round((sw-neww)/2f);
                frame.setRectInfo(left,left+nw-neww,nx, DrawFrameRectView.MOVEORIENTATION_HORIZONTAL);
                nw=neww;
            }
            else {
                //можно двигать по вертикали
                nh=Math.round((nw)/screenAspect);
                ny=Math.round((sh-nh)/2f);
                frame.setRectInfo(0,sh-nh,ny, DrawFrameRectView.MOVEORIENTATION_VERTICAL );
            }
            frame.setupFrameRect(nx,ny,nw+nx,nh+ny);
        }
    }

    /**
     * Replaces every listed character, the space included, with '_' and leaves all others, so "My
     * Style.jpg" becomes "My_Style.jpg".
     */
    public static String getValidFileName(String name)
    {
        char[] invalidChars = { '/', '\n', '\r', '\t', '\0', '\f', '`', '?', '*', '\\', '<', '>', '|', '\"', ':', ' ' };
        for (int i = 0; i < invalidChars.length; i++) {
            char c = invalidChars[i];
            name = name.replace(c, '_');
        }
        return name;
    }
    /**
     * Receives the absolute path of the saved JPEG; it is called only after the write succeeds.
     */
    public interface CropBackgroundListener {
        public void CropBackground(String path);
    }
}
