// Stand-in for the crop view of the cropper library that the app was built with: the library served
// on Maven Central lacks the static crop edges that the app reads, so this small image view draws
// and moves a crop rectangle itself, with only the members the app calls.
package com.edmodo.cropper;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

public class CropImageView extends ImageView {

    // The crop rectangle's edges in the view's pixels: left, top, right and bottom.
    public static float a_3, b_4, d, c_3;

    private static final int LEFT = 1, TOP = 2, RIGHT = 4, BOTTOM = 8, MOVE = 16;
    // Half the smallest side, so that a touch is never near two opposite edges at once.
    private static final float TOUCH = 20, MIN_SIZE = 2 * TOUCH;

    private final Paint paint = new Paint();
    private boolean fixedAspectRatio;
    private int aspectRatioX = 1, aspectRatioY = 1;
    private int handle;
    private float lastX, lastY;

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(3);
        paint.setColor(Color.WHITE);
    }

    public void setFixedAspectRatio(boolean fixedAspectRatio) {
        this.fixedAspectRatio = fixedAspectRatio;
        reset();
    }

    public void setAspectRatio(int aspectRatioX, int aspectRatioY) {
        this.aspectRatioX = aspectRatioX;
        this.aspectRatioY = aspectRatioY;
        reset();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        reset();
    }

    /** The largest centred rectangle of the ratio set, or the whole view when the ratio is free. */
    private void reset() {
        float w = getWidth(), h = getHeight();
        if (w == 0 || h == 0) {
            return;
        }
        float width = w, height = h;
        if (fixedAspectRatio) {
            if (w * aspectRatioY > h * aspectRatioX) {
                width = h * aspectRatioX / aspectRatioY;
            } else {
                height = w * aspectRatioY / aspectRatioX;
            }
        }
        a_3 = (w - width) / 2;
        b_4 = (h - height) / 2;
        d = a_3 + width;
        c_3 = b_4 + height;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawRect(a_3, b_4, d, c_3, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX(), y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                handle = handleAt(x, y);
                break;
            case MotionEvent.ACTION_MOVE:
                if (handle == MOVE) {
                    move(x - lastX, y - lastY);
                } else if (handle != 0) {
                    resize(x, y);
                }
                invalidate();
                break;
            default:
                handle = 0;
        }
        lastX = x;
        lastY = y;
        return true;
    }

    private int handleAt(float x, float y) {
        boolean acrossX = x > a_3 - TOUCH && x < d + TOUCH, acrossY = y > b_4 - TOUCH && y < c_3 + TOUCH;
        int near = 0;
        if (acrossY && Math.abs(x - a_3) < TOUCH) near |= LEFT;
        if (acrossY && Math.abs(x - d) < TOUCH) near |= RIGHT;
        if (acrossX && Math.abs(y - b_4) < TOUCH) near |= TOP;
        if (acrossX && Math.abs(y - c_3) < TOUCH) near |= BOTTOM;
        if (near == 0 && x > a_3 && x < d && y > b_4 && y < c_3) near = MOVE;
        return near;
    }

    private void move(float dx, float dy) {
        dx = Math.max(-a_3, Math.min(dx, getWidth() - d));
        dy = Math.max(-b_4, Math.min(dy, getHeight() - c_3));
        a_3 += dx;
        d += dx;
        b_4 += dy;
        c_3 += dy;
    }

    /** Moves the held edges to the touch; the opposite edges stay, or the centre where none is held. */
    private void resize(float x, float y) {
        float w = getWidth(), h = getHeight();
        float centreX = (a_3 + d) / 2, centreY = (b_4 + c_3) / 2;
        float width = (handle & LEFT) != 0 ? d - x : (handle & RIGHT) != 0 ? x - a_3 : d - a_3;
        float height = (handle & TOP) != 0 ? c_3 - y : (handle & BOTTOM) != 0 ? y - b_4 : c_3 - b_4;
        float maxWidth = (handle & LEFT) != 0 ? d : (handle & RIGHT) != 0 ? w - a_3 : 2 * Math.min(centreX, w - centreX);
        float maxHeight = (handle & TOP) != 0 ? c_3 : (handle & BOTTOM) != 0 ? h - b_4 : 2 * Math.min(centreY, h - centreY);
        if (fixedAspectRatio) {
            float ratio = (float) aspectRatioX / aspectRatioY;
            if ((handle & (LEFT | RIGHT)) == 0) {
                width = height * ratio;
            }
            width = Math.max(MIN_SIZE, Math.min(width, Math.min(maxWidth, maxHeight * ratio)));
            height = width / ratio;
        } else {
            width = Math.max(MIN_SIZE, Math.min(width, maxWidth));
            height = Math.max(MIN_SIZE, Math.min(height, maxHeight));
        }
        a_3 = (handle & LEFT) != 0 ? d - width : (handle & RIGHT) != 0 ? a_3 : centreX - width / 2;
        b_4 = (handle & TOP) != 0 ? c_3 - height : (handle & BOTTOM) != 0 ? b_4 : centreY - height / 2;
        d = a_3 + width;
        c_3 = b_4 + height;
    }
}
