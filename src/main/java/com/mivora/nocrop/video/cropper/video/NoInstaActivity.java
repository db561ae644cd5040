/*
 * Lets the user choose a square region and a time range of a video, then crops that part with an
 * ffmpeg command. onCreate makes a square container as wide as the screen, restores any
 * CropSettings kept across a configuration change, binds the views, and calls setupVideo, which
 * reads the video's size and rotation, fits the crop overlay and starts playback. The NoInsta
 * range bar writes start and end times in ms into playbackRange. PlaybackHandler polls every 50 ms
 * to move the bar's cursor and to loop inside the range. The create button pauses playback, maps
 * the overlay edges to video pixels, and starts CropTask, which runs the command in the background
 * and opens the result in MyVideoView.
 */
package com.mivora.nocrop.video.cropper.video;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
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
import android.util.Log;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.edmodo.cropper.CropImageView;
import com.edmodo.cropper.cropwindow.edge.Edge;
import com.mivora.nocrop.video.cropper.AppState;
import com.mivora.nocrop.video.cropper.CropSettings;
import com.mivora.nocrop.video.cropper.R;
import com.mivora.nocrop.video.cropper.util.FileNameUtil;

import java.io.File;
import java.io.IOException;

import video.crop.create.VideoCropperCmd;

public class NoInstaActivity extends Activity {

	VideoView videoView;
	CropImageView cropView;

	/**
	 * Range bar whose left and right progress values, in ms, bound both the preview loop and the
	 * cropped section.
	 */
	NoInsta seekBar;
	String videoPath;
	private TextView leftPointer;
	private TextView rightPointer;
	String currentTime="00";

	/**
	 * Screen width in pixels from AppState. It is the side of the square container and the largest
	 * size the overlay can take.
	 */
	int screenSize;

	/**
	 * Start, end and position in ms. It is handed back through onRetainNonConfigurationInstance,
	 * so a recreated activity keeps the chosen range.
	 */
	private CropSettings playbackRange = new CropSettings();
	int videoWidth;
	int videoHeight;
	/**
	 * Rotation in degrees from the video's metadata, or 0 below API 17.
	 */
	int rotation;
	/**
	 * The crop edges in pixels of the upright frame as the user sees it, set by computeCropRect.
	 */
	int cropX;
	int cropY;
	int cropRight;
	int cropBottom;

	/**
	 * The crop in the pixels of the stored frame, which is what the ffmpeg crop filter uses; set
	 * by CropTask.
	 */
	int outputX;
	int outputY;
	int outputRight;
	int outputBottom;
	int outputCropWidth;
	int outputCropHeight;

	ProgressDialog progressDialog;
	String outputPath;

	/**
	 * Splits milliseconds into minutes and seconds. With detail, 125000 gives "02:05". Hours are
	 * counted in the minutes, with no hour field.
	 */
	public static String formatTime(int milliseconds, boolean detail) {
		// Integer division drops the remainders: 125000 ms gives m = 2 and s = (125000 - 120000) /
		// 1000 = 5.
		int m = milliseconds / (60 * 1000);
		int s = (milliseconds - m * 1000 * 60) / 1000;

		// Only the minutes depend on detail; the seconds are always padded to two digits.
		String formatm = (detail && m < 10) ? "0" : "";
		String display = formatm + m + ":";
		if (s < 10)
			display = display + "0" + s;
		else
			display = display + s;
		Log.e("", "Display Result" + display);
		return display;
	}

	private void bindViews() {
		ImageButton btn_cancel = (ImageButton) findViewById(R.id.btn_back);
		btn_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		ImageButton btn_createvideo = (ImageButton) findViewById(R.id.btn_createvideo);
		btn_createvideo.setOnClickListener(cropClickListener);

		leftPointer = (TextView) findViewById(R.id.left_pointer);
		rightPointer = (TextView) findViewById(R.id.right_pointer);
		seekBar = (NoInsta) findViewById(R.id.seek_bar);

	}

	String durationText;

	@SuppressWarnings("deprecation")
	private void setupVideo() {

		videoView = (VideoView) findViewById(R.id.videoview);
		videoView.setVideoPath(videoPath);

		// onPrepared replaces this value once the player reports the real duration.
		durationText = formatTime(videoView.getDuration(), true);

		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		retriever.setDataSource(videoPath);
		// Integer.valueOf throws NumberFormatException when the metadata has no value, and
		// onCreate does not catch it.
		videoWidth = Integer.valueOf(retriever
				.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));

