/*
 * Holds a colour as an HSV array plus a separate alpha and lets the user edit both by touch.
 * onMeasure makes the height follow the width so the square stays square, and onSizeChanged lays
 * out the three part rectangles from the real size. onDraw paints gradients and markers from hsv
 * and alpha, and onTouchEvent maps a touch back into them. Until onSizeChanged has run, the
 * rectangles are empty, so no touch lands in any part.
 */
package rgv.project.bible.dialogs;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Colour picker: a saturation/value square, a hue bar at its right and, when shown, an alpha bar
 * below it. Touching a part moves its value there and tells the listener the new colour.
 */
public class ColorPickerView extends View {

    public interface OnColorChangedListener {
        void onColorChanged(int color);
    }

    /**
     * Sizes are in dp and are multiplied by density wherever they are used.
     */
    private static final int HUE_BAR_DP = 30;
    private static final int ALPHA_BAR_DP = 24;
    private static final int SPACING_DP = 10;
    private static final int OFFSET_DP = 6;

    private final float density;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint marker = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF svRect = new RectF();
    private final RectF hueRect = new RectF();
    private final RectF alphaRect = new RectF();
    /** hue 0..360, saturation and value 0..1 */
    private final float[] hsv = {0f, 0f, 1f};
    /**
     * HSV carries no alpha, so it is kept here and joined back in by getColor; 255 is opaque.
     */
    private int alpha = 255;
    private boolean alphaVisible = false;
    /** The part the current touch started in: the square, the hue bar, the alpha bar or none. */
    private RectF touched = null;
    private OnColorChangedListener listener;

