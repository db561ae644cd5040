/*
 * Robolectric tests of the NoCropVideo free crop screen on clips made by ffmpeg. They check the
 * layout sized from the video and its rotation, the preview, and playback stopping at the range
 * end. They also check the cropper's Edge coordinates set by the aspect buttons, the square crop
 * button sending the user away, and the files written to the app folder, read back with ffprobe
 * and a one-pixel grab. Fixtures.device() runs crop tasks inline, so the output exists when
 * performClick returns.
 */
package com.mivora.nocrop.video.cropper;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.edmodo.cropper.cropwindow.edge.Edge;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
// The preview thumbnail is decoded from an image, which needs Robolectric's native graphics.
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FreeCropTest {

    File folder;

    @Before
    public void setUp() {
        folder = Fixtures.device();
    }

    /**
     * Lossy encoding and 15 fps frames of about 67 ms keep sizes, durations and pixel positions
     * from being exact, hence a tolerance per value.
     */
    private static void assertNear(int[] expected, int[] actual, int tolerance) {
        for (int i = 0; i < expected.length; i++) {
            assertTrue(expected[i] + " ~ " + actual[i], Math.abs(expected[i] - actual[i]) <= tolerance);
        }
    }

    @Test
    public void screenFitsTheVideoShowsItsPreviewAndPlaysInsideTheRange() throws Exception {
        NoCropVideo screen = Fixtures.open(NoCropVideo.class, Fixtures.video("/DCIM/clip.mp4", 0, 3));
        // On Robolectric's default 320 dp wide mdpi screen, the 320x240 clip is shown at its own
        // size.
        assertEquals(320, screen.cropView.getWidth());
        assertEquals(240, screen.cropView.getHeight());
        assertNotNull(screen.thumbnailView.getDrawable());
        // The right pointer shows the clip's 3 s end as mm:ss.
        assertEquals("00:03", ((TextView) screen.findViewById(R.id.right_pointer)).getText().toString());

        screen.playButton.performClick();
        Fixtures.idle();
        assertTrue(screen.videoView.isPlaying());
        assertEquals(View.GONE, screen.thumbnailView.getVisibility());
        screen.videoView.seekTo(3000);
        // idleFor moves the looper clock 50 ms, so work delayed that long after the seek to the
        // range end also runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        assertFalse(screen.videoView.isPlaying());
        assertEquals(View.VISIBLE, screen.thumbnailView.getVisibility());
    }

    @Test
    public void aspectButtonsSetTheLargestCentredRectangle() throws Exception {
        NoCropVideo screen = Fixtures.open(NoCropVideo.class, Fixtures.video("/DCIM/clip.mp4", 0, 3));
        screen.findViewById(R.id.imgbtn_eight).performClick();
        // The largest rectangle of height 320 × 9 / 16 = 180 across the full width, centred: (240
        // − 180) / 2 = 30 and 30 + 180 = 210.
        assertArrayEquals(new float[]{0, 30, 320, 210}, crop(), 0.5f);
        screen.findViewById(R.id.imgbtn_port).performClick();
        // At full height 240 the width is 120, centred at (320 − 120) / 2 = 100.
        assertArrayEquals(new float[]{100, 0, 220, 240}, crop(), 0.5f);
        // Free: the cropper's window leaves a tenth of the view on each side.
        screen.findViewById(R.id.imbtn_o).performClick();
        // 320 / 10 = 32 and 240 / 10 = 24 from each side.
        assertArrayEquals(new float[]{32, 24, 288, 216}, crop(), 0.5f);
    }

    private static float[] crop() {
        return new float[]{Edge.LEFT.getCoordinate(), Edge.TOP.getCoordinate(), Edge.RIGHT.getCoordinate(), Edge.BOTTOM.getCoordinate()};
    }

    @Test
    public void instaButtonPointsToTheSquareCrop() throws Exception {
        NoCropVideo screen = Fixtures.open(NoCropVideo.class, Fixtures.video("/DCIM/clip.mp4", 0, 3));
        screen.findViewById(R.id.imgbtn_insta).performClick();
        // The toast text is matched exactly, trailing space included.
        assertEquals("Use Insta Crop ! ", ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void cropOfAnUnrotatedVideoIsTheChosenPartAndSpanUnderAFreeName() throws Exception {
        // A one-byte file takes the name clip.mp4, so the crop of clip.mov must go to clip_1.mp4.
        Files.write(new File(folder, "clip.mp4").toPath(), new byte[]{1});
        NoCropVideo screen = Fixtures.open(NoCropVideo.class, Fixtures.video("/DCIM/clip.mov", 0, 3));
        screen.findViewById(R.id.imgbtn_eight).performClick();
        // The left thumb to 1 s: the bar's 320 px hold 16 px thumbs either side.
        Fixtures.drag(screen.seekBar, 16, 10, 112, 10);
        // (112 − 16) / 288 of 3000 ms is 1000 ms.
        assertEquals("00:01", ((TextView) screen.findViewById(R.id.left_pointer)).getText().toString());

        screen.findViewById(R.id.btn_createvideo).performClick();
        File output = new File(folder, "clip_1.mp4");
        assertEquals(output.getPath(), screen.outputPath);
        // The 320x180 crop spans from 1000 ms to the 3000 ms end, which is 2000 ms.
        assertNear(new int[]{320, 180, 2000}, Fixtures.probe(output), 100);
        assertNear(new int[]{0, 30}, Fixtures.sourceOrigin(output), 4);
    }

    @Test
    public void cropOfARotatedVideoTurnsOntoItsStoredFrame() throws Exception {
        NoCropVideo screen = Fixtures.open(NoCropVideo.class, Fixtures.video("/DCIM/turned.mp4", 90, 3));
        // Turned 90, the stored 320x240 frame is shown 240 wide and 320 tall.
        assertEquals(240, screen.cropView.getWidth());
        assertEquals(320, screen.cropView.getHeight());
        // 8:16 gives 160x320 shown at x 40; moved 20 px left it spans x 20 to 180 of the 240 shown.
        screen.findViewById(R.id.imgbtn_port).performClick();
        Fixtures.drag(screen.cropView, 120, 160, 100, 160);

        screen.findViewById(R.id.btn_createvideo).performClick();
        // No file of that name is in the folder, so the input's name is kept.
        File output = new File(folder, "turned.mp4");
        // Shown x 20..180 of 240 is stored y 240-180 = 60 up to 220; shown y 0..320 is stored x.
        assertNear(new int[]{320, 160, 3000}, Fixtures.probe(output), 100);
        assertNear(new int[]{0, 60}, Fixtures.sourceOrigin(output), 4);
    }

    @Test
    public void rotatedVideoSmallerThanTheScreenIsShownUpright() throws Exception {
        RuntimeEnvironment.setQualifiers("w480dp-h800dp");
        NoCropVideo screen = Fixtures.open(NoCropVideo.class, Fixtures.video("/DCIM/turned.mp4", 90, 3));
        // At 1.5 times, the upright 240x320 becomes 360x480.
        assertEquals(360, screen.cropView.getWidth());
        assertEquals(480, screen.cropView.getHeight());
    }

    @Test
    public void failedCropKeepsTheVideoAndOpensNoPlayer() throws Exception {
        File video = Fixtures.windowsVideo("/DCIM/clip.wmv");
        NoCropVideo screen = Fixtures.open(NoCropVideo.class, video);
        // wmav2 sound can't be copied into mp4 as it is, so the crop fails.
        screen.findViewById(R.id.btn_createvideo).performClick();
        assertTrue(video.exists());
        // outputPath is set even though the crop failed, so the check is on the file.
        assertFalse(new File(screen.outputPath).exists());
        // Draining the looper lets any queued completion run before the test checks that nothing
        // was started.
        Fixtures.idle();
        assertNull(shadowOf(screen).getNextStartedActivity());
    }
}
