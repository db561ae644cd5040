/*
 * Robolectric tests of VideoNo's range logic through NoInsta, on a bar laid out 320 px wide with
 * max 20000 and the right thumb at the end. The listener records selectedThumb with each range, so
 * setter calls (0) are told apart from drags of the left (1) or right (2) thumb. The tests cover
 * gap clamping, bar bounds, the maxSpan drag limit and blocked touches.
 */
package com.mivora.nocrop.video.cropper.video;

import com.mivora.nocrop.video.cropper.Fixtures;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

/** The range bars on a 320 px bar of 0..20 s: x = 16 + 288 * ms / 20000. */
@RunWith(RobolectricTestRunner.class)
public class RangeBarTest {

    NoInsta bar;
    final List<String> changes = new ArrayList<String>();

    @Before
    public void setUp() {
        bar = new NoInsta(RuntimeEnvironment.getApplication(), null);
        // Layout gives the 320 px width that xOf and valueAt read.
        bar.layout(0, 0, 320, 40);
        bar.setMaxValue(20000);
        // Set after the max, since under the default max of 100 this would clamp to 100.
        bar.setRightProgress(20000);
        // Added after setup, so those two setter calls aren't recorded.
        bar.setSeekBarChangeListener(new VideoNo.SeekBarChangeListener() {
            @Override
            public void onSeekBarValueChanged(int minValue, int maxValue) {
                changes.add(bar.getSelectedThumb() + ":" + minValue + "-" + maxValue);
            }
        });
    }

    @Test
    public void listenerFollowsSettersAndDragsOfEitherThumb() {
        bar.setLeftProgress(5000);
        Fixtures.drag(bar, 16 + 288 * 5000 / 20000f, 10, 16 + 288 * 10000 / 20000f, 10);
        // x 304 is the track's right end, 20000, nearer the right thumb, which moves to 15000.
        Fixtures.drag(bar, 304, 10, 16 + 288 * 15000 / 20000f, 10);
        assertEquals("[0:5000-20000, 1:10000-20000, 2:10000-15000]", changes.toString());
        assertEquals(0, bar.getSelectedThumb());
    }

    @Test
    public void thumbsKeepTheLeastGapAndStayOnTheBar() {
        bar.setProgressMinDiff(2000);
        // Capped at maxValue, so the range stays 0 to 20000.
        bar.setRightProgress(25000);
        // The left thumb dragged to the far end, 20000, stops 2000 below the right one.
        Fixtures.drag(bar, 16, 10, 320, 10);
        assertEquals(18000, bar.getLeftProgress());
        assertEquals(20000, bar.getRightProgress());
        bar.setRightProgress(0);
        assertEquals(20000, bar.getRightProgress());
    }

    @Test
    public void dragsOfTheSquareCropKeepToItsSpanAndNotWhileBlocked() {
        bar.setDuration(15000);
        // Left at 2000 would span 18000 > 15000, so it stops at 20000 − 15000 = 5000.
        Fixtures.drag(bar, 16, 10, 16 + 288 * 2000 / 20000f, 10);
        assertEquals(5000, bar.getLeftProgress());
        // Dragging back to 0 would span 20000, so the left thumb holds at 5000.
        Fixtures.drag(bar, 16 + 288 * 5000 / 20000f, 10, 16, 10);
        assertEquals(5000, bar.getLeftProgress());

        bar.setSliceBlocked(true);
        // While blocked, a drag of the right thumb toward 13000 leaves it at 20000.
        Fixtures.drag(bar, 304, 10, 200, 10);
        assertEquals(20000, bar.getRightProgress());
    }
}
