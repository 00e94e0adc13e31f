/*
 * Fills its whole area grey, then paints the current colour over it inset on every side, so only a
 * thin grey frame of the first fill stays visible.
 */
package rgv.project.bible.dialogs;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Shows one colour inside a thin grey border.
 */
public class ColorPanelView extends View {
    private int color = Color.BLACK;
    private final Paint paint = new Paint();
    private final float border;

    public ColorPanelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // One dp in pixels is the frame width; at density 3 the frame is 3 px.
        border = context.getResources().getDisplayMetrics().density;
    }

    public void setColor(int color) {
        this.color = color;
        invalidate();
    }

    public int getColor() {
        return color;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The order matters: the grey goes down first and the colour rectangle covers all but the
        // border strip.
        paint.setColor(Color.GRAY);
        canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
        paint.setColor(color);
        canvas.drawRect(border, border, getWidth() - border, getHeight() - border, paint);
    }
}
