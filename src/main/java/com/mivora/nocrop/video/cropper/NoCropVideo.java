/*
 * Lets the user trim and crop a video. A square preview holds a VideoView, a thumbnail and a
 * CropImageView sized to the video's displayed aspect, and a range seek bar picks the start and
 * end. onCreate reads the video path, then initViews wires the buttons and restores any retained
 * CropSettings, then setupVideo reads size and rotation metadata and sizes the crop view. Play
 * toggles playback of the selected range, with PlaybackHandler polling every 50 ms and pausing at
 * the right thumb. Create maps the crop window into video pixels, and CropVideoTask builds an
 * ffmpeg crop command, runs it off the UI thread, registers the result with the media scanner and
 * opens it in MyVideoView.
 */
package com.mivora.nocrop.video.cropper;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.edmodo.cropper.CropImageView;
import com.edmodo.cropper.cropwindow.edge.Edge;
import com.mivora.nocrop.video.cropper.util.FileNameUtil;
import com.mivora.nocrop.video.cropper.video.MyVideoView;
import com.mivora.nocrop.video.cropper.video.VideoNo;

import java.io.File;
import java.io.IOException;

import video.crop.create.VideoCropperCmd;

public class NoCropVideo extends Activity
{

    /**
     * Holds the trim start and end, the playback position and the path.
     * onRetainNonConfigurationInstance hands this object out and initViews takes it back, so the
     * selection survives a configuration change.
     */
    private CropSettings playbackState = new CropSettings();
    CropImageView cropView;
    VideoView videoView;
    ImageView thumbnailView;
    View playButton;
    ProgressDialog progressDialog;

    String outputPath;
    String videoPath;
    /**
     * Only currentTimeText gets the initial "00"; durationText stays null until setupVideo formats
     * a duration.
     */
    String durationText, currentTimeText = "00";

    private TextView leftPointer;
    private TextView rightPointer;
    VideoNo seekBar;

    /**
     * Crop window edges in video pixels, not sizes. computeCropRect writes them on the UI thread
     * and CropVideoTask reads them in the background.
     */
    int cropTop,cropLeft, cropRight, cropBottom;
    /**
     * Side length in pixels of the square preview container; setupVideo fits the crop view's long
     * side to it.
     */
    int screenSize;
    /**
     * Read from the file's metadata in setupVideo; videoRotation stays 0 on API 16 and below.
     */
    int videoWidth, videoHeight, videoRotation;
    /**
     * Filled in doInBackground; outX and outY become the x and y of the ffmpeg crop filter.
     */
    int outX, outY, srcX, srcY, srcWidth, srcHeight;


