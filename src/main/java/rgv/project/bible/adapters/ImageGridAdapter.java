/*
 * Hands a GridView one square ImageView for each drawable id in MainActivity.bgids. getCount,
 * getItem and getView all read that one array, so a cell's position, its item and its picture
 * always line up.
 */
package rgv.project.bible.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import rgv.project.bible.MainActivity;

/**
 * Grid cells of the built-in backgrounds, in MainActivity.bgids order, so a position is also the
 * style's BackgroundId. getItem gives the drawable id.
 */
public class ImageGridAdapter extends BaseAdapter {
    private final Context context;

    public ImageGridAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return MainActivity.bgids.length;
    }

    @Override
    public Object getItem(int position) {
        return MainActivity.bgids[position];
    }

    @Override
    public long getItemId(int position) {
        // Because the id is the position, the id a click listener receives can index bgids
        // directly.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled cell is one this method made earlier, so the cast holds; only a new cell gets
        // sized and scaled.
        ImageView image = (ImageView) convertView;
        if (image == null) {
            // The 64 is in dp and is turned into pixels. For example, at density 2 each cell is
            // 128 by 128 px, and CENTER_CROP fills that square whatever the drawable's shape.
            int size = Math.round(64 * context.getResources().getDisplayMetrics().density);
            image = new ImageView(context);
            image.setLayoutParams(new GridView.LayoutParams(size, size));
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
        image.setImageResource(MainActivity.bgids[position]);
        return image;
    }
}
