/*
 * Plays one video file as soon as the player has prepared it, and lets the user leave or delete
 * it. The path, the list position and an opener flag all come in as string extras. Delete first
 * stops playback and removes the file. Only when the flag is "1" does it also ask SVideo to drop
 * the row at the parsed position, and then it finishes.
 */
package com.mivora.nocrop.video.cropper.video;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.widget.VideoView;

import com.mivora.nocrop.video.cropper.R;
import com.mivora.nocrop.video.cropper.SVideo;

import java.io.File;

public class MyVideoView extends Activity {

    VideoView videoView;
    String videoPath;
    String position;
    String isFromMain;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_videoplayer);

        videoPath = getIntent().getStringExtra("VideoPath");
        // Read as a string, so an int extra arrives as null. That only matters when isfrommain is
        // "1", the one case where it is parsed.
        position = getIntent().getStringExtra("position");
        isFromMain = getIntent().getStringExtra("isfrommain");

        videoView = (VideoView) findViewById(R.id.videoview);
        videoView.setVideoPath(videoPath);
        // Playback starts in the prepared callback, once the player is ready, rather than straight
        // after setVideoPath.
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                videoView.start();
            }
        });

        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        findViewById(R.id.btn_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Playback is stopped before the file is removed, so the player is no longer
                // reading it.
                videoView.stopPlayback();
                new File(videoPath).delete();
                // Opened from My videos: its row goes too.
                if ("1".equals(isFromMain)) {
                    SVideo.removeVideoAt(Integer.parseInt(position));
                }
                finish();
            }
        });
    }
}
