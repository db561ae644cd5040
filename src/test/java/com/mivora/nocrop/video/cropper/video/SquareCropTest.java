/*
 * Robolectric tests of NoInstaActivity, the screen that trims a video and crops it square. Each
 * test opens the screen through Fixtures on a video file, then checks one of these: the trim bar,
 * playback, the crop view's size, or what the create button leaves on disk. setUp calls
 * Fixtures.device() before every test, so each test starts on the same simulated device.
 */
package com.mivora.nocrop.video.cropper.video;

import android.os.Environment;

import com.mivora.nocrop.video.cropper.Fixtures;
import com.mivora.nocrop.video.cropper.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SquareCropTest {

    @Before
    public void setUp() {
        Fixtures.device();
    }

    @Test
    public void shortClipIsCroppedSquareWholeAndLoopsMeanwhile() throws Exception {
        NoInstaActivity screen = Fixtures.open(NoInstaActivity.class, Fixtures.video("/DCIM/clip.mp4", 0, 3));
        // A 3-second clip fits whole in the trim range, so the thumbs sit at 0 and 3000 ms.
        assertEquals(0, screen.seekBar.getLeftProgress());
        assertEquals(3000, screen.seekBar.getRightProgress());
        assertTrue(screen.videoView.isPlaying());

        screen.findViewById(R.id.btn_createvideo).performClick();
        // The output is probed right after the click, so the test expects the crop to be finished
        // when performClick returns. By the checks below, output holds the width, the height and
        // the duration in ms.
        int[] output = Fixtures.probe(new File(screen.outputPath));
        // The result keeps the clip's file name and lands under Fixtures.FOLDER in external
        // storage.
        assertEquals(Environment.getExternalStorageDirectory() + Fixtures.FOLDER + "/clip.mp4", screen.outputPath);
        assertEquals(240, output[0]);
        assertEquals(240, output[1]);
        assertTrue(output[2] + " ms", Math.abs(output[2] - 3000) <= 100);
    }

    @Test
    public void longClipStartsWithAboutFifteenSecondsAndDragsKeepToThem() throws Exception {
        NoInstaActivity screen = Fixtures.open(NoInstaActivity.class, Fixtures.video("/DCIM/long.mp4", 0, 20));
        assertEquals(16000, screen.seekBar.getRightProgress());
        // The right thumb dragged to the bar's end.
        Fixtures.drag(screen.seekBar, 16 + 288 * 16 / 20f, 10, 320, 10);
        // The drag starts at 16 + 288 × 16 / 20 = 246.4, the same share of 288 as 16000 ms is of
        // 20000. It ends at 320, yet the right thumb stops at 15000 ms rather than the clip's end.
        assertEquals(15000, screen.seekBar.getRightProgress());
        assertEquals("00:15", ((android.widget.TextView) screen.findViewById(R.id.right_pointer)).getText().toString());
    }

    @Test
    public void rotatedVideoSmallerThanTheScreenIsShownUpright() throws Exception {
        RuntimeEnvironment.setQualifiers("w480dp-h800dp");
        NoInstaActivity screen = Fixtures.open(NoInstaActivity.class, Fixtures.video("/DCIM/turned.mp4", 90, 3));
        // On a 480dp-wide screen, the rotated video's view is 360 wide and 480 tall: upright, and
        // not widened to the screen.
        assertEquals(360, screen.cropView.getWidth());
        assertEquals(480, screen.cropView.getHeight());
    }

    @Test
    public void failedCropKeepsTheVideoAndOpensNoPlayer() throws Exception {
        File video = Fixtures.windowsVideo("/DCIM/clip.wmv");
        NoInstaActivity screen = Fixtures.open(NoInstaActivity.class, video);
        screen.findViewById(R.id.btn_createvideo).performClick();
        assertTrue(video.exists());
        assertFalse(new File(screen.outputPath).exists());
        // Posted work runs first, so an activity that the failed crop starts late would still be
        // caught below.
        Fixtures.idle();
        assertNull(shadowOf(screen).getNextStartedActivity());
    }
}