    public ColorPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
        marker.setStyle(Paint.Style.STROKE);
        marker.setStrokeWidth(2 * density);
        marker.setColor(Color.WHITE);
        marker.setShadowLayer(density, 0, 0, Color.BLACK);
    }

    public void setOnColorChangedListener(OnColorChangedListener listener) {
        this.listener = listener;
    }

    public int getColor() {
        return Color.HSVToColor(alpha, hsv);
    }

    /**
     * With callback false the colour is set and redrawn without telling the listener.
     */
    public void setColor(int color, boolean callback) {
        Color.colorToHSV(color, hsv);
        alpha = Color.alpha(color);
        invalidate();
        if (callback && listener != null)
            listener.onColorChanged(getColor());
    }

    /**
     * Without the alpha bar the colour keeps the alpha it was set with.
     */
    public void setAlphaSliderVisible(boolean visible) {
        alphaVisible = visible;
        // The measured height depends on alphaVisible, so a new layout is needed as well as a
        // redraw.
        requestLayout();
        invalidate();
    }

    /** Space left around the parts, in pixels. */
    public float getDrawingOffset() {
        return OFFSET_DP * density;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // With no width given, 260 dp is used.
        if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED)
            width = Math.round(260 * density);
        // The square gets what the width leaves after the hue bar, the spacing and both offsets.
        // For example, at density 1 a width of 260 gives a square of 208 and a height of 220, or
        // 254 with the alpha bar.
        float square = width - (HUE_BAR_DP + SPACING_DP + 2 * OFFSET_DP) * density;
        float height = square + 2 * OFFSET_DP * density;
        if (alphaVisible)
            height += (SPACING_DP + ALPHA_BAR_DP) * density;
        setMeasuredDimension(width, Math.round(height));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        float offset = getDrawingOffset();
        float hueLeft = w - offset - HUE_BAR_DP * density;
        // With the alpha bar shown, the square and the hue bar stop short of it, leaving the
        // spacing plus the bar's height.
        float bottom = alphaVisible ? h - offset - (SPACING_DP + ALPHA_BAR_DP) * density : h - offset;
        // The square ends one spacing left of the hue bar.
        svRect.set(offset, offset, hueLeft - SPACING_DP * density, bottom);
        hueRect.set(hueLeft, offset, w - offset, bottom);
        // Set even when hidden, but only drawn and touched when alphaVisible is true.
        alphaRect.set(offset, h - offset - ALPHA_BAR_DP * density, w - offset, h - offset);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int pureHue = Color.HSVToColor(new float[]{hsv[0], 1f, 1f});
        // Left to right runs white to the pure hue (saturation); the second gradient then lays
        // transparent-to-black over it top to bottom (value).
        paint.setShader(new LinearGradient(svRect.left, 0, svRect.right, 0, Color.WHITE, pureHue, Shader.TileMode.CLAMP));
        canvas.drawRect(svRect, paint);
        paint.setShader(new LinearGradient(0, svRect.top, 0, svRect.bottom, 0, Color.BLACK, Shader.TileMode.CLAMP));
        canvas.drawRect(svRect, paint);
        // The marker sits at x = s·width and y = (1 − v)·height, so full value is at the top.
        canvas.drawCircle(svRect.left + hsv[1] * svRect.width(), svRect.top + (1 - hsv[2]) * svRect.height(),
                5 * density, marker);

        // Seven stops at 0, 60 … 360 degrees; hue 360 equals hue 0, so the bar ends on the colour
        // it starts with.
        int[] hues = new int[7];
        for (int i = 0; i < hues.length; i++)
            hues[i] = Color.HSVToColor(new float[]{i * 60f, 1f, 1f});
        paint.setShader(new LinearGradient(0, hueRect.top, 0, hueRect.bottom, hues, null, Shader.TileMode.CLAMP));
        canvas.drawRect(hueRect, paint);
        float hueY = hueRect.top + hsv[0] / 360f * hueRect.height();
        canvas.drawLine(hueRect.left, hueY, hueRect.right, hueY, marker);

        if (alphaVisible) {
            int opaque = Color.HSVToColor(hsv);
            // Clearing the top byte gives the same colour fully transparent, so the bar runs from
            // alpha 0 to alpha 255.
            paint.setShader(new LinearGradient(alphaRect.left, 0, alphaRect.right, 0, opaque & 0x00FFFFFF, opaque, Shader.TileMode.CLAMP));
            canvas.drawRect(alphaRect, paint);
            float alphaX = alphaRect.left + alpha / 255f * alphaRect.width();
            canvas.drawLine(alphaX, alphaRect.top, alphaX, alphaRect.bottom, marker);
        }
        // Leaves the paint with no shader between draws.
        paint.setShader(null);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            // The part is chosen only on the down event; move and up keep it, so a drag begun in
            // the square keeps editing it even outside, with fraction clamping the value.
            case MotionEvent.ACTION_DOWN:
                if (svRect.contains(x, y))
                    touched = svRect;
                else if (hueRect.contains(x, y))
                    touched = hueRect;
                else if (alphaVisible && alphaRect.contains(x, y))
                    touched = alphaRect;
                else
                    touched = null;
                break;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                break;
            // Any other action, a cancel for example, ends the drag without changing the colour.
            default:
                touched = null;
                return true;
        }
        // Returning false for a down outside every part means the view gets no more events of that
        // gesture.
        if (touched == null)
            return false;
        if (touched == svRect) {
            hsv[1] = fraction(x, svRect.left, svRect.width());
            hsv[2] = 1 - fraction(y, svRect.top, svRect.height());
        } else if (touched == hueRect) {
            // A fraction of 0.5 gives hue 180; at the very bottom the value is capped at 359.9
            // rather than 360.
            hsv[0] = Math.min(fraction(y, hueRect.top, hueRect.height()) * 360f, 359.9f);
        } else {
            // For example, a fraction of 0.5 gives 127.5, which rounds to alpha 128.
            alpha = Math.round(fraction(x, alphaRect.left, alphaRect.width()) * 255);
        }
        invalidate();
        if (listener != null)
            listener.onColorChanged(getColor());
        return true;
    }

    /** Where pos lies between start and start + length, kept within 0..1. */
    private static float fraction(float pos, float start, float length) {
        // For example, pos 150, start 100 and length 200 give 0.25; pos 50 clamps to 0.
        return Math.max(0f, Math.min(1f, (pos - start) / length));
    }
}
