// Stand-in for the image loader that the app was built with (its names hidden as com.a.b.j): j.a(view).b(path)
// shows a frame of the video file at path in the view, taken through the platform's MediaMetadataRetriever.
package com.a.b;

import android.media.MediaMetadataRetriever;
import android.widget.ImageView;

import java.io.IOException;

public class j {

    private final ImageView view;

    private j(ImageView view) {
        this.view = view;
    }

    public static j a(ImageView view) {
        return new j(view);
    }

    public void b(String videoPath) {
        try (MediaMetadataRetriever retriever = new MediaMetadataRetriever()) {
            retriever.setDataSource(videoPath);
            view.setImageBitmap(retriever.getFrameAtTime(0));
        } catch (IOException e) {
            // Only releasing the retriever throws this, after the frame is shown.
        }
    }
}
