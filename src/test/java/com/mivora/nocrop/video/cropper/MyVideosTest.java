/*
 * Robolectric tests of the SVideo list of saved crops and the MyVideoView player. Clips are made
 * in the app folder and outside it, then the test checks which files the list shows and in what
 * order. A row click must start the player with that row's path. Deleting from the player removes
 * the file, and when the player was opened from the list it also removes the entry from
 * AppState.videoList and the adapter.
 */
package com.mivora.nocrop.video.cropper;

import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import com.google.android.gms.ads.AdView;
import com.mivora.nocrop.video.cropper.video.MyVideoView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import device.MediaFramework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MyVideosTest {

    @Before
    public void setUp() {
        Fixtures.device();
    }

    private MyVideoView play(Intent intent) throws Exception {
        MyVideoView player = Fixtures.start(MyVideoView.class, intent);
        VideoView video = (VideoView) player.findViewById(R.id.videoview);
        // The player starts only from its prepared callback, so preparing the view is what makes
        // it play.
        MediaFramework.prepare(video);
        assertTrue(video.isPlaying());
        return player;
    }

    @Test
    public void listShowsOnlyTheCropsNewestFirstAndPlaysAndDeletesOne() throws Exception {
        File older = Fixtures.video(Fixtures.FOLDER + "/older.mp4", 0, 1);
        // Ten seconds back, so the order doesn't rest on how fast the two files were written.
        older.setLastModified(older.lastModified() - 10000);
        File newer = Fixtures.video(Fixtures.FOLDER + "/newer.mp4", 0, 1);
        // A clip outside the folder must not be listed.
        Fixtures.video("/DCIM/elsewhere.mp4", 0, 1);

        SVideo list = Fixtures.start(SVideo.class, new Intent());
        assertTrue(list.findViewById(R.id.adView) instanceof AdView);
        assertEquals(2, list.listView.getCount());
        assertEquals("newer.mp4", ((TextView) list.listView.getChildAt(0).findViewById(R.id.tvVideoTitle)).getText());
        assertEquals("older.mp4", ((TextView) list.listView.getChildAt(1).findViewById(R.id.tvVideoTitle)).getText());
        assertNotNull(((ImageView) list.listView.getChildAt(0).findViewById(R.id.ivVideoThumb)).getDrawable());

        list.listView.getChildAt(0).performClick();
        Intent play = shadowOf(list).getNextStartedActivity();
        assertEquals(newer.getPath(), play.getStringExtra("VideoPath"));
        // The list's own intent is replayed. Since the row goes, that intent carries isfrommain
        // "1" and the row's position.
        MyVideoView player = play(play);
        player.findViewById(R.id.btn_delete).performClick();
        assertFalse(newer.exists());
        assertEquals(1, list.listView.getAdapter().getCount());
        assertEquals(older.getPath(), AppState.videoList.get(0).path);
        assertTrue(player.isFinishing());

        list.backButton.performClick();
        assertTrue(list.isFinishing());
    }

    @Test
    public void withNoCropsTheListStaysEmpty() throws Exception {
        Fixtures.video("/DCIM/elsewhere.mp4", 0, 1);
        SVideo list = Fixtures.start(SVideo.class, new Intent());
        // With no crops the list is left with no adapter, not an empty one.
        assertNull(list.listView.getAdapter());
    }

    @Test
    public void playerOpenedAfterACropPlaysAndDeletesTheFile() throws Exception {
        File crop = Fixtures.video(Fixtures.FOLDER + "/crop.mp4", 0, 1);
        // The position is put as an int, which getStringExtra reads as null; with isfrommain "0"
        // it is never parsed.
        MyVideoView player = play(new Intent().putExtra("VideoPath", crop.getPath())
                .putExtra("position", 0).putExtra("isfrommain", "0"));
        player.findViewById(R.id.btn_delete).performClick();
        assertFalse(crop.exists());
        assertTrue(player.isFinishing());
    }
}
