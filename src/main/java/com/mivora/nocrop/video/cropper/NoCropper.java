/*
 * Home screen that lets the user pick a video from the gallery, record one with the camera, open
 * the saved-videos list, or open the app's store page. Gallery and camera results both go to
 * NoCropVideo, while the separate Insta pick goes to NoInstaActivity. The request code passed to
 * each startActivityForResult call decides which branch of onActivityResult handles the return.
 * Each branch resolves the returned content Uri to a file path through MediaStore's DATA column
 * and passes it as the videofilename extra. One interstitial ad is requested in onCreate and is
 * shown, if loaded, right after each navigation.
 */
package com.mivora.nocrop.video.cropper;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.mivora.nocrop.video.cropper.video.NoInstaActivity;

public class NoCropper extends Activity {

    TextView t1, t2, t3, t5, t6;
    Button btnGallery, btnCamera, btn_myvideo, btn_videocutter, btn_insta;
    SharedPreferences prefs;
    private InterstitialAd interstitialAd;

    /**
     * Request code 230 routes the result to the branch that opens NoCropVideo.
     */
    private void pickVideoFromGallery() {
        // Gallery Pick
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("video/*");
        startActivityForResult(intent, 230);
    }

    /**
     * Same picker as the gallery button, but request code 199 sends the chosen video to
     * NoInstaActivity instead.
     */
    private void pickInstaVideo() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("video/*");
        startActivityForResult(intent, 199);
    }

    /**
     * Used only for the camera result (code 99); returns null when the query gives no cursor, no
     * rows or no DATA column, and otherwise returns the DATA value of the first row.
     */
    public String getPathFromUri(Uri contentUri) {
        final String[] proj = {MediaStore.Images.Media.DATA};
        final Cursor cursor = getContentResolver().query(contentUri, proj, null, null, null);
        if (cursor == null) {
            return null;
        }

        String result = null;
        if (cursor.moveToFirst()) {
            final int column_index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
            result = column_index < 0 ? null : cursor.getString(column_index);
        }
        // Reached whenever a cursor was opened, so it is closed before the result is returned.
        cursor.close();
        return result;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed picks fall through with nothing done.
        if (resultCode == Activity.RESULT_OK) {
            // Code 99 is the camera capture started from btnCamera.
            if (requestCode == 99) {

                Uri content = data.getData();
                final String result = getPathFromUri(content);
                // With no resolvable file path the user stays on this screen; no activity starts
                // and no ad is shown.
                if (result == null) {
                    return;
                }

                Intent myIntent = new Intent(NoCropper.this, NoCropVideo.class);
                myIntent.putExtra("videofilename", result + "");
                NoCropper.this.startActivity(myIntent);

                // The ad is shown only if loading has finished; otherwise nothing is shown here,
                // and a later navigation can show it once loading completes.
                if (interstitialAd.isLoaded()) {
                    interstitialAd.show();
                }

            } else if (requestCode == 199) {
                Uri mUri = data.getData();

                String[] videoUriPath = {MediaStore.Images.Media.DATA};
                Cursor videoCursor = getContentResolver().query(mUri,
                        videoUriPath, null, null, null);
                if (videoCursor == null) {
                    return;
                }
                // A missing first row and a missing DATA column (index -1) both yield a null path,
                // which ends the branch below.
                boolean found = videoCursor.moveToFirst();
                int columnIndex = videoCursor.getColumnIndex(videoUriPath[0]);
                String filepath = found && columnIndex >= 0 ? videoCursor.getString(columnIndex) : null;
                videoCursor.close();
                if (filepath == null) {
                    return;
                }

                Intent myIntent = new Intent(NoCropper.this, NoInstaActivity.class);
                myIntent.putExtra("videofilename", filepath + "");
                NoCropper.this.startActivity(myIntent); // Launch a new Acivity
                if (interstitialAd.isLoaded()) {
                    interstitialAd.show();
                }

            } else if (requestCode == 230) {
                Uri mUri = data.getData();

                String[] videoUriPath = {MediaStore.Images.Media.DATA};
                Cursor videoCursor = getContentResolver().query(mUri,
                        videoUriPath, null, null, null);
                if (videoCursor == null) {
                    return;
                }
                boolean found = videoCursor.moveToFirst();
                int columnIndex = videoCursor.getColumnIndex(videoUriPath[0]);
                String filepath = found && columnIndex >= 0 ? videoCursor.getString(columnIndex) : null;
                videoCursor.close();
                if (filepath == null) {
                    return;
                }

                Intent myIntent = new Intent(NoCropper.this, NoCropVideo.class);
                myIntent.putExtra("videofilename", filepath + "");
                NoCropper.this.startActivity(myIntent); // Launch a new Acivity
                if (interstitialAd.isLoaded()) {
                    interstitialAd.show();
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.vidcropper_main);
        // Loads medium.otf from assets once and applies it to the five header text views.
        Typeface typeface = Typeface.createFromAsset(getAssets(), "medium.otf");

        t1 = (TextView) findViewById(R.id.t1);
        t1.setTypeface(typeface);

        t2 = (TextView) findViewById(R.id.t2);
        t2.setTypeface(typeface);

        t3 = (TextView) findViewById(R.id.t3);
        t3.setTypeface(typeface);

        t5 = (TextView) findViewById(R.id.t5);
        t5.setTypeface(typeface);

        t6 = (TextView) findViewById(R.id.t6);
        t6.setTypeface(typeface);

        prefs = getSharedPreferences("MyPrefs", 0);
        // The interstitial is requested only here, so every later isLoaded check refers to this
        // single load.
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        // The request is marked for child-directed treatment.
        final AdRequest adRequest = new AdRequest.Builder().tagForChildDirectedTreatment(true).build();
        interstitialAd.loadAd(adRequest);

        btnGallery = (Button) findViewById(R.id.btnGallery);
        btnGallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickVideoFromGallery();
            }
        });

        btnCamera = (Button) findViewById(R.id.btnCamera);
        btnCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Open camera
                Intent vidcaptureintent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
                // Request code 99 routes the recorded video back through onActivityResult to
                // NoCropVideo.
                startActivityForResult(vidcaptureintent, 99);

            }

        });

        btn_myvideo = (Button) findViewById(R.id.btn_myvideo);
        btn_myvideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the list of videos saved in the app's folder; no result is expected back.
                Intent intent = new Intent(NoCropper.this, SVideo.class);
                NoCropper.this.startActivity(intent);
                if (interstitialAd.isLoaded()) {
                    interstitialAd.show();
                }
            }
        });

        btn_videocutter = (Button) findViewById(R.id.videocutter);
        btn_videocutter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Uri uri = Uri.parse("market://details?id=" + getPackageName());
                Intent i = new Intent(Intent.ACTION_VIEW, uri);

                // If no installed app handles the market Uri, the exception is swallowed and the
                // click does nothing.
                try {
                    startActivity(i);
                } catch (ActivityNotFoundException e) {
                }
            }
        });

        btn_insta = (Button) findViewById(R.id.btn_insta);
        btn_insta.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickInstaVideo();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
