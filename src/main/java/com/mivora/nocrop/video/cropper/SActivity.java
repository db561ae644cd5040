/*
 * Splash screen that makes sure the VideoENoCropVideo folder exists on external storage. After
 * SPLASH_DELAY_MS it opens NoCropper and finishes itself, so Back does not return here. The screen
 * is kept on while the splash shows.
 */
package com.mivora.nocrop.video.cropper;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.WindowManager;

import java.io.File;

public class SActivity extends Activity {

    File videoFolder;
    private static int SPLASH_DELAY_MS = 4000; //milliseconds

    @Override
    public void onBackPressed() {
        finish();
        // Back ends the activity and then the whole process, so the pending delayed launch of
        // NoCropper never runs.
        System.exit(0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash_screen);

        // SVideo later lists only MediaStore videos whose path contains this folder name.
        videoFolder = new File(Environment.getExternalStorageDirectory() + "/VideoENoCropVideo");
        if (!videoFolder.exists()) {
            videoFolder.mkdirs();
        }

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent mainIntent = new Intent(SActivity.this, NoCropper.class);
                startActivity(mainIntent);
                finish();
            }
        }, SPLASH_DELAY_MS);

    }

    @Override
    protected void onDestroy() {
        System.gc();
        super.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onDestroy();
    }

    @Override
    protected void onStop() {
        super.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onStop();
    }

}
