// Stand-in for the device's gallery and camera apps: they hand back the media store URI of the video
// chosen or recorded, as the result of the app's request.
package device;

import android.app.Activity;
import android.content.Intent;

import org.robolectric.shadows.ShadowActivity;

import java.io.File;

import static org.robolectric.Shadows.shadowOf;

public class VideoApps {

    /** Answers the activity's last request for a result with the video; returns that request. */
    public static Intent handBack(Activity activity, File video) {
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(MediaStoreProvider.uriOf(video)));
        return request.intent;
    }
}
