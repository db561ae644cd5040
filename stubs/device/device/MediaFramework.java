// Stand-in for the device's media framework, which Robolectric lacks: a real video file's width,
// height, rotation and duration, read with Debian's ffprobe, and its first frame, made by ffmpeg,
// are handed to Robolectric's MediaMetadataRetriever and MediaPlayer; prepare() is the moment a
// VideoView's video has loaded.
package device;

import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.widget.VideoView;

import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import static org.robolectric.Shadows.shadowOf;

public class MediaFramework {

    /** Registers the video file at path with the retriever and the player. */
    public static void register(String path) {
        String[] stream = new String(run("ffprobe", "-v", "error", "-select_streams", "v:0", "-show_entries",
                "stream=width,height:stream_side_data=rotation:format=duration", "-of", "default=nw=1", path), StandardCharsets.UTF_8).split("\n");
        int rotation = 0, duration = 0;
        for (String line : stream) {
            String[] pair = line.trim().split("=");
            if (pair[0].equals("width")) {
                ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, pair[1]);
            } else if (pair[0].equals("height")) {
                ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, pair[1]);
            } else if (pair[0].equals("rotation")) {
                // ffprobe gives the turn that undoes the rotation, counter-clockwise; Android's key is clockwise.
                rotation = (360 - Integer.parseInt(pair[1])) % 360;
            } else if (pair[0].equals("duration")) {
                duration = Math.round(Float.parseFloat(pair[1]) * 1000);
            }
        }
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION, String.valueOf(rotation));
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(duration));
        ShadowMediaMetadataRetriever.addFrame(path, 0, BitmapFactory.decodeFile(frameOf(path).getPath()));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(duration, 0));
    }

    /** The video has loaded: the view's OnPreparedListener gets a prepared player of its file. */
    public static MediaPlayer prepare(VideoView view) throws IOException {
        String path = shadowOf(view).getVideoPath();
        MediaPlayer player = new MediaPlayer();
        player.setDataSource(path);
        player.prepare();
        shadowOf(view).setDuration(player.getDuration());
        shadowOf(view).getOnPreparedListener().onPrepared(player);
        return player;
    }

    /** The video's first frame, as shown, in a new PNG file. */
    static File frameOf(String path) {
        try {
            File frame = File.createTempFile("frame", ".png");
            frame.deleteOnExit();
            run("ffmpeg", "-v", "error", "-y", "-i", path, "-frames:v", "1", frame.getPath());
            return frame;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs a command of Debian's ffmpeg package and returns what it printed. */
    public static byte[] run(String... command) {
        try {
            Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
            byte[] output = process.getInputStream().readAllBytes();
            if (process.waitFor() != 0) {
                throw new IllegalStateException(String.join(" ", command) + ": " + new String(output, StandardCharsets.UTF_8));
            }
            return output;
        } catch (IOException | InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }
}
