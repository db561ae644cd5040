/*
 * Lists the videos saved under the app's folder and plays one when its row is tapped.
 * LoadVideosTask runs loadVideos off the main thread to refill the shared AppState.videoList from
 * MediaStore. It then installs a VideoListAdapter over that list on the main thread. The adapter
 * is kept in a static field so the static removeVideoAt can reach it, and playVideo hands a chosen
 * entry to MyVideoView.
 */
package com.mivora.nocrop.video.cropper;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.mivora.nocrop.video.cropper.video.MyVideoView;

public class SVideo extends Activity {

    ListView listView;
    public static VideoListAdapter videoAdapter;
    AdView adView;
    public static boolean isActive;
    ImageButton backButton;

    /**
     * Returns true only when at least one matching video was found; the shared list is emptied
     * first, so it never keeps entries from an earlier load.
     */
    private boolean loadVideos() {
        if (AppState.videoList.size() > 0) {
            AppState.videoList.clear();
        }
        String[] projection = new String[]{
                MediaStore.Video.VideoColumns.DATA,
                MediaStore.Video.VideoColumns._ID,
                MediaStore.Video.VideoColumns.DISPLAY_NAME,
                MediaStore.Video.VideoColumns.DATA
        };

        // Matches any path containing VideoENoCropVideo, the folder SActivity creates, and sorts
        // newest first by descending _ID.
        String selection = MediaStore.Video.Media.DATA + " like ? ";
        String[] selectionArgs = new String[]{"%VideoENoCropVideo%"};
        String sortOrder = MediaStore.Video.VideoColumns._ID + " DESC";

        Uri MEDIA_URI = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        Cursor cursor = managedQuery(MEDIA_URI, projection, selection, selectionArgs, sortOrder);
        int numberOfVideos = 0;
        numberOfVideos = cursor.getCount();
        Log.e("", "MyVideo ::" + numberOfVideos);
        if (numberOfVideos > 0) {
            int columnIndex = cursor.getColumnIndex(MediaStore.Video.VideoColumns._ID);
            int i = 0;
            cursor.moveToFirst();
            VideoItem item;
            // Walks exactly getCount rows; thumbPath is set to the video's own file path, not to a
            // separate thumbnail.
            while (i < numberOfVideos) {
                item = new VideoItem();
                item.id = cursor.getLong(cursor.getColumnIndex(MediaStore.Video.VideoColumns._ID));
                item.displayName = cursor.getString(cursor.getColumnIndex(MediaStore.Video.VideoColumns.DISPLAY_NAME));
                item.path = cursor.getString(cursor.getColumnIndex(MediaStore.Video.VideoColumns.DATA));
                item.thumbPath = cursor.getString(cursor.getColumnIndex(MediaStore.Video.VideoColumns.DATA));
                AppState.videoList.add(item);
                cursor.moveToNext();
                i++;
            }
            return true;
        }

        return false;
    }

    /**
     * Needs an adapter from a successful load, because videoAdapter is static and is assigned only
     * in applyResult; the index is a position in AppState.videoList.
     */
    public static void removeVideoAt(int index) {
        Log.e("", "List Run.." + index);
        AppState.videoList.remove(index);
        videoAdapter.notifyDataSetChanged();
    }

    class LoadVideosTask extends AsyncTask<Void, Void, Boolean> {

        Cursor cursor = null;
        ProgressDialog progressDialog = null;

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected Boolean doInBackground(Void... params) {
            return loadVideos();
        }

        @Override
        protected void onPostExecute(Boolean result) {
            applyResult(result);
        }

        protected void applyResult(Boolean result) {

            // When no video is found, no adapter is installed, so the list stays empty and
            // videoAdapter keeps whatever value it had before.
            if (result) {
                videoAdapter = new VideoListAdapter(SVideo.this);
                listView.setAdapter(videoAdapter);
            }
        }
    }

    /**
     * The index goes in the position extra as a string, with isfrommain set to "1", so the player
     * receives both the path and the list position.
     */
    public void playVideo(int index) {
        Intent intent = new Intent(this, MyVideoView.class);
        intent.putExtra("VideoPath", AppState.videoList.get(index).path);
        intent.putExtra("position", String.valueOf(index));
        intent.putExtra("isfrommain", "1");
        this.startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_myvideo);
        isActive = false;

        backButton = (ImageButton) findViewById(R.id.btn_back);
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        adView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().tagForChildDirectedTreatment(true).build();
        adView.loadAd(adRequest);

        listView = (ListView) findViewById(R.id.listview);

        // Exceptions from starting the task are swallowed, which leaves the list empty.
        try {
            (new LoadVideosTask()).execute();
        } catch (Exception e) {
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
