/*
 * Robolectric tests of the NoCropper main screen's buttons. A pick or record button starts an
 * intent, and VideoApps.handBack answers it with a test clip and returns that intent for checking.
 * The test then checks which crop screen starts next and that it gets the clip's path as
 * videofilename. Also covered: cancelled or unresolvable results start nothing, and the rate
 * button opens a store link and raises no error when no app takes it.
 */
package com.mivora.nocrop.video.cropper;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import com.mivora.nocrop.video.cropper.video.NoInstaActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import device.VideoApps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    NoCropper main;
    File video;

    @Before
    public void setUp() throws Exception {
        Fixtures.device();
        video = Fixtures.video("/DCIM/clip.mp4", 0, 3);
        main = Fixtures.start(NoCropper.class, new Intent());
    }

    /** The screen that the main screen opens next, with the video path it is given. */
    private void assertOpens(Class<? extends Activity> screen) {
        // getNextStartedActivity removes the intent it returns, so a second call sees only later
        // starts.
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        assertEquals(video.getPath(), next.getStringExtra("videofilename"));
        // The interstitial never loads, so nothing else is shown.
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void galleryPickOpensTheFreeCrop() {
        main.btnGallery.performClick();
        Intent pick = VideoApps.handBack(main, video);
        // The gallery asks for any video type.
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals("video/*", pick.getType());
        assertOpens(NoCropVideo.class);
    }

    @Test
    public void recordedVideoOpensTheFreeCrop() {
        main.btnCamera.performClick();
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, VideoApps.handBack(main, video).getAction());
        assertOpens(NoCropVideo.class);
    }

    @Test
    public void instaPickOpensTheSquareCrop() {
        main.btn_insta.performClick();
        assertEquals(Intent.ACTION_PICK, VideoApps.handBack(main, video).getAction());
        assertOpens(NoInstaActivity.class);
    }

    @Test
    public void cancelledPickOpensNothing() {
        main.btnGallery.performClick();
        // Passing the started intent pairs the result with that request.
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void pickedOrRecordedVideoWithNoFileOpensNothing() {
        // A picked video that the media store no longer holds.
        main.btnGallery.performClick();
        // The URI has the media store's form but an id it holds no row for.
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, 999)));
        assertNull(shadowOf(main).getNextStartedActivity());
        // A camera app that hands back a file URI, which no content provider answers.
        main.btnCamera.performClick();
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(video)));
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void rateOpensTheStoreAndNoStoreIsNoError() {
        main.btn_videocutter.performClick();
        Intent rate = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        // The store link names the app's own package.
        assertEquals(Uri.parse("market://details?id=com.mivora.nocrop.video.cropper"), rate.getData());

        // With activity checking on, starting an intent no activity resolves throws
        // ActivityNotFoundException. The second click must absorb that and start nothing.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        main.btn_videocutter.performClick();
        assertNull(shadowOf(main).getNextStartedActivity());
    }
}
