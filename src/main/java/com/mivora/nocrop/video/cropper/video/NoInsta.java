/*
 * Adapts VideoNo for the square crop screen. It wraps a two-int range listener into VideoNo's own
 * listener, forwards playback positions to its marker, and sets the package-visible maxSpan that
 * VideoNo's drag handling reads.
 */
package com.mivora.nocrop.video.cropper.video;

import android.content.Context;
import android.util.AttributeSet;

/** The square crop's range bar: VideoNo's range, with a longest span for drags. */
public class NoInsta extends VideoNo {

    public interface OnRangeChangeListener {
        void onRangeChanged(int left, int right);
    }

    public NoInsta(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * VideoNo holds one listener, so this replaces any set before.
     */
    public void setSeekBarChangeListener(final OnRangeChangeListener listener) {
        setSeekBarChangeListener(new SeekBarChangeListener() {
            @Override
            public void onSeekBarValueChanged(int minValue, int maxValue) {
                listener.onRangeChanged(minValue, maxValue);
            }
        });
    }

    public void setCurrentPosition(int position) {
        showPlaybackPosition(position);
    }

    /** The longest span, in ms, that a drag may give the thumbs. */
    public void setDuration(int duration) {
        // Only touch drags are held to this span; setLeftProgress and setRightProgress never read
        // maxSpan.
        maxSpan = duration;
    }
}
