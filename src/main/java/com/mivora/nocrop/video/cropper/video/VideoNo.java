/*
 * Keeps a left/right range in ms, clamped to 0..maxValue with a least gap, maps it to pixels
 * inside thumb-wide margins, and redraws on every change. Touch down picks the nearer thumb, move
 * drags it (bounded by maxSpan), and any other action clears the choice. Every setter call reports
 * the range to the single listener. setMaxValue doesn't re-clamp the thumbs, so the max must be
 * set before the right progress.
 */
package com.mivora.nocrop.video.cropper.video;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A range bar over 0..maxValue ms with a left and a right thumb that the user drags, and a marker
 * for the playback position.
 */
public class VideoNo extends View {

    public interface SeekBarChangeListener {
        void onSeekBarValueChanged(int minValue, int maxValue);
    }

    private static final float THUMB_WIDTH = 16;

    private int maxValue = 100;
    private int leftProgress = 0;
    /**
     * Matches the default maxValue of 100, so the range starts full.
     */
    private int rightProgress = 100;
    private int progressMinDiff = 0;
    private int selectedThumb = 0;
    /**
     * -1 means no marker is drawn.
     */
    private int playbackPosition = -1;
    private boolean sliceBlocked;
    // The longest span that a drag may give the thumbs.
    int maxSpan = Integer.MAX_VALUE;
    private SeekBarChangeListener listener;
    private final Paint paint = new Paint();

    public VideoNo(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSeekBarChangeListener(SeekBarChangeListener listener) {
        this.listener = listener;
    }

    public void setMaxValue(int maxValue) {
        this.maxValue = maxValue;
        invalidate();
    }

    public void setProgressMinDiff(int progressMinDiff) {
        this.progressMinDiff = progressMinDiff;
    }

    public void setLeftProgress(int progress) {
        // The left thumb stays at least progressMinDiff below the right one and never below 0:
        // with gap 2000, right 20000 and 19000 asked, it becomes 18000.
        leftProgress = Math.max(0, Math.min(progress, rightProgress - progressMinDiff));
        onRangeChanged();
    }

    public void setRightProgress(int progress) {
        // Mirror of the left rule: with left 18000, gap 2000 and 0 asked, max gives 20000, which
        // is then capped at maxValue.
        rightProgress = Math.min(maxValue, Math.max(progress, leftProgress + progressMinDiff));
        onRangeChanged();
    }

    public int getLeftProgress() {
        return leftProgress;
    }

    public int getRightProgress() {
        return rightProgress;
    }

    /** 1 while the left thumb is dragged, 2 while the right one is, else 0. */
    public int getSelectedThumb() {
        return selectedThumb;
    }

    public void showPlaybackPosition(int position) {
        playbackPosition = position;
        invalidate();
    }

    public void hidePlaybackPosition() {
        playbackPosition = -1;
        invalidate();
    }

    public void setSliceBlocked(boolean sliceBlocked) {
        this.sliceBlocked = sliceBlocked;
    }

    /**
     * Runs even when the value didn't change, and while a touch's selectedThumb is still set, so a
     * listener can tell a drag (1 or 2) from a setter call (0).
     */
    private void onRangeChanged() {
        invalidate();
        if (listener != null) {
            listener.onSeekBarValueChanged(leftProgress, rightProgress);
        }
    }

    private float xOf(int value) {
        // Maps 0..maxValue onto THUMB_WIDTH..width−THUMB_WIDTH. On a 320 px view with max 20000,
        // 5000 gives 16 + 288 × 0.25 = 88.
        return THUMB_WIDTH + (getWidth() - 2 * THUMB_WIDTH) * value / (float) maxValue;
    }

    private int valueAt(float x) {
        float fraction = (x - THUMB_WIDTH) / (getWidth() - 2 * THUMB_WIDTH);
        // Inverse of xOf, with x outside the track clamped to its ends: x 0 gives 0, and x 320 on
        // a 320 px view gives maxValue.
        return Math.round(maxValue * Math.max(0, Math.min(1, fraction)));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (sliceBlocked) {
            // Returning false lets the touch go to other views while blocked.
            return false;
        }
        int value = valueAt(event.getX());
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Ties go to the left thumb: with thumbs at 10000 and 20000, a touch at 15000
                // picks the left one.
                selectedThumb = Math.abs(value - leftProgress) <= Math.abs(value - rightProgress) ? 1 : 2;
                break;
            case MotionEvent.ACTION_MOVE:
                if (selectedThumb == 1) {
                    // A span longer than maxSpan stops the left thumb maxSpan short of the right
                    // one: right 20000, maxSpan 15000 and a touch at 2000 give 5000. The setter
                    // then applies the gap and bounds.
                    setLeftProgress(rightProgress - value > maxSpan ? rightProgress - maxSpan : value);
                } else if (selectedThumb == 2) {
                    setRightProgress(value - leftProgress > maxSpan ? leftProgress + maxSpan : value);
                }
                break;
            default:
                // Up, cancel and any other action end the drag, so later setter calls report thumb
                // 0.
                selectedThumb = 0;
        }
        // Claiming the down event is what makes the move and up events of the same gesture arrive.
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float middle = getHeight() / 2f;
        float left = xOf(leftProgress), right = xOf(rightProgress);

        paint.setColor(Color.GRAY);
        canvas.drawRect(THUMB_WIDTH, middle - 2, getWidth() - THUMB_WIDTH, middle + 2, paint);
        paint.setColor(Color.rgb(0x1E, 0x88, 0xE5));
        canvas.drawRect(left, middle - 4, right, middle + 4, paint);
        // The thumbs sit outside the range, the left one to the left of its x and the right one to
        // the right, which is why the track keeps a THUMB_WIDTH margin at each end.
        canvas.drawRect(left - THUMB_WIDTH, 0, left, getHeight(), paint);
        canvas.drawRect(right, 0, right + THUMB_WIDTH, getHeight(), paint);
        if (playbackPosition >= 0) {
            float position = xOf(playbackPosition);
            paint.setColor(Color.WHITE);
            canvas.drawRect(position - 1, 0, position + 1, getHeight(), paint);
        }
    }
}
