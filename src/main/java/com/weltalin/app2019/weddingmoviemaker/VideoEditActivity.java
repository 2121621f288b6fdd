/*
 * Runs the editing screen that previews a slideshow video on a square SurfaceView. On that preview
 * the user picks a frame image, an effect image, movable stickers, a song and a frame rate. Frame
 * and effect picks are drawn into ImageViews and saved as PNG snapshots. On Done, the sticker
 * container is saved too, and CreateVideo draws the effect, frame and sticker PNGs over each "d"
 * image in the temp folder and writes each image back in place. After the last image it starts
 * EditedMovieMaker. Two static MediaPlayers are shared: mp plays the video and mp2 the chosen
 * song, and a Handler polls mp every 10 ms to move the seek bar.
 */
package com.weltalin.app2019.weddingmoviemaker;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.weltalin.app2019.weddingmoviemaker.adapter.FrameAdapter;
import com.weltalin.app2019.weddingmoviemaker.adapter.SongAdapter;
import com.weltalin.app2019.weddingmoviemaker.adapter.VideoEffectAdapter;
import com.weltalin.app2019.weddingmoviemaker.async.AddMusic;
import com.weltalin.app2019.weddingmoviemaker.async.EditedMovieMaker;
import com.weltalin.app2019.weddingmoviemaker.async.SetFrameRate;
import com.weltalin.app2019.weddingmoviemaker.gallery.FolderActivity;
import com.weltalin.app2019.weddingmoviemaker.gallery.PhotosActivity;
import com.weltalin.app2019.weddingmoviemaker.sticker.MySticker;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class VideoEditActivity extends Activity implements SurfaceHolder.Callback {

	/**
	 * Music player, null until a track is accepted in onActivityResult and set back to null in
	 * onDestroy, so each use checks for null first.
	 */
	public static MediaPlayer mp2;
	EditText searchEdit;
	/**
	 * Ranks characters for NameAscending: digits first, then uppercase, then lowercase; a
	 * character not in the string gets index -1 and ranks before all of them.
	 */
	String sortAlphabet = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";
	LinearLayout musicLayout,searchLayout,playLayout,frameRateLayout;
	RelativeLayout noneLayout,untLayout,centerLayout;
	int stickerRequestCode = 333;
	int musicRequestCode = 123456;
	/**
	 * Set by the completion listener; while true, seekUpdation pins both labels to the full length
	 * and stops rescheduling, and the play button clears it and starts polling again.
	 */
	boolean playbackCompleted=false;
	/**
	 * Bitmap given to each new sticker when the sticker picker returns RESULT_OK; this class only
	 * reads it.
	 */
	public static Bitmap stickBit;
	/**
	 * Video player, rebuilt in surfaceCreated each time the surface is created.
	 */
	public static MediaPlayer mp;
	ImageView playPauseButton,searchImage,closeImage,searchButton,doneButton;
	ImageView backButton,secondBackButton;
	RecyclerView frameList,effectList;
	RecyclerView.LayoutManager frameLayoutManager;
	RecyclerView.LayoutManager effectLayoutManager;
	/**
	 * Path of the effect snapshot that CreateVideo decodes; setEffect sets it once the PNG is
	 * written.
	 */
	String effectPath = "";
	String framePath = "";
	File[] tempFiles = null;
	ImageView stickerButton,frameButton,effectButton,musicButton,frameRateButton;
	private SurfaceHolder holder;
	/**
	 * Static reference to the running screen, set in onCreate.
	 */
	public static Activity mActivity;
	TextView startTimeText, endTimeText,titleText,titleText1;
	SeekBar playerSeek;
	Typeface typeface;
	String[] frameAssets, effectAssets;
	/**
	 * One of "2", "4", "6" or "8", matching the highlighted rate button; passed as a string to
	 * SetFrameRate and EditedMovieMaker.
	 */
	String frameRate = "2";
	private ImageLoader imageLoader;
	ImageView frameImage, effectImage, x2Image, x4Image, x6Image, x8Image;


	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.video_edit);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

		playbackCompleted = false;
		// The dialog is kept in a static field; the song scan dismisses it, and it is shown while
		// the frame rate changes and while the video is built.
		progress = new ProgressDialog(this);
		progress.setMessage("Loading...");
		progress.setCancelable(false);
		mActivity = this;

		musicPath = "";
		effectPath = "";
		stickerPath = "";
		framePath ="";
		frameRate = "2";

		musicLayout = (LinearLayout) findViewById(R.id.music_lay);
		playLayout = (LinearLayout) findViewById(R.id.play_lay);
		searchLayout =(LinearLayout) findViewById(R.id.searchlay);

		noneLayout = findViewById(R.id.none_lay);
		backButton = (ImageView) findViewById(R.id.back);
		doneButton = (ImageView) findViewById(R.id.done);
		effectImage = findViewById(R.id.effect_img);
		frameImage = findViewById(R.id.frame_img);
		untLayout = findViewById(R.id.unt);
		centerLayout = findViewById(R.id.center_lay);
		startTimeText = (TextView) findViewById(R.id.start_time);
		endTimeText = (TextView) findViewById(R.id.end_time);
		titleText = (TextView)findViewById(R.id.title);
		titleText1 = (TextView) findViewById(R.id.title1);
		playPauseButton = (ImageView) findViewById(R.id.play_pause);
		playerSeek = (SeekBar) findViewById(R.id.player_seek);

		searchImage = (ImageView) findViewById(R.id.search_img);
		closeImage = (ImageView) findViewById(R.id.close_img);
		secondBackButton = findViewById(R.id.back1);
		searchButton = (ImageView) findViewById(R.id.search_btn);
		frameButton = (ImageView) findViewById(R.id.frame_btn);
		effectButton = (ImageView) findViewById(R.id.effect_btn);
		musicButton = (ImageView) findViewById(R.id.music_btn);
		stickerButton = (ImageView) findViewById(R.id.sticker_btn);
		frameRateButton = findViewById(R.id.frame_rate_btn);

		frameContainer = (FrameLayout) findViewById(R.id.frame);
		frameList = (RecyclerView) findViewById(R.id.frame_list);
		effectList = (RecyclerView) findViewById(R.id.effect_list);
		surfaceView = (SurfaceView) findViewById(R.id.bg_video);

		x2Image = (ImageView)findViewById(R.id.x2img);
		x4Image = (ImageView)findViewById(R.id.x4img);
		x6Image = (ImageView)findViewById(R.id.x6img);
		x8Image = (ImageView)findViewById(R.id.x8img);
		frameRateLayout = (LinearLayout)findViewById(R.id.frame_rate_lay);

		// Registering the callback leads to surfaceCreated, which builds mp and loads the preview
		// video; listeners that touch mp rely on this having happened.
		holder = surfaceView.getHolder();
		holder.addCallback(this);

		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onBackPressed();
			}
		});

		// If listing fails, the arrays stay null and are passed on as they are to the adapters and
		// to setFrame and setEffect.
		try {
			frameAssets = getResources().getAssets().list("Frame");
			effectAssets = getResources().getAssets().list("effect");
		}catch (Exception e){
			e.printStackTrace();
		}

		typeface = Typeface.createFromAsset(getAssets(),"Montserrat-Regular_0.otf");
		titleText.setTypeface(typeface);
		titleText1.setTypeface(typeface);
		startTimeText.setTypeface(typeface);
		endTimeText.setTypeface(typeface);
		frameAdapter = new FrameAdapter(this,frameAssets);
		frameList.setAdapter(frameAdapter);
		frameLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
		effectLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);

		frameList.setLayoutManager(frameLayoutManager);
		effectList.setLayoutManager(effectLayoutManager);

		// Every overlay layer gets the same square with side equal to the screen width, so their
		// snapshots line up; a 1080-pixel-wide screen gives 1080 by 1080 for the surface, sticker
		// container, effect and frame views.
		int width = getResources().getDisplayMetrics().widthPixels;
		centerLayout.setLayoutParams(new RelativeLayout.LayoutParams(width,width));
		RelativeLayout.LayoutParams frameParams = new RelativeLayout.LayoutParams(width, width);
		surfaceView.setLayoutParams(frameParams);
		frameContainer.setLayoutParams(frameParams);
		effectImage.setLayoutParams(frameParams);
		frameImage.setLayoutParams(frameParams);

		// Each toolbar button first clears all pressed icons, hides the other panels, then opens
		// its own; tapping it again while open closes it and leaves its icon unpressed.
		frameButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				resetToolButtons();
				effectList.setVisibility(View.GONE);
				frameRateLayout.setVisibility(View.GONE);
				if (frameList.getVisibility() == View.GONE) {
					frameList.setVisibility(View.VISIBLE);
					frameButton.setImageResource(R.drawable.frame2_pressed);
				} else {
					frameList.setVisibility(View.GONE);
				}
			}
		});

		effectButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				resetToolButtons();
				frameList.setVisibility(View.GONE);
				frameRateLayout.setVisibility(View.GONE);
				if (effectList.getVisibility() == View.GONE) {
					effectList.setVisibility(View.VISIBLE);
					effectButton.setImageResource(R.drawable.effect2_pressed);
				} else {
					effectList.setVisibility(View.GONE);
				}
			}
		});

		stickerButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				resetToolButtons();
				effectList.setVisibility(View.GONE);
				frameList.setVisibility(View.GONE);
				frameRateLayout.setVisibility(View.GONE);
				// EditActivity.act is set before the picker opens; the picked sticker is added in
				// onActivityResult.
				EditActivity.act = 1;
				startActivityForResult(new Intent(getApplicationContext(), SelectStickerActivity.class), stickerRequestCode);
			}
		});
		musicButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				resetToolButtons();
				effectList.setVisibility(View.GONE);
				frameList.setVisibility(View.GONE);
				frameRateLayout.setVisibility(View.GONE);
				musicLayout.setVisibility(View.VISIBLE);
			}
		});
		frameRateButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				resetToolButtons();
				effectList.setVisibility(View.GONE);
				frameList.setVisibility(View.GONE);
				if (frameRateLayout.getVisibility() == View.GONE) {
					frameRateLayout.setVisibility(View.VISIBLE);
					frameRateButton.setImageResource(R.drawable.f_rate_pressed);
				}else {
					frameRateLayout.setVisibility(View.GONE);
				}
			}
		});

		doneButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Disabling the button stops a second tap from starting another build. The earlier
				// screens are then closed through their static mActivity fields, and the shared
				// photo list is cleared.
				doneButton.setEnabled(false);
				ArrangeImageActivity.mActivity.finish();
				EditActivity.mActivity.finish();
				FolderActivity.mActivity.finish();
				PhotosActivity.mActivity.finish();
				VideoMaker_Utils.photos.clear();
				progress.setMessage("Creating Video...");
				progress.show();
				if (mp2 != null)
					mp2.reset();
				mp.pause();
				// The current sticker leaves edit mode before saveStickerLayer takes its snapshot.
				if(mCurrentView != null){
					mCurrentView.setInEdit(false);
				}
				saveStickerLayer();
				Handler handler = new Handler();
				// Composition starts 200 ms later on the main looper, after the progress dialog
				// has been shown.
				handler.postDelayed(new Runnable() {
					public void run() {
						new CreateVideo().execute(new String[0]);
					}
				}, 200);

			}
		});

		playPauseButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// After the video has ended, polling must be started again, since seekUpdation
				// stopped rescheduling itself.
				if(playbackCompleted){
					playbackCompleted = false;
					seekUpdation();
				}
				// When the video is within its first second, the song is rewound so both start
				// together.
				if (mp2 != null && mp.getCurrentPosition() < 1000) {
					mp2.seekTo(0);
				}
				if (mp.isPlaying()) {
					mp.pause();
					playPauseButton.setImageResource(R.drawable.play);
				} else {
					mp.start();
					playPauseButton.setImageResource(R.drawable.pause);
				}
				// mp2 is toggled by its own playing state, not by mp's, so the two stay in step
				// only if they were in step before the tap.
				if (mp2 == null) {

				} else {
					if (mp2.isPlaying()) {
						mp2.pause();
					} else {
						mp2.start();
					}
				}
			}
		});
		songListView = (ListView) findViewById(R.id.list);
		searchEdit = (EditText) findViewById(R.id.search);
		searchEdit.setTypeface(typeface);
		// The song list is emptied, then refilled on a background thread by a scan of all external
		// storage.
		songs.clear();
		new SongFinder().execute(new String[0]);

		songListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
				// The chosen path is handed to MusicEditActivity through
				// VideoMaker_Utils.music_url; the accepted result returns to onActivityResult.
				VideoMaker_Utils.music_url = songs.get(i).getPath();
				startActivityForResult(new Intent(getApplicationContext(),MusicEditActivity.class),musicRequestCode);
				closeImage.performClick();
			}
		});

		// A click listener makes this layout clickable, so taps on it are consumed and do not
		// reach views below.
		untLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
			}
		});
		// Tapping the video takes the current sticker out of edit mode.
		surfaceView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if(mCurrentView != null){
					mCurrentView.setInEdit(false);
				}
			}
		});

		closeImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				searchLayout.setVisibility(View.GONE);
				secondBackButton.setVisibility(View.VISIBLE);
				// Clearing the text also runs the search filter with an empty string once the song
				// scan has added its watcher.
				searchEdit.setText("");
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
			}
		});
		noneLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
			}
		});
		secondBackButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onBackPressed();
			}
		});
		searchButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				searchEdit.requestFocus();
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(searchEdit, InputMethodManager.SHOW_IMPLICIT);
				searchLayout.setVisibility(View.VISIBLE);
				secondBackButton.setVisibility(View.GONE);
			}
		});

		// Each rate button resets the icons and rewinds the song, but SetFrameRate runs only when
		// the rate actually changes; tapping the current rate does nothing more.
		x2Image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				resetFrameRateButtons();
				x2Image.setImageResource(R.drawable.x2_pressed);
				if (!frameRate.equals("2")) {
					frameRate = "2";
					changeFrameRate();
				}
			}
		});
		x4Image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				resetFrameRateButtons();
				x4Image.setImageResource(R.drawable.x4_pressed);
				if (!frameRate.equals("4")) {
					frameRate = "4";
					changeFrameRate();
				}
			}
		});
		x6Image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				resetFrameRateButtons();
				x6Image.setImageResource(R.drawable.x6_pressed);
				if (!frameRate.equals("6")) {
					frameRate = "6";
					changeFrameRate();
				}
			}
		});
		x8Image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				resetFrameRateButtons();
				x8Image.setImageResource(R.drawable.x8_pressed);
				if (!frameRate.equals("8")) {
					frameRate = "8";
					changeFrameRate();
				}
			}
		});

		// Frame and effect start at index 0 after 200 ms, when the views are laid out.
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				setFrame(0);
				setEffect(0);
			}
		}, 200);


		String imageFile;
		getFromSdcard();

		// The effect list's adapter gets the image whose path contains "d1.jpg" as its preview; if
		// several match the last one wins, and if none do the list gets no adapter.
		for (int i = 0; i < imageFiles.size(); i++) {
			imageFile = imageFiles.get(i);
			if (imageFile.contains("d1.jpg")) {
				effectAdapter = new VideoEffectAdapter(this, effectAssets, imageFile);
				effectList.setAdapter(effectAdapter);
			}
		}
		initImageLoader();

		setLayoutSizes();
	}

	/**
	 * Resetting and re-preparing mp2 puts the song back at its start, stopped; if that fails the
	 * error is ignored and mp2 is left reset.
	 */
	void resetFrameRateButtons() {
		if (mp2 != null) {
			mp2.reset();
			try {
				mp2.setDataSource(this, Uri.parse(musicPath));
				mp2.prepare();
			} catch (Exception e) {

			}
		}
		x2Image.setImageResource(R.drawable.x2_unpressed);
		x4Image.setImageResource(R.drawable.x4_unpressed);
		x6Image.setImageResource(R.drawable.x6_unpressed);
		x8Image.setImageResource(R.drawable.x8_unpressed);
	}

	/**
	 * The dialog appears first; 100 ms later SetFrameRate gets this activity and the new rate
	 * string.
	 */
	void changeFrameRate() {
		progress.show();
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				new SetFrameRate(VideoEditActivity.this, frameRate).execute();
			}
		}, 100);
	}
	void resetToolButtons(){
		frameButton.setImageResource(R.drawable.frame2_unpressed);
		effectButton.setImageResource(R.drawable.effect2_unpressed);
		frameRateButton.setImageResource(R.drawable.f_rate_unpressed);
	}
	/**
	 * Adds every file in the temp folder whose name contains "d", then sorts by
	 * ArrangeImageActivity.BY_NUMBER. It appends without clearing, so callers clear imageFiles
	 * first; a missing folder leaves the list unchanged.
	 */
	public void getFromSdcard() {
		File array = new File(Environment.getExternalStorageDirectory(), getString(R.string.app_name) + "/" + getString(R.string.temp_folder));
		if (array.isDirectory()) {
			tempFiles = array.listFiles();
			for (int i = 0; i < tempFiles.length; i++) {
				if (tempFiles[i].getName().contains("d")) {
					imageFiles.add(tempFiles[i].getAbsolutePath());
				}
			}
			Collections.sort(imageFiles, ArrangeImageActivity.BY_NUMBER);
		}
	}

	VideoEffectAdapter effectAdapter;
	SongAdapter songAdapter;

	/**
	 * collectSongs fills songs off the main thread; finishSongScan then runs on the UI thread, so
	 * the adapter and search watcher exist only after the scan ends.
	 */
	class SongFinder extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... objects) {
			return scanSongs(objects);
		}

		@Override
		protected void onPostExecute(String o) {
			finishSongScan(o);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		protected void finishSongScan(String songs){
			// Sorting happens before the adapter is built, so the list first shows in
			// NameAscending order.
			Collections.sort(VideoEditActivity.this.songs, new NameAscending());
			progress.dismiss();
			songAdapter = new SongAdapter(VideoEditActivity.this,VideoEditActivity.this.songs);
			songListView.setAdapter(songAdapter);
			searchEdit.addTextChangedListener(new TextWatcher() {
				@Override
				public void beforeTextChanged(CharSequence s, int i, int i1, int i2) {

				}

				@Override
				public void onTextChanged(CharSequence s, int i, int i1, int i2) {

				}

				@Override
				public void afterTextChanged(Editable editable) {

					// The query is lowercased with the default locale before filtering.
					String text = searchEdit.getText().toString().toLowerCase(Locale.getDefault());
					songAdapter.filter(text);

				}
			});
			super.onPostExecute(songs);
		}
		protected String scanSongs(String... strings){
			collectSongs(new File(""+ Environment.getExternalStorageDirectory()));
			return null;
		}
	}
	/**
	 * Compares titles character by character by rank in sortAlphabet and stops at the first rank
	 * that differs. For "b.mp3" against "B.mp3", 'b' ranks 37 and 'B' ranks 11, giving 26, so
	 * "B.mp3" comes first. If the shared prefix ties, the shorter title comes first: "ab" against
	 * "abc" gives 2 - 3 = -1. Characters missing from sortAlphabet all rank -1, so '.', ' ' and
	 * '_' tie with each other.
	 */
	class NameAscending implements Comparator<Songs> {
		@Override
		public int compare(Songs p1, Songs p2) {
			int index = 0;
			int p1Index = 0;
			int p2Index = 0;
			// The p1Index == p2Index test ends the loop right after the first differing pair,
			// leaving those two ranks for the return.
			while (index < Math.min(p1.getTitle().length(), p2.getTitle().length()) && p1Index == p2Index) {
				p1Index = sortAlphabet.indexOf(p1.getTitle().charAt(index));
				p2Index = sortAlphabet.indexOf(p2.getTitle().charAt(index));
				index++;
			}
			if (p1Index == p2Index && p1.getTitle().length() != p2.getTitle().length())
				return p1.getTitle().length()-p2.getTitle().length();
			return p1Index - p2Index;

		}
	}
	/**
	 * For pos 0 the view is cleared first; the asset at pos is then loaded either way, so index 0
	 * still shows the first entry of the Frame folder.
	 */
	public void setFrame(final int pos) {

		try {
			if (pos == 0) {
				frameImage.setImageDrawable(null);
			}
		} catch (Exception e) {
			Log.e("Asset Download : ", e.toString());
			return;
		}

		try {
			InputStream frameStream = getAssets().open("Frame/" + frameAssets[pos]);
			Drawable background = Drawable.createFromStream(frameStream, null);
			frameStream.close();
			frameImage.setImageDrawable(background);

		} catch (IOException e) {
			e.printStackTrace();
		}

		// The snapshot is taken 100 ms later on the main thread, after the new image has had a
		// chance to draw. Turning the drawing cache off and on drops the old cached bitmap so
		// buildDrawingCache renders the current one. The PNG goes to the temp folder as frame.png.
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {

			public void run() {


				File file_save = new File(Environment.getExternalStorageDirectory() + "/" + getResources()
						.getString(R.string.app_name) + "/" + getString(R.string.temp_folder));
				file_save.mkdir();

				frameImage.setDrawingCacheEnabled(false);
				frameImage.setDrawingCacheEnabled(true);
				frameImage.buildDrawingCache();
				Bitmap b = frameImage.getDrawingCache();

				File saveFile = new File(file_save, "frame.png");
				// framePath is set before the write, so it names the file even if writing fails
				// below.
				framePath = saveFile.getAbsolutePath();
				if (saveFile.exists()) {
					saveFile.delete();
				}

				FileOutputStream fos = null;
				try {
					fos = new FileOutputStream(saveFile);
					b.compress(Bitmap.CompressFormat.PNG, 90, fos);
					fos.flush();
					fos.close();

				} catch (Exception e) {
					Log.e("Save : ", "Failed");
				}


			}
		}, 100);

	}
	/**
	 * Renders the sticker container, with every sticker in it, into .tempImages/sticker.png. It
	 * runs on the UI thread before CreateVideo starts, so the file exists when doCreate decodes
	 * it.
	 */
	void saveStickerLayer(){
		String file_save = Environment.getExternalStorageDirectory() + "/" + getResources()
				.getString(R.string.app_name);

		frameContainer.setDrawingCacheEnabled(false);
		frameContainer.setDrawingCacheEnabled(true);
		frameContainer.buildDrawingCache();
		Bitmap b = frameContainer.getDrawingCache();
		File file = new File(file_save + "/.tempImages");
		file.mkdirs();
		File saveFile = new File(file, "sticker.png");
		stickerPath = saveFile.getAbsolutePath();
		if (saveFile.exists()) {
			saveFile.delete();
		}

		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(saveFile);
			b.compress(Bitmap.CompressFormat.PNG, 90, fos);
			fos.flush();
			fos.close();

		} catch (Exception e) {
			Log.e("Save : ", "Failed");
		}
	}
	/**
	 * Replaces the image at imageTitle with the composited bitmap as JPEG at quality 100. Only the
	 * call whose index equals the last position of imageFiles starts EditedMovieMaker; with five
	 * images that is i == 4. If that last write throws, the catch logs and the maker is not
	 * started.
	 */
	void saveEditedImage(final Bitmap toEdit, final String imageTitle, final int i){
		File file = new File(imageTitle);
		if (file.exists()) {
			file.delete();
		}
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(file);
			toEdit.compress(Bitmap.CompressFormat.JPEG, 100, fos);
			fos.flush();
			fos.close();

			if (i == imageFiles.size() - 1) {
				new EditedMovieMaker(VideoEditActivity.this, frameRate, musicPath).execute();
			}

		} catch (Exception e) {
			Log.e("Save : ", "Failed");
		}

	}


	class CreateVideo extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... objects) {
			return doCreate(objects);
		}

		@Override
		protected void onPostExecute(String o) {
			onFinished(o);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		protected void onFinished(String s){
			super.onPostExecute(s);
		}

		/**
		 * Reloads the image list from disk, decodes the three overlay PNGs once, and composites
		 * each page in order on the background thread. BitmapFactory.decodeFile returns null for a
		 * path it cannot decode, including an empty one.
		 */
		protected String doCreate(String... strings){
			imageFiles.clear();
			Bitmap stickerBitmap;
			Bitmap frameBitmap;
			Bitmap effectBitmap;
			String startImage;
			String endImage;
			getFromSdcard();
			stickerBitmap = BitmapFactory.decodeFile(stickerPath);
			frameBitmap = BitmapFactory.decodeFile(framePath);
			effectBitmap = BitmapFactory.decodeFile(effectPath);
			startImage = Environment.getExternalStorageDirectory() + File.separator
					+ getString(R.string.app_name) + File.separator
					+ getString(R.string.temp_folder) + File.separator + "start.jpg";
			endImage = Environment.getExternalStorageDirectory() + File.separator
					+ getString(R.string.app_name) + File.separator
					+ getString(R.string.temp_folder) + File.separator + "en.jpg";

			// The start page (the first d file) and the end page (the last) get no overlays.
			if (new File(startImage).exists()) {
				imageFiles.remove(0);
			}
			if (new File(endImage).exists()) {
				imageFiles.remove(imageFiles.size() - 1);
			}
			// Each page is written back over its own file, and saveEditedImage gets the index so
			// it can spot the last page.
			for (int i = 0; i < imageFiles.size(); i++) {
				Bitmap resultBitmap = createSquaredBitmap(BitmapFactory.decodeFile(imageFiles.get(i)), effectBitmap, frameBitmap, stickerBitmap);

				saveEditedImage(resultBitmap, imageFiles.get(i), i);
			}
			return null;
		}
	}
	/**
	 * The canvas side is the larger source dimension: a 720 by 1280 photo gives a 1280 by 1280
	 * canvas, drawn at the top left with black filling the right 560 pixels. Effect, frame and
	 * sticker are drawn in that order at the origin, unscaled, so later layers cover earlier ones.
	 * The result uses ARGB_4444.
	 */
	private Bitmap createSquaredBitmap(Bitmap tempBit, Bitmap effectBitmap, Bitmap frameBitmap, Bitmap stickerBitmap) {
		int size = Math.max(tempBit.getWidth(), tempBit.getHeight());
		Bitmap toEdit = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_4444);
		Canvas imageCanvas = new Canvas(toEdit);
		imageCanvas.drawColor(Color.BLACK);
		imageCanvas.drawBitmap(tempBit, 0, 0, null);
		imageCanvas.drawBitmap(effectBitmap, 0, 0, null);
		imageCanvas.drawBitmap(frameBitmap, 0, 0, null);
		imageCanvas.drawBitmap(stickerBitmap, 0, 0, null);
		return toEdit;
	}

	/**
	 * Copies in 1024-byte chunks until read returns -1; neither stream is closed here.
	 */
	private void copyFile(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[1024];
		int read;
		while ((read = in.read(buffer)) != -1) {
			out.write(buffer, 0, read);
		}
	}

	/**
	 * Works like setFrame but saves to .tempImages/effect.png. For pos 0 effectPath is emptied,
	 * yet the delayed snapshot sets it again, so CreateVideo still gets a file.
	 */
	public void setEffect(final int pos) {

		try {
			if (pos == 0) {
				effectImage.setImageDrawable(null);
				effectPath = "";
			}
		} catch (Exception e) {
			e.toString();
			return;
		}

		try {
			InputStream effectStream = getAssets().open("effect/" + effectAssets[pos]);
			Drawable background = Drawable.createFromStream(effectStream, null);
			effectStream.close();
			effectImage.setImageDrawable(background);

		} catch (IOException e) {
			e.printStackTrace();
		}

		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {

			public void run() {


				String file_save = Environment.getExternalStorageDirectory() + "/" + getResources()
						.getString(R.string.app_name);

				effectImage.setDrawingCacheEnabled(false);
				effectImage.setDrawingCacheEnabled(true);
				effectImage.buildDrawingCache();
				Bitmap b = effectImage.getDrawingCache();

				File file = new File(file_save + "/.tempImages");
				file.mkdirs();
				File saveFile = new File(file, "effect.png");
				effectPath = saveFile.getAbsolutePath();
				if (saveFile.exists()) {
					saveFile.delete();
				}

				FileOutputStream fos = null;
				try {
					fos = new FileOutputStream(saveFile);
					b.compress(Bitmap.CompressFormat.PNG, 90, fos);
					fos.flush();
					fos.close();

				} catch (Exception e) {
					Log.e("Save : ", "Failed");
				}


			}
		}, 100);


	}
	/**
	 * Sizes are scaled from a 1080 by 1920 reference: width times n over 1080 and height times n
	 * over 1920. On a 720 by 1280 screen the back button becomes 63 by 63 and its margin 20. The
	 * rate buttons use width for both sides, keeping their 220 to 100 ratio whatever the screen
	 * height.
	 */
	void setLayoutSizes(){
		RelativeLayout.LayoutParams searchButLay = new RelativeLayout.LayoutParams((getResources().getDisplayMetrics().widthPixels * 95) / 1080, (getResources().getDisplayMetrics().heightPixels * 95) / 1920);
		searchButLay.addRule(RelativeLayout.CENTER_VERTICAL);
		int searchValue = (getResources().getDisplayMetrics().widthPixels * 30) / 1080;
		searchButLay.setMargins(searchValue, 0, 0, 0);
		backButton.setLayoutParams(searchButLay);
		secondBackButton.setLayoutParams(searchButLay);
		RelativeLayout.LayoutParams searchButLay2 = new RelativeLayout.LayoutParams((getResources().getDisplayMetrics().widthPixels * 95) / 1080, (getResources().getDisplayMetrics().heightPixels * 95) / 1920);
		searchButLay2.addRule(RelativeLayout.CENTER_VERTICAL);
		searchButLay2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		searchButLay2.setMargins(0, 0, searchValue, 0);
		doneButton.setLayoutParams(searchButLay2);
		searchButton.setLayoutParams(searchButLay2);
		LinearLayout.LayoutParams bottomButLay = new LinearLayout.LayoutParams((getResources().getDisplayMetrics().widthPixels * 216) / 1080, (getResources().getDisplayMetrics().heightPixels * 180) / 1920);
		frameButton.setLayoutParams(bottomButLay);
		effectButton.setLayoutParams(bottomButLay);
		stickerButton.setLayoutParams(bottomButLay);
		musicButton.setLayoutParams(bottomButLay);
		frameRateButton.setLayoutParams(bottomButLay);
		RelativeLayout.LayoutParams playLay = new RelativeLayout.LayoutParams((getResources().getDisplayMetrics().widthPixels * 75) / 1080, (getResources().getDisplayMetrics().heightPixels * 75) / 1920);
		playLay.addRule(RelativeLayout.CENTER_IN_PARENT);
		playPauseButton.setLayoutParams(playLay);
		RelativeLayout.LayoutParams playLayRl = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (getResources().getDisplayMetrics().heightPixels * 140) / 1920);
		playLayRl.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		playLayout.setLayoutParams(playLayRl);
		RelativeLayout.LayoutParams searchLay = new RelativeLayout.LayoutParams((getResources().getDisplayMetrics().widthPixels * 1010) / 1080, (getResources().getDisplayMetrics().heightPixels * 90) / 1920);
		searchLay.addRule(RelativeLayout.CENTER_IN_PARENT);
		searchLayout.setLayoutParams(searchLay);
		RelativeLayout.LayoutParams searImgLay = new RelativeLayout.LayoutParams((getResources().getDisplayMetrics().widthPixels * 46) / 1080, (getResources().getDisplayMetrics().heightPixels * 46) / 1920);
		searImgLay.addRule(RelativeLayout.CENTER_IN_PARENT);
		searchImage.setLayoutParams(searImgLay);
		closeImage.setLayoutParams(searImgLay);
		RelativeLayout.LayoutParams rateLay = new RelativeLayout.LayoutParams((getResources().getDisplayMetrics().widthPixels * 220) / 1080, (getResources().getDisplayMetrics().widthPixels * 100) / 1080);
		rateLay.addRule(RelativeLayout.CENTER_IN_PARENT);
		x2Image.setLayoutParams(rateLay);
		x4Image.setLayoutParams(rateLay);
		x6Image.setLayoutParams(rateLay);
		x8Image.setLayoutParams(rateLay);
	}

	/**
	 * Formats milliseconds as mm:ss with seconds taken as the remainder of a minute; 125000 ms
	 * gives 2 minutes and 125 - 120 = 5 seconds, shown as "02:05". The seek bar max is the
	 * duration in milliseconds, so progress uses the same unit. Until playback completes, it posts
	 * itself again every 10 ms.
	 */
	public void seekUpdation() {
		int actualPosition = mp.getDuration();
		int currentPosition = mp.getCurrentPosition();
		String actualTime = String.format("%02d:%02d", TimeUnit.MILLISECONDS.toMinutes(actualPosition), TimeUnit.MILLISECONDS.toSeconds(actualPosition) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(actualPosition)));
		startTimeText.setText(String.format("%02d:%02d", TimeUnit.MILLISECONDS.toMinutes(currentPosition), TimeUnit.MILLISECONDS.toSeconds(currentPosition) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(currentPosition))));
		endTimeText.setText(actualTime);
		playerSeek.setProgress(mp.getCurrentPosition());
		if(playbackCompleted){
			startTimeText.setText(actualTime);
			endTimeText.setText(actualTime);
			playerSeek.setProgress(playerSeek.getMax());
		}else{
			handler.postDelayed(seekRunnable, 10);
		}
	}

	Runnable seekRunnable = new Runnable() {
		@Override
		public void run() {
			seekUpdation();
		}
	};

	/**
	 * Handler for the seek loop; the locals also named handler elsewhere shadow it, so
	 * removeCallbacks on this field stops only seekRunnable.
	 */
	Handler handler = new Handler();
	public static ProgressDialog progress;
	FrameAdapter frameAdapter;

	/**
	 * Walks the tree depth first and adds every file whose name ends in ".mp3", matched
	 * case-sensitively, with the file name as title. Recursion depth follows folder depth.
	 */
	void collectSongs(File file){
		File[] files = file.listFiles();
		// unreadable directories give no listing
		if (files == null) {
			return;
		}
		for (File f : files){
			if(f.isDirectory()){
				collectSongs(f);
			}else{
				// A file passes if any one of the three checks holds.
				if(f.isFile() || f.canRead() || f.getTotalSpace() > 0) {
					String name = f.getName();
					if (name.endsWith(".mp3")){
						songs.add(new Songs(f.getName(),f.getAbsolutePath()));
					}
				}
			}
		}
	}
	ArrayList<Songs> songs = new ArrayList<>();
	ListView songListView;
	String stickerPath = "";
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// On RESULT_OK the sticker picker's bitmap in stickBit becomes a new sticker.
		if (requestCode == stickerRequestCode && resultCode == Activity.RESULT_OK) {
			addStickerView();
		}
		if (requestCode == musicRequestCode && resultCode == Activity.RESULT_OK) {
			// The path accepted by MusicEditActivity is read back from VideoMaker_Utils.music_url.
			musicPath = VideoMaker_Utils.music_url;
			musicLayout.setVisibility(View.GONE);
			// A new player is created for each accepted track, freeing the earlier one. A track
			// that cannot be prepared is dropped.
			if (mp2 != null)
				mp2.release();
			mp2 =new MediaPlayer();
			try{
				mp2.setDataSource(this, Uri.parse(musicPath));
				mp2.prepare();
			}catch (Exception e){
				mp2.release();
				mp2 = null;
				musicPath = "";
			}
		}
	}

	/**
	 * The one sticker in edit mode; setCurrentEdit turns the previous one off before turning the
	 * new one on.
	 */
	public static MySticker mCurrentView;
	/**
	 * Stickers in stacking order, last on top; onTop moves the touched one to the end.
	 */
	private ArrayList<View> mViews = new ArrayList<>();
	String musicPath = "";
	/**
	 * Writes to Video/temp11.mp4 under the app folder. The seek bar max gives the length in whole
	 * seconds, so 45800 ms becomes "45"; it is passed as both duration and duration1, with "0" for
	 * start and end.
	 */
	public void addMusic(String vi){


		String outputfile = new File(Environment.getExternalStorageDirectory() + "/" + getResources()
				.getString(R.string.app_name)+"/Video").getAbsoluteFile()+ File.separator + "temp11.mp4";
		String audioData = musicPath;
		String startTime = "0";
		String duration = "" + playerSeek.getMax()/1000;
		String endvalue = "0";
		String duration1 = duration;

		new AddMusic(VideoEditActivity.this,startTime,duration,vi,endvalue,audioData,duration1,outputfile).execute();
	}
	/**
	 * Sorted paths of the temp "d" images; getFromSdcard appends to it, so doCreate clears it
	 * first.
	 */
	ArrayList<String> imageFiles = new ArrayList<>();
	private void setCurrentEdit(MySticker stickerView){
		if(mCurrentView != null){
			mCurrentView.setInEdit(false);
		}
		mCurrentView = stickerView;
		mCurrentView.setInEdit(true);
	}

	/**
	 * Each sticker fills the container, gets stickBit, goes on top of mViews and becomes the one
	 * in edit mode; deleting removes it from both the list and the container.
	 */
	private void addStickerView () {
		final MySticker sticker = new MySticker(this);
		sticker.setBitmap(stickBit);
		sticker.setOperationListener(new MySticker.OperationListener() {
			@Override
			public void onDeleteClick() {

				mViews.remove(sticker);
				frameContainer.removeView(sticker);
			}

			@Override
			public void onEdit(MySticker stickerView) {
				mCurrentView.setInEdit(false);
				mCurrentView = stickerView;
				mCurrentView.setInEdit(true);
			}

			@Override
			public void onTop(MySticker stickerView) {
				// Draws the touched sticker over the others and moves it to the end of mViews.
				stickerView.bringToFront();
				int position = mViews.indexOf(stickerView);
				if (position == mViews.size() - 1) {
					return;
				}
				mViews.add(mViews.remove(position));
			}
		});
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		frameContainer.addView(sticker, params);
		mViews.add(sticker);
		setCurrentEdit(sticker);
	}
	@Override
	public void onBackPressed() {
		// Back first closes the song panel and its search bar; only when that panel is hidden does
		// it leave the screen.
		if (musicLayout.getVisibility() == View.VISIBLE) {
			closeImage.performClick();
			musicLayout.setVisibility(View.GONE);
		} else {

			// The seek bar stops polling before the player it reads is reset.
			handler.removeCallbacks(seekRunnable);
			mp.reset();
			super.onBackPressed();
		}
	}

	@Override
	protected void onDestroy() {
		// Done leaves without Back, so the seek bar stops polling here too, and the music
		// player is freed.
		handler.removeCallbacks(seekRunnable);
		if (mp2 != null) {
			mp2.release();
			mp2 = null;
		}
		super.onDestroy();
	}
	@Override
	protected void onPause() {
		// Both players pause and the icon shows play, so the next tap resumes; playbackCompleted
		// is left unchanged.
		if(mp != null)
			mp.pause();
		if(mp2 != null)
			mp2.pause();
		playPauseButton.setImageResource(R.drawable.play);
		super.onPause();
	}
	FrameLayout frameContainer;
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		String videoPath = new File(Environment.getExternalStorageDirectory() + "/" + getResources().getString(R.string.app_name)
				+ "/Video").getAbsoluteFile() + File.separator + "temp.mp4";
		VideoMaker_Utils.video_url = videoPath;
		// The player of an earlier surface is freed before it is replaced.
		if (mp != null)
			mp.release();
		mp = new MediaPlayer();
		mp.setDisplay(holder);
		setVideo(VideoMaker_Utils.video_url);

	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {

	}
	SurfaceView surfaceView;

	/**
	 * Prepares synchronously, then starts and pauses after 10 ms so the first frame shows on the
	 * surface. When the video ends, the completion listener shows play, fills the seek bar and
	 * re-prepares the song at its start. Any exception is swallowed, and then the seek bar and
	 * polling are not set up.
	 */
	public void setVideo(String vi) {
		try {
			mp.reset();
			mp.setDataSource(this, Uri.parse(vi));
			mp.prepare();
			mp.start();
			Handler handler1 = new Handler();
			handler1.postDelayed(new Runnable() {
				@Override
				public void run() {
					mp.pause();
				}
			}, 10);
			mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					playPauseButton.setImageResource(R.drawable.play);
					playerSeek.setProgress(playerSeek.getMax());
					playbackCompleted = true;
					if (mp2 != null) {
						mp2.reset();
						try {
							mp2.setDataSource(VideoEditActivity.this, Uri.parse(musicPath));
							mp2.prepare();
						} catch (Exception e) {

						}
					}

				}
			});
			playerSeek.setMax(mp.getDuration());
			seekUpdation();
		} catch (Exception e) {
			e.toString();
		}
	}

	/**
	 * Sets up the shared ImageLoader singleton with memory and disk caching and with each view
	 * cleared before it loads.
	 */
	private void initImageLoader() {
		imageLoader = ImageLoader.getInstance();
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this).defaultDisplayImageOptions(new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.cacheOnDisc(true)
				.resetViewBeforeLoading(true)
				.build()).build();
		imageLoader.init(config);
	}
}
