package rgv.project.bible;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Pair;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class BitmapLoadHelper {

    // Decodes the stream with the given options; first = stream was opened
    private static Pair<Boolean, Bitmap> loadBitmap(Context context, Uri uri, BitmapFactory.Options op) {
        InputStream input = null;
        Bitmap bitmap = null;
        try {
            input = context.getContentResolver().openInputStream(uri);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return new Pair<>(false, null);
        }

        // With inJustDecodeBounds set, decodeStream fills only op.outWidth and op.outHeight and
        // gives no bitmap, so second can be null while first is true.
        bitmap = BitmapFactory.decodeStream(input, null, op);
        try {
            input.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return new Pair<>(true, bitmap);
    }

    public static Bitmap loadBitmap(Context context, Uri uri) {
        Bitmap bitmap;
        // First decode with inJustDecodeBounds=true to check dimensions
        BitmapFactory.Options op = new BitmapFactory.Options();
        // The stream is opened again for the second pass because the first pass has read it.
        op.inJustDecodeBounds = true;
        Pair<Boolean, Bitmap> result = BitmapLoadHelper.loadBitmap(context, uri, op);
        if (result == null) return null;
        if (!result.first) return null;
        // Calculate inSampleSize
        op.inSampleSize = calculateInSampleSize(op, GlobalVars.scrW, GlobalVars.scrH);
        // Decode bitmap with inSampleSize set
        op.inJustDecodeBounds = false;
        result = BitmapLoadHelper.loadBitmap(context, uri, op);
        if (result == null) return null;
        if (!result.first) return null;
        bitmap = result.second;
        return bitmap;
    }

    /**
     * Power of two that keeps both sides at or above the request. Example: 4000x3000 with 1000x750
     * requested goes 1, 2, 4 and stops, giving 1000x750.
     */
    private static int calculateInSampleSize(BitmapFactory.Options options,
                                             int reqWidth, int reqHeight) {
        // Raw height and width of image
        int width = options.outWidth;
        int height = options.outHeight;
        int inSampleSize = 1;
        if (height > reqHeight || width > reqWidth) {
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;
            // Calculate the largest inSampleSize value that is a power of 2 and keeps both
            // height and width larger than the requested height and width.
            while ((halfHeight / inSampleSize) >= reqHeight && (halfWidth / inSampleSize) >= reqWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }

}//bml