		videoHeight = Integer
				.valueOf(retriever
						.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
		// METADATA_KEY_VIDEO_ROTATION exists only from API 17, hence the test for above 16.
		if (Build.VERSION.SDK_INT > 16)
			rotation = Integer
					.valueOf(retriever
							.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION));
		else
			rotation = 0;
		try {
			retriever.release();
		} catch (IOException e) {
		}
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) cropView
				.getLayoutParams();
		// The longer displayed side gets screenSize and the other side follows the aspect ratio.
		// For 90 and 270 the displayed width is videoHeight: a 1920x1080 video at 90 on a 1080
		// screen gives height 1080 and width 1080 / 1.777 = 607.
		if (rotation == 90 || rotation == 270) {
			if (videoWidth >= videoHeight) {
				if (videoWidth >= screenSize) {
					params.height = screenSize;
					params.width = (int) (screenSize / ((float) videoWidth / (float) videoHeight));
				} else {
					params.height = screenSize;
					params.width = (int) (videoHeight * ((float) params.height / (float) videoWidth));
				}
			} else {
				if (videoHeight >= screenSize) {
					params.width = screenSize;
					params.height = (int) (params.width / ((float) videoHeight / (float) videoWidth));
				} else {
					params.width = screenSize;
					params.height = (int) (videoWidth * ((float) screenSize / (float) videoHeight));
				}
			}
		} else {
			// non-rotated video
			if (videoWidth >= videoHeight) {
				if (videoWidth >= screenSize) {
					params.width = screenSize;
					params.height = (int) (params.width / ((float) videoWidth / (float) videoHeight));
				} else {
					params.width = screenSize;
					params.height = (int) (videoHeight * ((float) params.width / (float) videoWidth));
				}
			} else {
				if (videoHeight >= screenSize) {
					params.width = (int) (screenSize / ((float) videoHeight / (float) videoWidth));
					params.height = screenSize;
				} else {
					params.width = (int) (videoWidth * ((float) screenSize / (float) videoHeight));
					params.height = screenSize;
				}
			}
		}

		cropView.setLayoutParams(params);
		// A blank bitmap the size of the overlay gives CropImageView an image with the same
		// dimensions to draw its crop window on.
		Bitmap bmp = Bitmap.createBitmap(params.width, params.height,
				Bitmap.Config.ARGB_8888);
		cropView.setImageBitmap(bmp);
		// A fixed 10:10 ratio keeps the crop window square.
		cropView.setFixedAspectRatio(true);
		cropView.setAspectRatio(10, 10);

		videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				// On the first prepare, playback starts and the range bar is set up. After onPause
				// has set paused, the next prepare restores the saved range and restarts from its
				// start instead. The range listener is attached only in the first branch.
				if (!paused) {
					mp.start();
					playbackHandler.scheduleTick();

					seekBar.setSeekBarChangeListener(new NoInsta.OnRangeChangeListener() {
						@Override
						public void onRangeChanged(int left, int right) {
							// Moving either handle restarts the preview at the range start, and
							// the new bounds go into playbackRange.
							videoView.seekTo(seekBar.getLeftProgress());
							leftPointer.setText(formatTime(left, true));
							rightPointer.setText(formatTime(right, true));
                            currentTime= formatTime(left, true);
                            playbackRange.setStart(left);
							durationText = formatTime(right, true);
	                        playbackRange.setEnd(right);
						}
					});
					final int duration = mp.getDuration();

					durationText = formatTime(duration, true);
					// Clips up to 15 s get the whole duration as their range. For longer clips the
					// second setRightProgress call sets the right handle to 16000, and the bar's
					// duration is set to 15000.
					if (duration <= 15000) {
						seekBar.setMaxValue(duration);
						seekBar.setLeftProgress(0);
						seekBar.setRightProgress(duration);
						seekBar.setProgressMinDiff(0);
						seekBar.setDuration(duration);
                        playbackRange.setEnd(duration);
					} else {
						seekBar.setMaxValue(mp.getDuration());
						seekBar.setLeftProgress(0);
						seekBar.setRightProgress(15000);
						seekBar.setRightProgress(16000);
						seekBar.setProgressMinDiff(0);
						seekBar.setDuration(15000);
					}
				} else {
					seekBar.setLeftProgress(playbackRange.getStart());
					seekBar.setRightProgress(playbackRange.getEnd());
					videoView.seekTo(seekBar.getLeftProgress());
					seekBar.setCurrentPosition(seekBar.getLeftProgress());
					playbackHandler.scheduleTick();
					videoView.start();
					paused = false;
				}
			}
		});

		videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mediaPlayer) {
				// Loops the preview: when the video ends, it starts again from the range start.
				seekBar.setLeftProgress(playbackRange.getStart());
				seekBar.setRightProgress(playbackRange.getEnd());
				videoView.seekTo(seekBar.getLeftProgress());
				seekBar.setCurrentPosition(seekBar.getLeftProgress());
				playbackHandler.scheduleTick();
				videoView.start();
			}
		});

	}

	boolean paused = false;

	View.OnClickListener cropClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// cropRequested is set first, so the handler's next tick pauses the video instead of
			// replaying it. computeCropRect must run here on the UI thread, before the task
			// starts, because it reads view sizes.
			cropRequested = true;
			if (videoView != null) {
				if (videoView.isPlaying())
					videoView.pause();
			}
			computeCropRect();
			new CropTask().execute();
		}
	};

	boolean cropRequested = false;
	private PlaybackHandler playbackHandler = new PlaybackHandler();

	/**
	 * Converts the crop overlay from view pixels to video pixels: value × video size ÷ view size.
	 * With a 1920-wide video in a 1080-wide view, a left edge at 270 gives cropX 480. For 90 and 270
	 * degrees the video's width and height are swapped because the view shows the frame upright.
	 */
	private void computeCropRect() {
		if (rotation == 90 || rotation == 270) {
			float originalWidth = videoHeight;
			float originalHeight = videoWidth;
			float viewWidth = cropView.getWidth();
			float viewHeight = cropView.getHeight();
			// The coordinates come from the library's Edge enum, not from cropView. The float
			// division is truncated by the cast, so a crop can lose up to one pixel on each edge.
			cropX = (int) (originalWidth * Edge.LEFT.getCoordinate() / viewWidth);
			cropRight = (int) (originalWidth * Edge.RIGHT.getCoordinate()/viewWidth);
			cropY = (int) (originalHeight * Edge.TOP.getCoordinate() / viewHeight);
			cropBottom = (int) (originalHeight * Edge.BOTTOM.getCoordinate()/viewHeight);
		}

		else { // non-rotated video
			float originalWidth = videoWidth;
			float originalHeight = videoHeight;
			float viewWidth = cropView.getWidth();
			float viewHeight = cropView.getHeight();
			cropX = (int) (originalWidth * Edge.LEFT.getCoordinate() / viewWidth);
			cropRight = (int) (originalWidth * Edge.RIGHT.getCoordinate()/viewWidth);
			cropY = (int) (originalHeight * Edge.TOP.getCoordinate() / viewHeight);
			cropBottom = (int) (originalHeight * Edge.BOTTOM.getCoordinate()/viewHeight);

		}
	}

	void cropVideo(String start, String duration, String inputVideo,
			String outputVideo, String cropWidth, String cropHeight,
			String cropX, String cropY) {
		/**
		 * -b:v is the video bitrate and -ab the audio bitrate, -ss the start
		 * and -t the duration; -acodec copy keeps the input's audio codec and
		 * -strict experimental allows experimental options.
		 */

		VideoCropperCmd.videoCrop("ffmpeg", "-y", "-ss", start, "-t",
				duration, "-i", inputVideo, "-strict", "experimental","-vf", "crop=w=" + cropWidth + ":h=" + cropHeight + ":x=" + cropX + ":y=" + cropY, 
				"-r", "15", "-ab", "128k", 
				"-vcodec", "mpeg4", "-acodec", "copy", "-b:v", "2500k" , "-sample_fmt","s16", 
				 "-ss", "0", "-t", duration, outputVideo);

		
	}
	
	@SuppressLint("NewApi")
	private class CropTask extends AsyncTask<Void, Void, Void> {
		String inputPath;

		public CropTask() {
			progressDialog = new ProgressDialog(NoInstaActivity.this,R.style.AppDialogTheme);
			progressDialog.setMessage("Cropping Video");
			progressDialog.setCancelable(false);
			progressDialog.show();
		}

		@Override
		protected Void doInBackground(Void... voids) {
			int outX, outY, outWidth, outHeight;
			
			// The crop filter works on the stored frame, so for 90 degrees the axes swap and y is
			// flipped: outputY = videoHeight - cropRight.
			if (rotation == 90) { 

				// Example: a 1920x1080 stored video at 90 has cropX 0, cropRight 1080, cropY 420
				// and cropBottom 1500. This gives outX 420, outWidth 1500 - 420 = 1080, outHeight
				// 1080, and outputY 1080 - 1080 = 0.
				outX = cropY;
				outY = cropX;
				outputRight = cropY;
				outputBottom = cropRight;
				outputCropWidth = cropBottom;
				outputCropHeight = cropX;
				outWidth = outputCropWidth - outX;
				outHeight = outputBottom - outY;
				outputX = outX;
				outputY = videoHeight - (outY + outHeight); //crop y
		
			} else if (rotation == 270) {
				// For 270 the x axis is flipped instead of y. The same crop as in the example
				// above gives outputX 1920 - (420 + 1080) = 420 and outputY 0.
				outX = cropY;
				outY = cropX;
				outputRight = cropY;
				outputBottom = cropRight;
				outputCropWidth = cropBottom;
				outputCropHeight = cropX;
				outWidth = outputCropWidth - outX;
				outHeight = outputBottom - outY;
				outputX = videoWidth - (outX + outWidth); //crop x
				outputY = outY;
			}

			else { // not rotated

				outputX = cropX;
				outputY = cropY;
				outputRight = cropRight;
				outputBottom = cropY;
				outputCropWidth = cropX;
				outputCropHeight = cropBottom;
				// The size is edge minus origin: cropX 480 with cropRight 1440 gives a width of 960.
				outWidth = outputRight - outputX;
				outHeight = outputCropHeight - outputY;

			}
			String source = videoPath;
			inputPath = source;
			String new_source = inputPath;
			String convertedPath;

			// The contains checks match only all-lowercase or all-uppercase extensions. replaceAll
			// ignores case and rewrites every match in the path, including any in directory names,
			// to .mp4. outputPath is createOutputPath applied to that result.
			if ((new_source.contains(".3gp") || new_source.contains(".3GP"))) {
				new_source = new_source.replaceAll("(?i)\\.3gp", ".mp4");
				convertedPath = FileNameUtil.createOutputPath(new_source);
			} else if (new_source.contains(".flv")
					|| new_source.contains(".FLV")) {
				new_source = new_source.replaceAll("(?i)\\.flv", ".mp4");
				convertedPath = FileNameUtil.createOutputPath(new_source);
			} else if (new_source.contains(".mov")
					|| new_source.contains(".MOV")) {
				new_source = new_source.replaceAll("(?i)\\.mov", ".mp4");
				convertedPath = FileNameUtil.createOutputPath(new_source);
			} else if ((new_source.contains(".wmv")
					|| new_source.contains(".WMV"))) {
				new_source = new_source.replaceAll("(?i)\\.wmv", ".mp4");
				convertedPath = FileNameUtil.createOutputPath(new_source);
			} else {
				convertedPath = FileNameUtil.createOutputPath(new_source);
			}

			outputPath = FileNameUtil.createOutputPath(convertedPath);
			// Integer division sends whole seconds to ffmpeg: a start of 2500 ms becomes "2", and
			// a length of 14900 ms becomes "14".
			String startTimeStamp = String.valueOf(playbackRange.getStart() / 1000);
			String durationStamp = String.valueOf(playbackRange.getLength() / 1000);

			try 
			{
	
				cropVideo(startTimeStamp, durationStamp, inputPath, outputPath,""+outWidth, "" + outHeight, "" +outputX, "" +outputY);
			}
			catch(Exception e)
			{
				// On any exception from the crop, what was written of the output is deleted, the
				// source stays and the activity finishes. onPostExecute then finds no output.
				File delVideo = new File(outputPath);
				if(delVideo.exists())
				{
					delVideo.delete();
				}
				finish();
			} 

			return null;
		}

		private String mimeType;

		@Override
		protected void onProgressUpdate(Void... values) {
		}

		@Override
		protected void onPostExecute(Void v) {
			
			progressDialog.dismiss();
			// The MIME type is looked up from the text after the last dot, for example "mp4".
			mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(outputPath.substring(outputPath.lastIndexOf(".") + 1));

			File outputFile = new File(outputPath);
			// With no output file the method returns after closing the dialog, and no viewer
			// opens.
			if (!outputFile.exists())
				return;
			// The file is announced both through MediaScannerConnection and through the scan
			// broadcast, so the gallery picks it up.
			MediaScannerConnection.scanFile(NoInstaActivity.this,
					new String[] { outputFile.getAbsolutePath() },
					new String[] { mimeType }, null);

			NoInstaActivity.this.sendBroadcast(new Intent(
					Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri
							.fromFile(outputFile)));

			Intent intent = new Intent(NoInstaActivity.this, MyVideoView.class);
			intent.putExtra("VideoPath", outputFile.getAbsolutePath());
			intent.putExtra("position", 0);
			intent.putExtra("isfrommain", "0");
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			NoInstaActivity.this.startActivity(intent);
			// The process ends right after startActivity; the viewer is started as a new task.
			System.exit(0);
		}
	}

	private class PlaybackHandler extends Handler {
		/**
		 * Makes sure at most one tick message is queued. It is cleared in handleMessage, and
		 * tickRunnable queues the next tick after a 50 ms delay.
		 */
		private boolean tickPending = false;

		private Runnable tickRunnable = new Runnable() {
			@Override
			public void run() {
				scheduleTick();
			}
		};

		private void scheduleTick() {
			if (!tickPending) {
				tickPending = true;
				sendEmptyMessage(0);
			}
		}

		@Override
		public void handleMessage(Message msg) {
			// Cleared before anything else, so a scheduleTick call from this handler or from a
			// listener can queue a new tick.
			tickPending = false;

			seekBar.setCurrentPosition(videoView.getCurrentPosition());

			// Each tick ends one of three ways: keep polling while playback is inside the range,
			// stop when paused or a crop was requested, or otherwise replay from the range start.
			if (videoView.isPlaying() && videoView.getCurrentPosition() < seekBar.getRightProgress()) {
				postDelayed(tickRunnable, 50);
			} 
			else if (paused || cropRequested)
			{
				if (videoView != null) {
					if (videoView.isPlaying())
						videoView.pause();
				}
			} 
			else // replay
			{
				seekBar.setLeftProgress(playbackRange.getStart());
				seekBar.setRightProgress(playbackRange.getEnd());
				videoView.seekTo(seekBar.getLeftProgress());
				seekBar.setCurrentPosition(seekBar.getLeftProgress());
				playbackHandler.scheduleTick();
				videoView.start();
			}
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The video to edit comes in the "videofilename" extra.
		videoPath = getIntent().getStringExtra("videofilename");
		setContentView(R.layout.media_test_video_insta);

		RelativeLayout relativeLayout = (RelativeLayout) findViewById(R.id.rl_container);
		// The cast needs rl_container's parent to be a LinearLayout. Width and height both get the
		// screen width, so the preview is square.
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) relativeLayout.getLayoutParams();
		screenSize = AppState.getScreenWidth();
		params.width = screenSize;
		params.height = screenSize;
		relativeLayout.setLayoutParams(params);
		cropView = (CropImageView) findViewById(R.id.cropperView);
		// After a configuration change, the retained CropSettings keeps the range; otherwise the
		// fresh one records the path.
		Object o = getLastNonConfigurationInstance();
		if (o != null) {
			playbackRange = (CropSettings) o;
		} else {
			playbackRange.setPath(videoPath);
		}
		// bindViews must run before setupVideo, because the player callbacks use seekBar and the
		// pointers. cropView must be found before either, because setupVideo resizes it.
		bindViews();
		setupVideo();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

	}

	@Override
	protected void onPause() {
		super.onPause();
		// This makes the next onPrepared take the restore branch, and a pending tick pauses
		// instead of replaying.
		paused = true;
		if (videoView != null) {
			if (videoView.isPlaying()) {
				// Saves the playback position before pausing.
				playbackRange.setPosition(videoView.getCurrentPosition());
				videoView.pause();
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		return playbackRange;
	}
}
