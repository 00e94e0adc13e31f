/*
 * Draws a frame over the padded content area, dims everything outside it, and lets the user drag
 * the frame along one axis. The frame is fitted to the aspect ratio and centred once layout knows
 * the size; an aspect set before layout is kept and applied in onLayout. setRectInfo supplies the
 * axis and the min..max range for dragging, and getPos reports the frame's current left or top
 * edge.
 */
package rgv.project.bible.imageframe;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Region;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import rgv.project.bible.R;

public class DrawFrameRectView extends View {
  private final RectF cropViewRect = new RectF();
  private int mWidth = 0, mHeight = 0;
  private Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
  private float frameAspect = 1.0f;
  private boolean shouldSetupFrameRect = true;
  /**
   * min and max bound the dragged edge and pos holds its value; dX/dY and cX/cY store the finger
   * and the frame edge at touch-down; fW and fH keep the frame size fixed while dragging.
   */
  private int min, max, pos, moveorientation, dX, dY, cX, cY, fH, fW;

  public static int MOVEORIENTATION_VERTICAL = 0;
  public static int MOVEORIENTATION_HORIZONTAL = 1;


  public DrawFrameRectView(Context context) {
    this(context, null);
  }

  public DrawFrameRectView(Context context, AttributeSet attrs) {
    super(context, attrs);
    init();
  }

  protected void init() {
    framePaint.setStrokeWidth(getContext().getResources().getDimensionPixelSize(R.dimen.frame_stoke_width));
    framePaint.setColor(getContext().getResources().getColor(R.color.partdialogitemcolor));
    framePaint.setStyle(Paint.Style.STROKE);
  }

  @Override
  protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
    super.onLayout(changed, left, top, right, bottom);

    // Content size is the view size minus all four paddings, recomputed only when the bounds
    // change.
    if (changed) {
      final int paddingLeft = getPaddingLeft();
      final int paddingTop = getPaddingTop();
      final int paddingRight = getPaddingRight();
      final int paddingBottom = getPaddingBottom();

      final int width = getWidth() - paddingRight;
      final int height = getHeight() - paddingBottom;

      mWidth = width - paddingLeft;
      mHeight = height - paddingTop;

      if (shouldSetupFrameRect) {
        shouldSetupFrameRect = false;
        setFrameAspect(frameAspect);
      }
    }
  }
  
  public void setFrameAspect(float aspect) {
    frameAspect = aspect;
    // Before the first layout mWidth is 0, so the frame cannot be fitted yet; the flag makes
    // onLayout call back here.
    if (mWidth > 0) {
      setupFrameRect();
    } else {
      shouldSetupFrameRect = true;
    }
  }
  
  public void setupFrameRect() {
    // Fits the largest frame of this aspect: a 1000x600 area with aspect 1.0 gives fitHeight 1000
    // > 600, so the frame is 600 wide with 200 on each side; aspect 2.0 gives 1000x500 with 50
    // above and below.
    int fitHeight = (int) (mWidth / frameAspect);
    if (fitHeight > mHeight) {
      int fitWidth = (int) (mHeight * frameAspect);
      int halfDifference = (mWidth - fitWidth) / 2;
      setupFrameRect(getPaddingLeft() + halfDifference, getPaddingTop(), getPaddingLeft() + fitWidth + halfDifference, getPaddingTop() + mHeight);

    } else {
      int halfDifference = (mHeight - fitHeight) / 2;
      setupFrameRect(getPaddingLeft(), getPaddingTop() + halfDifference, getPaddingLeft() + mWidth, getPaddingTop() + fitHeight + halfDifference);
              
    }
  }
  
  public void setupFrameRect(int left, int top, int right, int bottom) {
    cropViewRect.set(left, top, right, bottom);
    fH = bottom - top;
    fW = right - left;
    postInvalidate();
  }

  public void setRectInfo(int min, int max, int pos, int moveorientation) {
    this.min = min;
    this.max = max;
    this.pos = pos;
    this.moveorientation = moveorientation;
  }

  protected void drawDimmedLayer(Canvas canvas) {
    canvas.save();
    // The difference clip leaves the frame itself undimmed; save and restore keep the clip from
    // reaching later drawing.
    canvas.clipRect(cropViewRect, Region.Op.DIFFERENCE);
    canvas.drawColor(0x75000000);
    canvas.drawRect(cropViewRect, framePaint);
    canvas.restore();
  }

  public int getPos(){
    return pos;
  }
  public int getMin(){
    return min;
  }
  public int getMax(){
    return max;
  }
  public int getMoveOrientation(){
    return moveorientation;
  }
  
  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    drawDimmedLayer(canvas);
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    int Action = event.getAction();
    // Raw screen coordinates are used, so only the finger's travel matters and not where the view
    // sits.
    int X = (int) event.getRawX();
    int Y = (int) event.getRawY();

    switch (Action) {
      case MotionEvent.ACTION_DOWN:
        dX = X;
        dY = Y;
        cX = (int)cropViewRect.left;
        cY = (int)cropViewRect.top;
        break;

      case MotionEvent.ACTION_MOVE:
        // Any other orientation value drags vertically. The new edge is the touch-down edge plus
        // finger travel, clamped: cX 100 and a drag from 300 to 350 give 150, cut to 120 if max is
        // 120.
        if(moveorientation == MOVEORIENTATION_HORIZONTAL){
          int nx = cX + X-dX;
          if(nx < min) nx=min;
          if(nx > max) nx=max;
          int nX = nx + fW;
          if(nx != (int)cropViewRect.left) {
            cropViewRect.set(nx, cropViewRect.top, nX, cropViewRect.bottom);
            pos=nx;
            postInvalidate();
          }
        }else {
          int ny = cY + Y-dY;
          if(ny < min) ny=min;
          if(ny > max) ny=max;
          int nY = ny + fH;
          if(ny != (int)cropViewRect.top) {
            cropViewRect.set(cropViewRect.left, ny, cropViewRect.right,  nY);
            pos=ny;
            postInvalidate();
          }
        }
        break;
    }
    // Returning true keeps the view receiving the move events that follow ACTION_DOWN.
    return true;
  }
}
