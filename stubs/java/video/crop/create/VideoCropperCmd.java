// Stand-in for the ffmpeg library that the app was built with: runs the command with Debian's ffmpeg
// as a process. The croppers turn the crop onto the stored frame themselves, so ffmpeg must not
// rotate the input first. A crop that ffmpeg can't make throws, as the croppers catch a failed crop.
package video.crop.create;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class VideoCropperCmd {

    /** Runs the command, whose first word is ffmpeg: returns 0, or throws when ffmpeg fails. */
    public static int videoCrop(String... command) {
        List<String> args = new ArrayList<String>(Arrays.asList(command));
        args.add(args.indexOf("-i"), "-noautorotate");
        Process ffmpeg;
        try {
            ffmpeg = new ProcessBuilder(args).redirectErrorStream(true)
                    .redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
        } catch (IOException e) {
            throw new IllegalStateException("ffmpeg can't be started", e);
        }
        int exitCode;
        try {
            exitCode = ffmpeg.waitFor();
        } catch (InterruptedException e) {
            ffmpeg.destroy();
            Thread.currentThread().interrupt();
            exitCode = -1;
        }
        if (exitCode != 0) {
            throw new IllegalStateException("ffmpeg failed with exit code " + exitCode);
        }
        return exitCode;
    }
}
