// Stand-in for the device's gallery and camera apps: they hand back the media store URI of the video
// chosen or recorded, as the result of the app's request.
package device;

import android.app.Activity;
import android.content.Intent;

import java.io.File;

import static org.robolectric.Shadows.shadowOf;

public class VideoApps {

    /** Answers the activity's last request for a result with the video; returns that request. */
    public static Intent handBack(Activity activity, File video) {
        Intent request = shadowOf(activity).getNextStartedActivity();
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent().setData(MediaStoreProvider.uriOf(video)));
        return request;
    }
}