    /**
     * Playback is paused first. The crop edges are computed here on the UI thread, where the
     * cropper's view sizes are read, before the task reads them in the background.
     */
    View.OnClickListener playClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            if (videoView != null && videoView.isPlaying())
            {
                videoView.pause();
            }
            computeCropRect();
            new CropVideoTask().execute();
        }
    };

    @SuppressLint("NewApi")
    private class CropVideoTask extends AsyncTask<Void, Void, Void>
    {
        String inputPath;
        private String outputExtension;


        /**
         * The constructor runs where execute is called, inside the click handler on the UI thread,
         * so the non-cancelable dialog is up before any background work starts.
         */
        public CropVideoTask()
        {
            progressDialog = new ProgressDialog(NoCropVideo.this, R.style.AppDialogTheme);
            progressDialog.setMessage("Cropping Video");
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected final Void doInBackground(Void... param)
        {
            // Convert the crop rectangle into the coordinates of the stored (unrotated) frame.
            int outWidth;
            int outHeight;
            // cropRight and cropBottom are edges, not sizes: in the unrotated case a crop from
            // cropLeft 100 to cropRight 500 gives outWidth 400. For 90
            // and 270 the displayed axes are swapped back onto the stored frame before the numbers
            // reach ffmpeg.
            if (videoRotation == 90)
            {
                outX = cropTop;
                srcX = cropTop;
                srcY = cropRight;
                srcWidth = cropBottom;
                srcHeight = cropLeft;

                outWidth = srcWidth - outX;
                outHeight = srcY - cropLeft;
                // The vertical offset is taken from the far edge, so outY = videoHeight -
                // cropRight; with videoHeight 1080, cropLeft 100 and cropRight 500, outHeight is
                // 400 and outY is 580.
                outY = videoHeight - (cropLeft + outHeight);

            }

            else if (videoRotation == 270)
            {
                srcX = cropTop;
                srcY = cropRight;
                srcWidth = cropBottom;
                srcHeight = cropLeft;

                outWidth = srcWidth - cropTop;
                outHeight = srcY - cropLeft;
                // The horizontal offset is taken from the far edge, so outX = videoWidth -
                // cropBottom, while outY comes straight from cropLeft.
                outX = videoWidth - (cropTop + outWidth);
                outY = cropLeft;

            }

            else
            {

                // Unrotated example: cropTop 50 and cropBottom 350 give outY 50 and outHeight 300.
                outX = cropLeft;
                outY = cropTop;
                srcX = cropRight;
                srcY = cropTop;
                srcWidth = cropLeft;
                srcHeight = cropBottom;

                outWidth = srcX - outX;
                outHeight = srcHeight - outY;


            }



            // Integer division turns milliseconds into whole seconds for -ss and -t, so a start of
            // 2500 ms becomes "2" and the fraction is dropped.
            String start = String.valueOf(playbackState.getStart()/ 1000);
            String length = String.valueOf(playbackState.getLength() / 1000);

            inputPath = videoPath;
            // A .3gp, .flv, .mov or .wmv path, matched only in all-lower or all-upper case, has
            // its extension rewritten to .mp4 before FileNameUtil.createOutputPath. Any other
            // path, including one ending in ".Mov", is passed on as it is.
            String outputName = (inputPath.contains(".3gp") || inputPath.contains(".3GP")) ? FileNameUtil
                    .createOutputPath(inputPath.replaceAll("(?i)\\.3gp", ".mp4")) : (inputPath.contains(".flv") || inputPath.contains(".FLV")) ? FileNameUtil.createOutputPath(inputPath.replaceAll("(?i)\\.flv", ".mp4"))
                    : (inputPath.contains(".mov") || inputPath.contains(".MOV")) ? FileNameUtil.createOutputPath(inputPath.replaceAll("(?i)\\.mov", ".mp4"))
                    : (inputPath.contains(".wmv") || inputPath.contains(".WMV")) ? FileNameUtil.createOutputPath(inputPath.replaceAll("(?i)\\.wmv", ".mp4")) :
                    FileNameUtil.createOutputPath(inputPath);

            // The name from the previous step goes through FileNameUtil.createOutputPath a second
            // time. The result is the path that is written, checked and opened later.
            outputPath = FileNameUtil.createOutputPath(outputName);


            try
            {
                // outWidth and outHeight go into the parameters named left and top, which
                // runFfmpegCrop places as w and h of the crop filter.
                runFfmpegCrop(start, length, inputPath, outputPath, "" + outWidth, "" + outHeight, "" + outX, "" + outY);

            }
            catch (Exception ex) {
                // On any exception what was written of the output is deleted, the input stays, and
                // the screen is finished; onPostExecute then finds no output.
                File f = new File(outputPath);
                if(f.exists()){
                    f.delete();
                }
                finish();

            }
            return null;


        }


        @Override
        protected final void onProgressUpdate(Void... values)
        {

        }


        @Override
        protected final void onPostExecute(Void result)
        {
            // This runs whether or not the crop succeeded; a failed crop leaves no output to open.
            progressDialog.dismiss();
            // Takes the text after the last dot for the MIME lookup, so "clip.mp4" gives "mp4".
            outputExtension = outputPath.substring(outputPath.lastIndexOf(".") + 1);

            File file = new File(outputPath);
            if (!file.exists()) {
                return;
            }

            // The file is handed to the media scanner twice: through MediaScannerConnection with
            // the MIME type of its extension, and through the scan-file broadcast.
            MediaScannerConnection.scanFile(NoCropVideo.this, new String[]{file.getAbsolutePath()}, new String[]{MimeTypeMap.getSingleton().getMimeTypeFromExtension(outputExtension)}, null);
            NoCropVideo.this.sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", Uri.fromFile(file)));
            // The player receives the absolute output path, position 0 and "0" for isfrommain.
            // This screen finishes before the start request, and System.exit then ends the
            // process.
            Intent in = new Intent(NoCropVideo.this, MyVideoView.class);
            in.putExtra("VideoPath", file.getAbsolutePath());
            in.putExtra("position", 0);
            in.putExtra("isfrommain", "0");
            finish();
            in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(in);
            System.exit(0);

        }
    }

    /**
     * Moves the seek bar's playback marker while the video plays. It runs on the thread that
     * created the activity, the UI thread.
     */
    private class PlaybackHandler extends Handler
    {
        /**
         * Stays true while a tick message is queued. Overlapping scheduleTick calls from
         * togglePlayback and the delayed runnable therefore queue at most one message.
         */
        private boolean tickPending = false;

        private Runnable tickRunnable = new Runnable()
        {
            @Override public void run()
            {
                scheduleTick();
            }
        };

        private void scheduleTick()
        {
            if (!tickPending)
            {
                tickPending = true;
                sendEmptyMessage(0);
            }
        }

        @Override public void handleMessage(Message msg)
        {
            tickPending = false;

            seekBar.showPlaybackPosition(videoView.getCurrentPosition());
            // Ticking goes on every 50 ms while the video plays and is short of the right thumb;
            // otherwise playback pauses and the icon, thumbnail and marker are reset. Because of
            // the tick spacing, playback can run up to about 50 ms past the right thumb, for
            // example pausing at 10030 when the thumb is at 10000.
            if (videoView.isPlaying() && videoView.getCurrentPosition() < seekBar.getRightProgress())
            {
                postDelayed(tickRunnable, 50);
            }
            else
            {
                if (videoView.isPlaying())
                {
                    videoView.pause();
                    playButton.setBackgroundResource(R.drawable.vidplay);
                    thumbnailView.setVisibility(View.VISIBLE);
                }
                seekBar.setSliceBlocked(false);
                seekBar.hidePlaybackPosition();
            }
        }
    }

    /**
     * With showms, minutes below 10 get a leading zero: 75000 ms gives "01:15". Hours are counted
     * in the minutes, so 3725000 ms gives "62:05".
     */
    public static String formatTime(int milliseconds, boolean showms)
    {
        // Without showms the minutes get no leading zero, so 75000 ms gives "1:15". Seconds are
        // always padded, so 65000 gives "1:05" either way. An input of -1, which VideoView reports
        // before it is prepared, truncates to 0 and 0 and gives "00:00" with showms.
        int min = milliseconds / (60 * 1000);
        int sec = (milliseconds - min * 60 * 1000) / 1000;
        String result = (showms && min < 10 ? "0" : "") + min + ":";

        if (sec < 10) {

            result += ("0"+ sec );
        }
        else {
            result += sec;
        }


        Log.e("","Display Result"+result);

        return result;
    }

    /**
     * The -ss and -t before -i seek the input to the start and limit how much is read. The crop
     * filter cuts w by h at x,y, and video is re-encoded as mpeg4 at 15 fps and 2500k while audio
     * is copied. -y overwrites an existing output. Example: 400, 300, 100 and 50 give
     * "crop=w=400:h=300:x=100:y=50".
     */
    void runFfmpegCrop(String start, String length, String input, String output, String left, String top, String startFromX, String startFromY)
    {
        String[] command = {
                "ffmpeg",
                "-y",
                "-ss",
                start,
                "-t",
                length,
                "-i",
                input,
                "-strict",
                "experimental",
                "-vf",
                "crop=w=" + left + ":h=" + top + ":x=" + startFromX + ":y=" + startFromY,
                "-r",
                "15",
                "-ab",
                "128k",
                "-vcodec",
                "mpeg4",
                "-acodec",
                "copy",
                "-b:v",
                "2500k",
                "-sample_fmt",
                "s16",
                "-ss",
                "0",
                "-t",
                length,
                output
        };

        // The array, beginning with the program name, goes as is to VideoCropperCmd.videoCrop. An
        // unchecked exception from it reaches the catch in doInBackground.
        VideoCropperCmd.videoCrop(command);
    }


    private void initViews()
    {
        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener()
        {
            @Override public void onClick(View v)
            {
                finish();
            }
        });
        leftPointer = (TextView)findViewById(R.id.left_pointer);
        rightPointer = (TextView) findViewById(R.id.right_pointer);



        seekBar = (VideoNo) findViewById(R.id.seek_bar);
        thumbnailView = (ImageView)findViewById(R.id.ivScreen);


        playButton = findViewById(R.id.buttonply);
        playButton.setOnClickListener(new View.OnClickListener()
        {
            @Override public void onClick(View v)
            {

                // Icon and thumbnail follow the state before togglePlayback flips it. A press
                // while playing shows the play icon and the thumbnail; otherwise it shows the
                // pause icon and the live video.
                if(videoView!= null && videoView.isPlaying())
                {
                    thumbnailView.setVisibility(View.VISIBLE);
                    playButton.setBackgroundResource(R.drawable.vidplay);
                }
                else
                {
                    playButton.setBackgroundResource(R.drawable.vidpause);
                    thumbnailView.setVisibility(View.GONE);
                }

                togglePlayback();
            }
        });

        // A CropSettings retained through onRetainNonConfigurationInstance replaces the fresh one.
        // Only a first start records videoPath, which onCreate reads before this runs.
        Object data = getLastNonConfigurationInstance();
        if (data!= null)
        {
            playbackState = (CropSettings)data;
        }
        else
        {
            playbackState.setPath(videoPath);
        }

        findViewById(R.id.imgbtn_insta).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This button does not pause playback. While playing it only resets the icon and
                // thumbnail before the toast and finish.
                if (videoView != null && videoView.isPlaying())
                {
                    thumbnailView.setVisibility(View.VISIBLE);
                    playButton.setBackgroundResource(R.drawable.vidplay);
                }

                Toast.makeText(getApplicationContext(), "Use Insta Crop ! ", Toast.LENGTH_LONG).show();
                finish();
            }
        });

        findViewById(R.id.btn_createvideo).setOnClickListener(playClickListener);

        // Each aspect button fixes the crop window to the width:height it passes; imbtn_o unlocks
        // it.
        findViewById(R.id.imbtn_o).setOnClickListener(getFreeAspectListener());
        findViewById(R.id.imgbtn_eight).setOnClickListener(getSixteenNineListener());
        findViewById(R.id.imgbtn_seven).setOnClickListener(getSevenFiveListener());
        findViewById(R.id.imgbtn_five).setOnClickListener(getFiveFourListener());
        findViewById(R.id.imgbtn_three).setOnClickListener(getThreeTwoListener());
        findViewById(R.id.imgbtn_square).setOnClickListener(getSquareAspectListener());
        findViewById(R.id.imgbtn_port).setOnClickListener(getEightSixteenListener());
        findViewById(R.id.imgbtn_cland).setOnClickListener(getSixteenEightListener());


    }

    private void setupVideo()
    {
        videoView = (VideoView) findViewById(R.id.videoview);

        videoView.setVideoPath(videoPath);

        // The player is not prepared yet, so the value formatted here is replaced in onPrepared by
        // the real duration.
        durationText = formatTime(videoView.getDuration(),true);

        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        retriever.setDataSource(videoPath);
        // A missing metadata value makes Integer.valueOf throw NumberFormatException. Nothing here
        // catches it, so onCreate fails.
        videoWidth = Integer.valueOf(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
        videoHeight = Integer.valueOf(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
        // The rotation key is read only above API 16; older devices treat every video as
        // unrotated.
        if (Build.VERSION.SDK_INT > 16)
        {
            videoRotation = Integer.valueOf(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION));
        }

        else
        {
            videoRotation = 0;
        }
        try {
            retriever.release();
        }
        catch (IOException e)
        {

        }

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) cropView.getLayoutParams();
        // At 90 or 270 the displayed frame is the stored one turned on its side, so the stored
        // width sets the view height. In every branch the long displayed side equals screenSize.
        // Example: 1920x1080 at 90 with screenSize 1080 gives height 1080 and width 1080 /
        // (1920/1080) = 607.
        if (videoRotation == 90 || videoRotation == 270)
        {

            if (videoWidth >= videoHeight)
            {
                if (videoWidth >= screenSize)
                {

                    params.height = screenSize;
                    params.width = (int) ((float) screenSize / ((float) videoWidth / (float) videoHeight));

                }
                else
                {
                    // Same ratio as the branch above, with the float steps in another order.
                    // Example: 640x480 at 90 with screenSize 1080 gives height 1080 and width 480
                    // * (1080/640) = 810.
                    params.height = screenSize;
                    params.width = (int) ((float) videoHeight * ((float) screenSize / (float)videoWidth));
                }
            }
            else
            {
                if (videoHeight >= screenSize)
                {
                    params.width = screenSize;
                    params.height = (int) ((float) screenSize / ((float) videoHeight / (float) videoWidth));
                }
                else
                {
                    params.width = screenSize;
                    params.height = (int) ((float) videoWidth * ((float) screenSize / (float) videoHeight));
                }
            }

        }

        else
        {
            // Unrotated 1920x1080 with screenSize 1080 gives width 1080 and height 607. A
            // 1080x1920 file gives height 1080 and width 607.
            if (videoWidth >= videoHeight)
            {
                if (videoWidth >= screenSize)
                {
                    params.width = screenSize;
                    params.height = (int) ((float) screenSize / ((float) videoWidth / (float) videoHeight));
                }
                else
                {
                    params.width = screenSize;
                    params.height = (int) ((float) videoHeight * ((float) screenSize / (float) videoWidth));
                }
            }

            else
            {
                if (videoHeight >= screenSize)
                {
                    params.height = screenSize;
                    params.width = (int) ((float) screenSize / ((float) videoHeight / (float) videoWidth));
                }
                else
                {
                    params.height = screenSize;
                    params.width = (int) ((float) videoWidth * ((float) screenSize / (float) videoHeight));
                }
            }



        }


        cropView.setLayoutParams(params);
        // A blank ARGB_8888 bitmap of the computed size gives the CropImageView an image to frame,
        // so its crop window spans the displayed video area.
        Bitmap firstFrame = Bitmap.createBitmap(params.width, params.height, Bitmap.Config.ARGB_8888);
        cropView.setImageBitmap(firstFrame);

        try {
            // A failed thumbnail lookup is swallowed; the preview then only lacks the thumbnail.
            showThumbnail(getApplicationContext(),videoPath,params.width,params.height);
        }
        catch (Exception e)
        {

        }

        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener()
        {
            @Override
            public void onPrepared(MediaPlayer mp)
            {
                // When getSelectedThumb returns 1, the video seeks to the left progress so the
                // preview shows the new start. Any change updates both labels and the start and
                // end in playbackState.
                seekBar.setSeekBarChangeListener(new VideoNo.SeekBarChangeListener() {
                    @Override
                    public void onSeekBarValueChanged(int minValue, int maxValue) {

                        if (seekBar.getSelectedThumb() == 1 ) {
                            videoView.seekTo(seekBar.getLeftProgress());
                        }


                        leftPointer.setText(formatTime(minValue,true));
                        rightPointer.setText(formatTime(maxValue,true));

                        currentTimeText = formatTime(minValue,true);
                        playbackState.setStart(minValue);

                         durationText = formatTime(maxValue,true);

                        playbackState.setEnd(maxValue);
                    }
                });

                durationText = formatTime(mp.getDuration(),true);

                // The initial selection is the whole duration, from 0 to the end, and a min diff
                // of 0 lets the thumbs meet.
                seekBar.setMaxValue(mp.getDuration());

                seekBar.setLeftProgress(0);
                seekBar.setRightProgress(mp.getDuration());
                seekBar.setProgressMinDiff(0);
            }
        });
    }

    private void togglePlayback()
    {
        // Pausing unblocks the seek bar and hides the marker. Starting always begins at the left
        // thumb, not where playback paused, and then begins the ticks.
        if (videoView.isPlaying())
        {
            videoView.pause();

            seekBar.setSliceBlocked(false);
            seekBar.hidePlaybackPosition();
        }
        else
        {
            videoView.seekTo(seekBar.getLeftProgress());
            videoView.start();
            seekBar.showPlaybackPosition(seekBar.getLeftProgress());
            playbackHandler.scheduleTick();
        }
    }

    // Maps the crop window from view coordinates to video pixels; width and height swap for rotated videos.
    private void computeCropRect() {

        int rotation = videoRotation;

        if (rotation == 90 || rotation == 270) {

            float frameWidth = videoHeight;
            float frameHeight = videoWidth;
            float viewWidth = cropView.getWidth();
            float viewHeight = cropView.getHeight();

            // Example: 1920x1080 at 90 in a 607x1080 view, with a left edge coordinate of 100,
            // gives 100 * 1080 / 607 = 177 after truncation.
            cropLeft = (int) (Edge.LEFT.getCoordinate() * frameWidth / viewWidth);
            cropRight = (int) (frameWidth * Edge.RIGHT.getCoordinate() / viewWidth);
            cropTop = (int) (Edge.TOP.getCoordinate() * frameHeight / viewHeight);
            cropBottom = (int) (Edge.BOTTOM.getCoordinate() * frameHeight / viewHeight);
        }

        else
        {
            float frameWidth = videoWidth;
            float frameHeight = videoHeight;
            float viewWidth = cropView.getWidth();
            float viewHeight = cropView.getHeight();

            // Example: 1920x1080 in a 1080x607 view, with edges at 270 and 810, gives cropLeft 480
            // and cropRight 1440.
            cropLeft = (int) (Edge.LEFT.getCoordinate() * frameWidth / viewWidth);
            cropRight = (int) (frameWidth * Edge.RIGHT.getCoordinate() / viewWidth);
            cropTop = (int) (Edge.TOP.getCoordinate() * frameHeight / viewHeight);
            cropBottom = (int) (Edge.BOTTOM.getCoordinate() * frameHeight / viewHeight);

        }
    }

    public View.OnClickListener getFreeAspectListener()
    {
        return new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                cropView.setFixedAspectRatio(false);


            }

        };
    }


    public View.OnClickListener getSquareAspectListener()
    {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cropView.setFixedAspectRatio(true);
                // 10:10 is a 1:1 square.
                cropView.setAspectRatio(10,10);

            }
        };
    }



    public View.OnClickListener getEightSixteenListener()
    {
        return new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                cropView.setFixedAspectRatio(true);
                // 8:16 is a 1:2 portrait window; the 16:8 button below gives its 2:1 landscape
                // counterpart.
                cropView.setAspectRatio(8, 16);

            }
        };
    }


    public View.OnClickListener getSixteenEightListener()
    {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                cropView.setFixedAspectRatio(true);
                cropView.setAspectRatio(16, 8);
            }
        };
    }

    public View.OnClickListener getThreeTwoListener()
    {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                cropView.setFixedAspectRatio(true);
                cropView.setAspectRatio(3, 2);
            }
        };
    }








    public View.OnClickListener getFiveFourListener()
    {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cropView.setFixedAspectRatio(true);
                cropView.setAspectRatio(5, 4);
            }
        };
    }






    public View.OnClickListener getSevenFiveListener()
    {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cropView.setFixedAspectRatio(true);
                cropView.setAspectRatio(7, 5);
            }
        };
    }

    public View.OnClickListener getSixteenNineListener()
    {
        return new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                cropView.setFixedAspectRatio(true);
                cropView.setAspectRatio(16, 9);
            }
        };
    }

    public void showThumbnail(Context mContext, String path, int width, int height)
    {
        String[] proj = {MediaStore.Video.Media.DATA, MediaStore.Video.Media._ID};

        // Matches MediaStore video rows whose DATA column contains the path anywhere, newest _id
        // first, so the most recently added match supplies the thumbnail. managedQuery leaves the
        // cursor to the activity's lifecycle.
        Cursor imagecursor = managedQuery(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                proj, MediaStore.Video.Media.DATA + "  like ?", new String[] { "%"+path+"%" }, " _id DESC");

        int image_column_index = 0;
        int count = imagecursor.getCount();
        Log.e("","count"+count);
        Bitmap bitmapthumb = null;
        // With no match, the thumbnail view keeps its previous size and image.
        if (count > 0) {

            imagecursor.moveToFirst();
            image_column_index = imagecursor.getColumnIndexOrThrow(MediaStore.Video.Media._ID);

            Long VideoId = imagecursor.getLong(image_column_index);
            // MINI_KIND asks for the smaller thumbnail. The view then gets the same pixel size as
            // the crop view.
            bitmapthumb = MediaStore.Video.Thumbnails.getThumbnail(getContentResolver(),
                    VideoId,
                    MediaStore.Images.Thumbnails.MINI_KIND,
                    null);

            ViewGroup.LayoutParams params = thumbnailView.getLayoutParams();

            // Changes the height and width to the specified *pixels*
            params.width = width;
            params.height = height;
            thumbnailView.setLayoutParams(params);

            thumbnailView.setImageBitmap(bitmapthumb);
            imagecursor.moveToNext();

        }
    }


    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
        finish();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // Read before the setup calls, since both initViews and setupVideo use videoPath.
        videoPath = getIntent().getStringExtra("videofilename");

        setContentView(R.layout.media_test_video);

        RelativeLayout mainView = (RelativeLayout) findViewById(R.id.rl_container);
        LinearLayout.LayoutParams mainViewParam = (LinearLayout.LayoutParams) mainView.getLayoutParams();

        // The container becomes a square as wide as the value AppState.getScreenWidth returns.
        screenSize = AppState.getScreenWidth();

        mainViewParam.width = screenSize;
        mainViewParam.height = screenSize;
        mainView.setLayoutParams(mainViewParam);

        cropView = (CropImageView) findViewById(R.id.cropperView);
        // cropView must be found before setupVideo, which reads and replaces its layout params.
        // initViews runs first so the seek bar and thumbnail view exist when setupVideo uses them.
        initViews();
        setupVideo();
    }

    @Override
    protected void onPause() {
        super.onPause();

        // The position in ms is read back in onResume.
        playbackState.setPosition(videoView.getCurrentPosition());
    }


    @Override
    protected void onResume()
    {
        super.onResume();
        // Seeks back to the position saved in onPause.
        videoView.seekTo(playbackState.getPosition());
    }




    @Override
    public Object onRetainNonConfigurationInstance()
    {
        // Returns this same CropSettings object; initViews in the new instance picks it up through
        // getLastNonConfigurationInstance.
        return playbackState;
    }

    /**
     * Created while the activity is constructed on the main thread, so the handler binds to the
     * main Looper.
     */
    private PlaybackHandler playbackHandler = new PlaybackHandler();

}
