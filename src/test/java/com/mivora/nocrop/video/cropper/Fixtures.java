/*
 * Test helpers that make real clips with ffmpeg under Robolectric's external storage and pass them
 * to MediaFramework. They read the clips back with ffprobe and a one-pixel ffmpeg grab, and drive
 * activities and touches on the paused main looper. device() has to run before any screen starts,
 * so that the folder exists and AsyncTasks run inline. open() then prepares the video view and
 * drains the looper before the test looks.
 */
package com.mivora.nocrop.video.cropper;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.VideoView;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import device.MediaFramework;
import device.MediaStoreProvider;

import static device.MediaFramework.run;
import static org.robolectric.Shadows.shadowOf;

/** Small videos made with ffmpeg, what ffprobe says of them, and a user's gestures. */
public final class Fixtures {

    public static final String FOLDER = "/VideoENoCropVideo";

    /**
     * A 320x240 video with sound under external storage, turned by rotation degrees clockwise.
     * Its stored frame is a gradient: a pixel's red tells its x, its green its y.
     */
    public static File video(String path, int rotation, int seconds) throws IOException {
        File video = new File(Environment.getExternalStorageDirectory() + path);
        video.getParentFile().mkdirs();
        File plain = File.createTempFile("plain", ".mp4");
        // Encodes first and then remuxes with copy, so rotation is only a metadata tag over
        // unturned stored pixels; rotation 90 is written as tag 270, and 0 as 0. Red runs over x
        // 0..319 and green over y 0..239, each mapped to 0..255.
        run("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i", "nullsrc=s=320x240:r=15:d=" + seconds + ",geq=r=X*255/319:g=Y*255/239:b=128",
                "-f", "lavfi", "-i", "sine=d=" + seconds, "-c:v", "mpeg4", "-q:v", "2", "-c:a", "aac", plain.getPath());
        // ffmpeg's rotate tag turns counter-clockwise.
        run("ffmpeg", "-v", "error", "-y", "-i", plain.getPath(), "-c", "copy", "-f", "mp4",
                "-metadata:s:v:0", "rotate=" + (360 - rotation) % 360, video.getPath());
        plain.delete();
        MediaFramework.register(video.getPath());
        return video;
    }

    /** A 3 s 320x240 Windows Media video whose sound an mp4 can't hold as it is. */
    public static File windowsVideo(String path) {
        File video = new File(Environment.getExternalStorageDirectory() + path);
        video.getParentFile().mkdirs();
        run("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i", "testsrc=s=320x240:r=15:d=3", "-f", "lavfi", "-i", "sine=d=3",
                "-c:v", "wmv2", "-c:a", "wmav2", video.getPath());
        MediaFramework.register(video.getPath());
        return video;
    }

    /** Width, height and duration in ms of a video's stored frames. */
    public static int[] probe(File video) {
        String[] values = new String(run("ffprobe", "-v", "error", "-select_streams", "v:0", "-show_entries",
                "stream=width,height:format=duration", "-of", "default=nw=1:nk=1", video.getPath()), StandardCharsets.UTF_8).trim().split("\\s+");
        // With keys and section wrappers off, ffprobe prints width, height and the format's
        // duration in seconds, in the order read here. The duration becomes ms, so 2.0 s gives
        // 2000.
        return new int[]{Integer.parseInt(values[0]), Integer.parseInt(values[1]), Math.round(Float.parseFloat(values[2]) * 1000)};
    }

    /** Where the output's stored frame starts in the gradient source: {x, y}. */
    public static int[] sourceOrigin(File video) {
        // -noautorotate keeps the stored orientation, and the crop filter grabs the pixel at (2,
        // 2) as three raw RGB bytes.
        byte[] pixel = run("ffmpeg", "-v", "error", "-noautorotate", "-i", video.getPath(), "-frames:v", "1",
                "-vf", "format=rgb24,crop=1:1:2:2", "-f", "rawvideo", "-");
        // Each channel is mapped back to a source coordinate and the 2 px offset is taken off. An
        // output cut at y 30 holds source row 32 at its row 2, green ≈ 32 × 255 / 239 ≈ 34, which
        // maps back to ≈ 31.9, rounds to 32 and gives 30.
        return new int[]{Math.round((pixel[0] & 0xff) * 319 / 255f) - 2, Math.round((pixel[1] & 0xff) * 239 / 255f) - 2};
    }

    /**
     * The device as the app finds it after its splash: the media store registered and the crops'
     * folder made. AsyncTasks run where they are started, so a test sees a crop's file before
     * onPostExecute, which ends the process.
     */
    public static File device() {
        MediaStoreProvider.register();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        File folder = new File(Environment.getExternalStorageDirectory() + FOLDER);
        folder.mkdirs();
        return folder;
    }

    /** A crop screen opened on the video, once its video has loaded. */
    public static <T extends Activity> T open(Class<T> screen, File video) throws IOException {
        // The crop screens read the video path from the "videofilename" extra.
        T activity = start(screen, new Intent().putExtra("videofilename", video.getPath()));
        MediaFramework.prepare((VideoView) activity.findViewById(R.id.videoview));
        idle();
        return activity;
    }

    public static <T extends Activity> T start(Class<T> screen, Intent intent) {
        // setup() takes the activity through create, start, resume and visible.
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        idle();
        return activity;
    }

    public static void idle() {
        // Runs every task on the paused main looper that is due now; tasks delayed past the
        // current clock stay queued.
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void drag(View view, float fromX, float fromY, float toX, float toY) {
        long now = SystemClock.uptimeMillis();
        // The three events share one timestamp and there is no move in between, so the view sees a
        // single jump from fromX to toX. Each event goes through dispatchTouchEvent on its own, so
        // a view that refuses the down still gets the move and the up.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, toX, toY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, toX, toY, 0));
    }
}
