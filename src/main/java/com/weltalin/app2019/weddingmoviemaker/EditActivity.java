/*
 * Lets the user retouch a set of photos, one page at a time, before they are arranged into a
 * slideshow. On creation, saveNextPhoto loads each path in VideoMaker_Utils.photos in turn and
 * writes it as a numbered "zim" JPEG into the app's temp folder. After the last file is written,
 * getFromSdcard collects those files into savedPaths, which back the carousel pager. click_edit
 * sends the current page to the crop screen; the returned selected_Bitmap is shown in the edit
 * panel, where tools layer changes over it. doneButton2 snapshots saveLayout over that page's file
 * and rebuilds the pager. Static bitmaps such as selected_Bitmap, drawBit and stickBit are read
 * back here after a launched screen returns.
 */
package com.weltalin.app2019.weddingmoviemaker;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.github.hiteshsondhi88.libffmpeg.LoadBinaryResponseHandler;
import com.weltalin.app2019.splashexit.activity.BaseActivity;
import com.weltalin.app2019.weddingmoviemaker.adapter.EffectAdapter;
import com.weltalin.app2019.weddingmoviemaker.adapter.ImageFrameAdapter;
import com.weltalin.app2019.weddingmoviemaker.adapter.PagerAdapter;
import com.weltalin.app2019.weddingmoviemaker.sticker.MySticker;
import com.makeramen.roundedimageview.RoundedImageView;
import com.tmall.ultraviewpager.UltraViewPager;
import com.tmall.ultraviewpager.transformer.UltraDepthScaleTransformer;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;

public class EditActivity extends BaseActivity
{
    /**
     * Toolbar and panel buttons. Only frame, effect, brightness, saturation and sharp switch
     * between pressed and unpressed icons, and resetButtonIcons returns all five to unpressed.
     */
    ImageView backButton, doneButton,stickerButton,textButton,frameButton,
            effectButton,rotateButton,flipButton,secondBackButton,doneButton2,sharpButton,
            brightnessButton, saturationButton,brightnessDoneButton,saturationDoneButton,
            darkDoneButton,paintButton,flipUdButton,deleteStartButton,deleteEndButton;

    /**
     * Edit panel shown by click_edit; whether it is visible decides what the back key does.
     */
    LinearLayout editLayout;
    /**
     * Square view whose drawing cache becomes the finished page image in saveCurrentView.
     */
    RelativeLayout saveLayout;
    /**
     * Tappable cards that pick the optional start and end images.
     */
    RelativeLayout startLayout,endLayout;
    /**
     * userImage holds the working photo, and the frame, effect and drawing layers each have their
     * own view. selectedImage stays invisible and only serves as the decode target for
     * saveNextPhoto.
     */
    ImageView selectedImage,userImage,frameImage,drawImage,effectImage;
    TextView startPageText,endPageText,titleText,subtitleText;
    /**
     * Static so the pager can be reached without a reference to this activity.
     */
    public static UltraViewPager viewPager;
    PagerAdapter pagerAdapter;
    RoundedImageView startImageView,endImageView;
    ImageView endBgImage,endTextBg,startBgImage,startTextBg;

    /**
     * Matched in onActivityResult. The sticker and text screens share stickerRequestCode, so both
     * results are handled the same way.
     */
    int cropRequestCode=155,drawRequestCode=166,endPageRequestCode=188,
            stickerRequestCode=333,startPageRequestCode=177;

    /**
     * Ranges are set in onCreate: brightness 0..400, saturation 0..200 and edge blur 0..100.
     */
    SeekBar brightnessSeek,saturationSeek,darkSeek;
    LinearLayout brightnessLayout,saturationLayout,darkLayout;
    String appName;
    ImageLoader imageLoader;
    DisplayImageOptions displayOptions;
    ProgressDialog progressDialog;
    /**
     * photoCount is the number of source photos. photoIndex is the 1-based number of the next
     * photo saveNextPhoto writes. currentIndex is the pager position being edited.
     */
    int photoCount,photoIndex,currentIndex;
    /**
     * Absolute path of the temp file for the page under edit; saveCurrentView writes back to its
     * file name.
     */
    String currentPath;
    /**
     * Holds the sticker views added by addStickerView; it is emptied after a save and whenever
     * editing starts.
     */
    FrameLayout frameContainer;


    /**
     * The one sticker currently in edit state, or null before any sticker is added.
     */
    public static MySticker mCurrentView;
    /**
     * Asset file names listed in onCreate. setFrame and setEffect treat index 0 as "no overlay"
     * and never load the first name.
     */
    String[] frameNames,effectNames;
    RecyclerView frameList,effectList;

    EffectAdapter effectAdapter;
    ImageFrameAdapter frameAdapter;
    RecyclerView.LayoutManager frameLayoutManager,effectLayoutManager;

    /**
     * brightnessValue is the offset added to each colour channel. With contrastValue at 1 the
     * channel scale is left unchanged.
     */
    float brightnessValue=0,contrastValue=1;
    public static Activity mActivity;
    public static int act;
    Handler handler = new Handler();
    /**
     * Last listing of the temp folder made by getFromSdcard.
     */
    File[] tempFiles = null;

    /**
     * Sorted absolute paths of the temp page files; this list feeds each new PagerAdapter.
     */
    ArrayList<String> savedPaths = new ArrayList<>();
    /**
     * Reused for two fonts: the regular face goes to the titles and the light face to the start
     * and end labels.
     */
    Typeface typeface;



    /**
     * blur shrinks the image to 5% and then applies a 7.5 blur radius. A 1080-wide photo becomes
     * 54 pixels wide before blurring, so the blur is strong and cheap.
     */
    private static final float BLUR_RADIUS = 7.5f;
    private static final float BITMAP_SCALE = 0.05f;

    /**
     * File paths returned by the start and end page pickers; the delete buttons remove these
     * files.
     */
    String startImagePath,endImagePath;
    /**
     * selected_Bitmap is the committed working image. temp is the latest preview from a seek bar,
     * and a panel's done button copies it into selected_Bitmap.
     */
    public static Bitmap temp,selected_Bitmap,drawBit,stickBit;
    private InterstitialAd interstitialAd;
    /**
     * Full-screen overlay shown while the interstitial loads.
     */
    private RelativeLayout ll_Ad_Progress;
    /**
     * Stickers in stacking order, with the topmost last; onTop and onDeleteClick keep it in step
     * with frameContainer.
     */
    private ArrayList<View> mViews = new ArrayList<>();

    /**
     * Finds and sizes every view, wires all tool listeners and starts saving the source photos.
     * The image loader has to be initialised before ImageSave runs, because saveNextPhoto uses it
     * straight away.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_image);
        ll_Ad_Progress = findViewById(R.id.ll_Ad_Progress);
        // The overlay is shown now and hidden after 5 seconds whether or not an ad appears; the ad
        // listener may hide it sooner.
        ll_Ad_Progress.setVisibility(View.VISIBLE);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                ll_Ad_Progress.setVisibility(View.GONE);
            }
        }, 5000);

        // The ad requests start before any view is found; the ad callbacks only touch
        // ll_Ad_Progress, which was assigned just above.
        showFbFullAd();
        initAdmobInterstitial();
        loadAdmobInterstitial();

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        mActivity = EditActivity.this;

        startPageText =  findViewById(R.id.start_page);
        endPageText = (TextView) findViewById(R.id.end_page);

        appName = getResources().getString(R.string.app_name);

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Loading...");
        progressDialog.setCancelable(false);
        // Fixed here, so saveNextPhoto knows when the last photo has been written.
        photoCount = VideoMaker_Utils.photos.size();
        currentIndex = 0;
        // Photo numbering is 1-based, so the first file written is zim1.jpg.
        photoIndex = 1;


        startImageView = (RoundedImageView) findViewById(R.id.img_start);
        endImageView = (RoundedImageView) findViewById(R.id.img_end);
        endBgImage = (ImageView) findViewById(R.id.endbgimg);
        endTextBg = (ImageView) findViewById(R.id.end_txt_bg);
        startTextBg = (ImageView) findViewById(R.id.start_txt_bg);
        startBgImage = (ImageView) findViewById(R.id.startbgimg);
        deleteStartButton = findViewById(R.id.delete_start);
        deleteEndButton = findViewById(R.id.delete_end);
        startLayout = findViewById(R.id.start_lay);
        endLayout = findViewById(R.id.end_lay);

        titleText=(TextView) findViewById(R.id.title);
        subtitleText= (TextView) findViewById(R.id.title2);
        selectedImage = (ImageView) findViewById(R.id.selected_image);
        backButton = (ImageView) findViewById(R.id.back);
        doneButton = (ImageView) findViewById(R.id.done);
        editLayout = (LinearLayout) findViewById(R.id.edit_lay);
        saveLayout = (RelativeLayout) findViewById(R.id.savelay);

        frameContainer = (FrameLayout) findViewById(R.id.frame);
        secondBackButton = (ImageView) findViewById(R.id.back2);
        doneButton2 = (ImageView) findViewById(R.id.done2);
        userImage = (ImageView) findViewById(R.id.user_image);
        frameImage = (ImageView) findViewById(R.id.frame_img);
        effectImage = (ImageView) findViewById(R.id.effect_img);
        drawImage = (ImageView) findViewById(R.id.draw_img);

        frameButton = (ImageView) findViewById(R.id.frame_btn);
        effectButton = (ImageView) findViewById(R.id.effect_btn);
        stickerButton = (ImageView) findViewById(R.id.sticker_btn);
        textButton = (ImageView) findViewById(R.id.text_btn);
        rotateButton = (ImageView) findViewById(R.id.rotate_btn);
        flipButton = (ImageView) findViewById(R.id.flip_btn);
        paintButton = (ImageView) findViewById(R.id.paint_btn);
        flipUdButton = (ImageView) findViewById(R.id.flip_ud_btn);
        brightnessButton = (ImageView) findViewById(R.id.bright_btn);
        saturationButton = findViewById(R.id.saturation_btn);
        sharpButton = (ImageView) findViewById(R.id.sharp_btn);

        frameList =  findViewById(R.id.frame_list);
        effectList =  findViewById(R.id.effect_list);
        brightnessSeek = findViewById(R.id.bright_seek);
        saturationSeek = findViewById(R.id.saturation_seek);
        darkSeek = findViewById(R.id.dark_seek);

        brightnessLayout = findViewById(R.id.bright_lay);
        saturationLayout = findViewById(R.id.saturation_lay);
        darkLayout = findViewById(R.id.dark_lay);

        brightnessDoneButton = findViewById(R.id.bright_done);
        saturationDoneButton = findViewById(R.id.saturation_done);
        darkDoneButton = findViewById(R.id.dark_done);

        viewPager = findViewById(R.id.viewPager);
        // A centre of 200 gives an offset range of -200..+200 in the brightness listener.
        brightnessSeek.setMax(400);
        brightnessSeek.setProgress(200);

        // A centre of 100 maps to a saturation factor of 1.0, which leaves colours unchanged.
        saturationSeek.setMax(200);
        saturationSeek.setProgress(100);

        darkSeek.setMax(100);
        darkSeek.setProgress(0);


        // Regular weight for the two titles; the same field is then reused for the light weight
        // below.
        typeface= Typeface.createFromAsset(getAssets(),"Montserrat-Regular_0.otf");
        titleText.setTypeface(typeface);
        subtitleText.setTypeface(typeface);
        titleText.setTextSize(18);
        subtitleText.setTextSize(18);
        typeface= Typeface.createFromAsset(getAssets(),"Montserrat-Light_0.otf");
        startPageText.setTypeface(typeface);
        endPageText.setTypeface(typeface);

        int screenWidth = getResources().getDisplayMetrics().widthPixels;

        // The editing area and the snapshot layout are both square, one screen width on each side.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(screenWidth, screenWidth);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);

        selectedImage.setLayoutParams(params);
        saveLayout.setLayoutParams(params);

        // The pager keeps a 1080:751 shape; on a 720-pixel-wide screen its height is 720 * 751 /
        // 1080 = 500 after integer division.
        RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(screenWidth, screenWidth * 751/1080);
        params2.addRule(RelativeLayout.CENTER_IN_PARENT);

        viewPager.setLayoutParams(params2);
        viewPager.setInfiniteLoop(true);
        // Each page takes 65% of the pager width, so neighbouring pages show at the sides with a
        // depth and scale effect.
        viewPager.setMultiScreen(0.65f);
        viewPager.setPageTransformer(false, new UltraDepthScaleTransformer());

        initImageLoader();

        // Shows the progress dialog and starts the saveNextPhoto chain. The dialog is closed by
        // that chain's callbacks, not by the task's onPostExecute.
        ImageSave imageSave = new EditActivity.ImageSave();
        imageSave.execute(new String[0]);

        selectedImage.setVisibility(ImageView.INVISIBLE);

        brightnessSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {
                // Each move rebuilds the preview from selected_Bitmap, not from temp, so moves
                // never stack. Progress 250 gives an offset of +50, and progress 200 gives 0.
                brightnessValue = progress - 200;
                temp = adjustBrightness(selected_Bitmap, contrastValue, brightnessValue);
                userImage.setImageBitmap(temp);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar)
            {
            }
        });

        saturationSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {
                // Progress 150 gives a factor of 1.5 (more vivid), 0 gives grey and 100 gives the
                // original colours.
                float s = (float) progress / 100;
                temp = updateSat(selected_Bitmap, s);
                userImage.setImageBitmap(temp);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar)
            {
            }

        });

        darkSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {
                // Progress 0 is skipped because BlurMaskFilter needs a radius above zero. The
                // preview and temp then keep the last blurred result.
                if (progress > 0) {
                    temp = sideBlur(selected_Bitmap, progress);
                    userImage.setImageBitmap(temp);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

        });

        // All four panel buttons follow the same pattern: reset the icons, hide the other panels,
        // then toggle their own panel. The pressed icon is set only when the panel opens.
        brightnessButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                resetButtonIcons();
                frameList.setVisibility(View.GONE);
                effectList.setVisibility(View.GONE);
                saturationLayout.setVisibility(View.GONE);
                darkLayout.setVisibility(View.GONE);
                if(brightnessLayout.getVisibility()==View.GONE) {
                    brightnessLayout.setVisibility(View.VISIBLE);
                    brightnessButton.setImageResource(R.drawable.brightness_pressed);
                }else
                {
                    brightnessLayout.setVisibility(View.GONE);
                }
            }
        });


        saturationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                resetButtonIcons();
                frameList.setVisibility(View.GONE);
                effectList.setVisibility(View.GONE);
                brightnessLayout.setVisibility(View.GONE);
               darkLayout.setVisibility(View.GONE);
                if(saturationLayout.getVisibility()==View.GONE) {
                    saturationLayout.setVisibility(View.VISIBLE);
                    saturationButton.setImageResource(R.drawable.saturation_pressed);
                }else
                {
                    saturationLayout.setVisibility(View.GONE);
                }
            }
        });

        frameButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                resetButtonIcons();
                effectList.setVisibility(View.GONE);
                brightnessLayout.setVisibility(View.GONE);
                saturationLayout.setVisibility(View.GONE);
                darkLayout.setVisibility(View.GONE);
                if(frameList.getVisibility()==View.GONE) {
                    frameList.setVisibility(View.VISIBLE);
                    frameButton.setImageResource(R.drawable.frames_pressed);
                }else
                {
                    frameList.setVisibility(View.GONE);
                }
            }
        });

        sharpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                resetButtonIcons();
                effectList.setVisibility(View.GONE);
                brightnessLayout.setVisibility(View.GONE);
                saturationLayout.setVisibility(View.GONE);
                frameList.setVisibility(View.GONE);
                if(darkLayout.getVisibility()==View.GONE) {
                    darkLayout.setVisibility(View.VISIBLE);
                    sharpButton.setImageResource(R.drawable.blend_pressed);
                }else
                {
                    darkLayout.setVisibility(View.GONE);
                }
            }
        });

        effectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                resetButtonIcons();
                frameList.setVisibility(View.GONE);
                brightnessLayout.setVisibility(View.GONE);
                saturationLayout.setVisibility(View.GONE);
                darkLayout.setVisibility(View.GONE);
                if(effectList.getVisibility()==View.GONE) {
                    effectList.setVisibility(View.VISIBLE);
                    effectButton.setImageResource(R.drawable.effect_pressed);
                }else
                {
                    effectList.setVisibility(View.GONE);
                }
            }
        });

        // Closes the panel without saving. The overlays stay until click_edit clears them.
        secondBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resetButtonIcons();
                editLayout.setVisibility(View.GONE);
            }
        });

        // Takes the active sticker out of edit state, writes the snapshot, and after 100 ms clears
        // the stickers and resets the tools. Resetting the seek bars fires their listeners
        // whenever a value changes, and those listeners redraw userImage from selected_Bitmap. The
        // pager is then rebuilt from the refreshed files and returned to the edited page.
        doneButton2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                if (mCurrentView != null) {
                    mCurrentView.setInEdit(false);
                }
                resetButtonIcons();
                saveCurrentView();
                new Handler().postDelayed(new Runnable() {
                       @Override
                       public void run()
                       {
                           frameContainer.removeAllViews();
                           editLayout.setVisibility(View.GONE);
                           brightnessSeek.setProgress(200);
                           saturationSeek.setProgress(100);
                           darkSeek.setProgress(0);
                           getFromSdcard();
                           pagerAdapter = new PagerAdapter(EditActivity.this,savedPaths);
                           viewPager.setAdapter(pagerAdapter);
                           viewPager.setCurrentItem(currentIndex);
                       }
                   }, 100);

            }

        });


        // Commits the preview: later tools start from the adjusted bitmap. If the slider was never
        // moved, temp still holds the last committed image.
        brightnessDoneButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                resetButtonIcons();
                selected_Bitmap=temp;
                brightnessLayout.setVisibility(View.GONE);
            }
        });

        saturationDoneButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                resetButtonIcons();
                selected_Bitmap=temp;
                saturationLayout.setVisibility(View.GONE);
            }
        });

        darkDoneButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                resetButtonIcons();
                selected_Bitmap=temp;
                darkLayout.setVisibility(View.GONE);
            }
        });


        // Tapping the photo leaves sticker edit state, so no sticker stays selected.
        userImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                    if (mCurrentView != null)
                    {
                        mCurrentView.setInEdit(false);
                    }
            }
        });


        // The drawing comes back through the static drawBit when drawRequestCode returns OK.
        paintButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                resetButtonIcons();
                Intent intent=new Intent(getApplicationContext(),DrawLayActivity.class);
                startActivityForResult(intent,drawRequestCode);
            }
        });


        // Each tap rotates the committed bitmap by 90 degrees and commits at once through
        // setIMAGE, skipping the preview and done step.
        rotateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                resetButtonIcons();
                setIMAGE(RotateBitmap(selected_Bitmap, 90f));
            }
        });

        flipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                resetButtonIcons();
                setIMAGE(LRBitmap(selected_Bitmap));
            }
        });

        flipUdButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                resetButtonIcons();
                setIMAGE(UDBitmap(selected_Bitmap));
            }
        });


        // act is set to 0 before launching the sticker and text screens; the result is read from
        // stickBit.
        stickerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                resetButtonIcons();
                act=0;
                Intent intent=new Intent(getApplicationContext(),SelectStickerActivity.class);
                startActivityForResult(intent,stickerRequestCode);
            }
        });

        textButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                resetButtonIcons();
                act=0;
                Intent intent=new Intent(getApplicationContext(),AddTextActivity.class);
                startActivityForResult(intent,stickerRequestCode);
            }
        });

        // The chosen image path returns in the "path" extra and is handled under
        // startPageRequestCode.
        startLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent=new Intent(getApplicationContext(),StartPageImageActivity.class);
                startActivityForResult(intent,startPageRequestCode);
            }
        });

        endLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent=new Intent(getApplicationContext(),EndPageImageActivity.class);
                startActivityForResult(intent,endPageRequestCode);
            }
        });
        // Deletes the chosen end image file and puts back the placeholder. The placeholder gets
        // the same 132-unit size and 100-unit top margin that layoutViews uses.
        deleteEndButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
              File fdelete = new File(endImagePath);
                fdelete.delete();
                deleteEndButton.setVisibility(View.GONE);
                endImageView.setImageResource(R.drawable.none_icon);
                endImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                RelativeLayout.LayoutParams parms = new RelativeLayout.LayoutParams((getResources().getDisplayMetrics().widthPixels * 132 / 1080), (getResources().getDisplayMetrics().heightPixels * 132 / 1920));
                parms.addRule(RelativeLayout.CENTER_HORIZONTAL);
                parms.setMargins(0, (getResources().getDisplayMetrics().widthPixels * 100 / 1080), 0, 0);
                endImageView.setLayoutParams(parms);

            }
        });
    // Mirror of the end card's delete for the start card, working on startImagePath.
    deleteStartButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view)
        {
            File fdelete = new File(startImagePath);
            fdelete.delete();
            deleteStartButton.setVisibility(View.GONE);
            startImageView.setImageResource(R.drawable.none_icon);
            startImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            RelativeLayout.LayoutParams parms = new RelativeLayout.LayoutParams((getResources().getDisplayMetrics().widthPixels * 132 / 1080), (getResources().getDisplayMetrics().heightPixels * 132 / 1920));
            parms.addRule(RelativeLayout.CENTER_HORIZONTAL);
            parms.setMargins(0, (getResources().getDisplayMetrics().widthPixels * 100 / 1080), 0, 0);
            startImageView.setLayoutParams(parms);

        }
    });
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        // Moves on to arranging the saved pages and then requests the interstitial; this activity
        // stays in the back stack.
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                startActivity(new Intent(getApplicationContext(),ArrangeImageActivity.class));
                showAdmobIntrestitial();
            }
        });

        // If the asset listing fails, frameNames and effectNames stay null and the adapters
        // receive null.
        try
        {
            frameNames = getResources().getAssets().list("image_frame");
            effectNames = getResources().getAssets().list("effect");
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        frameAdapter =new ImageFrameAdapter(this,frameNames);
        frameList.setAdapter(frameAdapter);

        //LayoutManager of recycler view
        frameLayoutManager =new LinearLayoutManager(this,LinearLayoutManager.HORIZONTAL,false);
        frameList.setLayoutManager(frameLayoutManager);

        // Loading the binary is asynchronous; only a failure is reported, as a toast.
        loadFfmpeg();
        layoutViews();
    }


    /**
     * Sizes the controls from a 1080 by 1920 design: widths scale by screen width / 1080 and
     * heights by screen height / 1920. On a 720 by 1280 screen, a 95-unit button becomes 720 * 95
     * / 1080 = 63 pixels wide and 1280 * 95 / 1920 = 63 pixels high.
     */
    void layoutViews()
    {
        RelativeLayout.LayoutParams parms = new RelativeLayout.LayoutParams((getResources().getDisplayMetrics().widthPixels * 95 / 1080), (getResources().getDisplayMetrics().heightPixels * 95 / 1920));
        parms.addRule(RelativeLayout.CENTER_VERTICAL);
        int margin = (getResources().getDisplayMetrics().widthPixels * 30 / 1080);
        parms.setMargins(margin, 0, 0, 0);
        backButton.setLayoutParams(parms);
        // Both back buttons share one params object on the left, and both done buttons share one
        // on the right, each inset by 30 units.
        secondBackButton.setLayoutParams(parms);

        RelativeLayout.LayoutParams parms2 = new RelativeLayout.LayoutParams((getResources().getDisplayMetrics().widthPixels * 95 / 1080), (getResources().getDisplayMetrics().heightPixels * 95 / 1920));
        parms2.addRule(RelativeLayout.CENTER_VERTICAL);
        parms2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        parms2.setMargins(0, 0, margin, 0);
        doneButton.setLayoutParams(parms2);
        doneButton2.setLayoutParams(parms2);

        // Tool buttons are 270 units wide, so four of them span the full screen width.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((getResources().getDisplayMetrics().widthPixels * 270 / 1080), (getResources().getDisplayMetrics().heightPixels * 180 / 1920));

        frameButton.setLayoutParams(params);
        effectButton.setLayoutParams(params);
        stickerButton.setLayoutParams(params);
        textButton.setLayoutParams(params);
        rotateButton.setLayoutParams(params);
        flipButton.setLayoutParams(params);
        paintButton.setLayoutParams(params);
        flipUdButton.setLayoutParams(params);
        brightnessButton.setLayoutParams(params);
        saturationButton.setLayoutParams(params);
        sharpButton.setLayoutParams(params);

        // The three adjustment panels fill the width at 150 units tall. Each panel's done button
        // is 141 by 150 units with a 15-unit left margin.
        RelativeLayout.LayoutParams paramsAdj = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (getResources().getDisplayMetrics().heightPixels * 150 / 1920));
        brightnessLayout.setLayoutParams(paramsAdj);
        saturationLayout.setLayoutParams(paramsAdj);
        darkLayout.setLayoutParams(paramsAdj);

        RelativeLayout.LayoutParams paramsAdjBtn = new RelativeLayout.LayoutParams((getResources().getDisplayMetrics().widthPixels * 141 / 1080), (getResources().getDisplayMetrics().heightPixels * 150 / 1920));
        paramsAdjBtn.setMargins((getResources().getDisplayMetrics().widthPixels * 15 / 1080), 0, 0, 0);
        brightnessDoneButton.setLayoutParams(paramsAdjBtn);
        saturationDoneButton.setLayoutParams(paramsAdjBtn);
        darkDoneButton.setLayoutParams(paramsAdjBtn);

        // Both page cards take their width and height from screen width, so they keep a 407:398
        // shape on any screen height.
        RelativeLayout.LayoutParams startLayoutParams = new RelativeLayout.LayoutParams((getResources().getDisplayMetrics().widthPixels * 407 / 1080), (getResources().getDisplayMetrics().widthPixels * 398 / 1080));
        startLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        startLayout.setLayoutParams(startLayoutParams);
        endLayout.setLayoutParams(startLayoutParams);

        RelativeLayout.LayoutParams endTxtparams = new RelativeLayout.LayoutParams((getResources().getDisplayMetrics().widthPixels * 407 / 1080), (getResources().getDisplayMetrics().widthPixels * 135 / 1080));
        endTxtparams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        startTextBg.setLayoutParams(endTxtparams);
        endTextBg.setLayoutParams(endTxtparams);

        // Placeholder icon size for the card images, mixing width- and height-based scaling. The
        // delete handlers and onActivityResult restore this same size or replace it.
        RelativeLayout.LayoutParams imgparams = new RelativeLayout.LayoutParams((getResources().getDisplayMetrics().widthPixels * 132 / 1080), (getResources().getDisplayMetrics().heightPixels * 132 / 1920));
        imgparams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        imgparams.setMargins(0, (getResources().getDisplayMetrics().widthPixels * 100 / 1080), 0, 0);
        endImageView.setLayoutParams(imgparams);
        startImageView.setLayoutParams(imgparams);

        RelativeLayout.LayoutParams startPagetextLayout = new RelativeLayout.LayoutParams((getResources().getDisplayMetrics().widthPixels * 407 / 1080), (getResources().getDisplayMetrics().widthPixels * 110 / 1080));
        startPagetextLayout.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        startPageText.setLayoutParams(startPagetextLayout);
        endPageText.setLayoutParams(startPagetextLayout);

        RelativeLayout.LayoutParams parms1 = new RelativeLayout.LayoutParams((getResources().getDisplayMetrics().widthPixels * 407 / 1080), (getResources().getDisplayMetrics().widthPixels * 398 / 1080));
        parms1.addRule(RelativeLayout.CENTER_IN_PARENT);
        startBgImage.setLayoutParams(parms1);
        endBgImage.setLayoutParams(parms1);

        RelativeLayout.LayoutParams paramscrossStart = new RelativeLayout.LayoutParams((getResources().getDisplayMetrics().widthPixels * 77 / 1080), (getResources().getDisplayMetrics().heightPixels * 77 / 1920));
        paramscrossStart.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        int margin1 = (getResources().getDisplayMetrics().widthPixels * 30 / 1080);
        paramscrossStart.setMargins(margin1, margin1, margin1, margin1);
        deleteStartButton.setLayoutParams(paramscrossStart);
        deleteEndButton.setLayoutParams(paramscrossStart);


        // The seek bar thumb is scaled by the same ratios; a 60-pixel-wide thumb on a 720-wide
        // screen becomes 720 * 60 / 1080 = 40 pixels wide.
        Bitmap bitmap = BitmapFactory.decodeResource(this.getResources(),
                R.drawable.thumb);
        Bitmap resized = Bitmap.createScaledBitmap(bitmap, (getResources().getDisplayMetrics().widthPixels*bitmap.getWidth()/1080), getResources().getDisplayMetrics().heightPixels*bitmap.getHeight()/1920, true);
        brightnessSeek.setThumb(new BitmapDrawable(getResources(), resized));
        saturationSeek.setThumb(new BitmapDrawable(getResources(), resized));
        darkSeek.setThumb(new BitmapDrawable(getResources(), resized));
    }



    /**
     * Called with the tapped position from the effect list. Index 0 clears the overlay; any other
     * index loads the matching asset through Glide's android_asset file URI.
     */
    public  void setEffect(int index)
    {
        if(index == 0 ) {
            effectImage.setImageDrawable(null);
        } else {
            Glide.with((Activity) this).load(Uri.parse("file:///android_asset/effect/" + effectNames[index])).into(effectImage);
        }
    }


    /**
     * Only onFailure acts, with a toast. Exceptions thrown while loading are caught and ignored.
     */
    void loadFfmpeg()
    {
        try {
            FFmpeg.getInstance(this).loadBinary(new LoadBinaryResponseHandler() {

                @Override
                public void onStart() {
                }

                @Override
                public void onFailure() {
                    Toast.makeText(EditActivity.this, "Failer", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onSuccess() {

                }

                @Override
                public void onFinish() {

                }
            });
        } catch (Exception e) {
        }
    }


    /**
     * Saves one source photo per call and chains to the next from the load callback, so the photos
     * are written strictly in order. photoIndex n reads photos[n - 1] and writes zim<n>.jpg. With
     * three photos it writes zim1, zim2 and zim3; after the third, photoIndex reaches 4 =
     * photoCount + 1 and the pager is built. A failed load or write closes the dialog and ends the
     * chain.
     */
    void saveNextPhoto()
    {
        displayOptions = new DisplayImageOptions.Builder().build();
        // The decoded bitmap arrives in onLoadingComplete; selectedImage is only the display
        // target and stays invisible.
        imageLoader.displayImage("file:///" + VideoMaker_Utils.photos.get(photoIndex - 1), selectedImage, displayOptions, new ImageLoadingListener()
        {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                Log.e("Load :", "Start");
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                Log.e("Load :", "Fail");
                progressDialog.cancel();
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage)
            {
                Log.e("Load :", "complete " +photoIndex);
                String path = Environment.getExternalStorageDirectory() + "/"
                        + getResources().getString(R.string.app_name);
                String fileName = "zim" + (photoIndex)+ ".jpg";
                File file = new File(path + File.separator + getString(R.string.temp_folder));
                file.mkdirs();
                File fileWithinMyDir = new File(file, fileName);
                // Any older file with the same number is removed before the new one is written.
                if (fileWithinMyDir.exists()) {
                    fileWithinMyDir.delete();
                }
                try {
                    FileOutputStream out = new FileOutputStream(fileWithinMyDir);
                    // JPEG at quality 90.
                    loadedImage.compress(Bitmap.CompressFormat.JPEG, 90, out);
                    out.flush();
                    out.close();
                    photoIndex++;

                    if (photoIndex == photoCount + 1) {
                        selectedImage.setVisibility(ImageView.INVISIBLE);
                        // After a 100 ms post the temp folder is listed and a fresh adapter is
                        // set, so the pager shows exactly the files on disk.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                getFromSdcard();
                                progressDialog.cancel();
                                pagerAdapter = new PagerAdapter(EditActivity.this, savedPaths);
                                viewPager.setAdapter(pagerAdapter);
                            }
                        }, 100);
                    } else {
                        saveNextPhoto();
                    }
                } catch (Exception e) {
                    Log.e("Save : ", "Failed");
                    // As with a failed load, a failed write ends the chain here.
                    progressDialog.cancel();
                }


            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {

            }
        });
    }

    /**
     * Scales the image down to 5% without filtering, blurs it on the GPU through RenderScript's
     * blur intrinsic, and returns the small result. A 1000 by 800 image becomes 50 by 40. Callers
     * use it as a stretched background, which adds more softness. The RenderScript context is
     * destroyed after the copy back.
     */
    @SuppressLint("NewApi")
    public static Bitmap blur(Context mContext , Bitmap image) {
        int width = Math.round(image.getWidth() * BITMAP_SCALE);
        int height = Math.round(image.getHeight() * BITMAP_SCALE);

        Bitmap inputBitmap = Bitmap.createScaledBitmap(image, width, height, false);
        // The output starts as a copy of the small input; the blur then overwrites its pixels.
        Bitmap outputBitmap = Bitmap.createBitmap(inputBitmap);
        RenderScript rs = RenderScript.create(mContext);
        ScriptIntrinsicBlur theIntrinsic = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
        Allocation tmpIn = Allocation.createFromBitmap(rs, inputBitmap);
        Allocation tmpOut = Allocation.createFromBitmap(rs, outputBitmap);
        theIntrinsic.setRadius(BLUR_RADIUS);
        theIntrinsic.setInput(tmpIn);
        theIntrinsic.forEach(tmpOut);
        tmpOut.copyTo(outputBitmap);
        rs.destroy();

        return outputBitmap;
    }

    /**
     * Captures saveLayout, with the photo, overlays and stickers as drawn, into a JPEG over the
     * current page's temp file, then refreshes savedPaths. Turning the drawing cache off and on
     * again drops any old cache, so buildDrawingCache captures the current content. A failed write
     * is only logged.
     */
    void saveCurrentView()
    {
        String path = Environment.getExternalStorageDirectory() + "/"
                + getResources().getString(R.string.app_name);
        saveLayout.setDrawingCacheEnabled(false);
        saveLayout.setDrawingCacheEnabled(true);
        saveLayout.buildDrawingCache();
        Bitmap bitmap = saveLayout.getDrawingCache();
        // This overwrites the zim file of the page being edited, as set in click_edit.
        String fileName = new File(currentPath).getName();
        File file = new File(path + File.separator + getString(R.string.temp_folder));
        file.mkdirs();
        File fileWithinMyDir = new File(file, fileName);
        if (fileWithinMyDir.exists()) {
            fileWithinMyDir.delete();
        }
        try {
            FileOutputStream out = new FileOutputStream(fileWithinMyDir);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.flush();
            out.close();
            getFromSdcard();
        } catch (Exception e) {
            Log.e("Save : ", "Failed");
        }
    }



    /**
     * Index 0 removes the frame. Other indices decode the asset straight into a Drawable, and any
     * error leaves the current frame unchanged.
     */
    public void setFrame(int index)
    {
        try {
            if (index == 0) {
                frameImage.setImageDrawable(null);
                return;
            }
            frameImage.setImageDrawable(Drawable.createFromStream(getAssets().open("image_frame/" + frameNames[index]), null));
        }catch (Exception e)
        {

        }
    }


    /**
     * A positive angle turns the image clockwise, and the new bitmap is sized to fit the result.
     * At 90 degrees an 800 by 600 image becomes 600 by 800.
     */
    public static Bitmap RotateBitmap(Bitmap source, float angle)
    {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }

    /**
     * Mirrors the image left to right; createBitmap places the mirrored pixels back inside the
     * visible area.
     */
    public static Bitmap LRBitmap(Bitmap source)
    {
        Matrix matrix = new Matrix();
        matrix.preScale(-1.0f, 1.0f);
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }

    /**
     * Mirrors the image top to bottom in the same way.
     */
    public static Bitmap UDBitmap(Bitmap source)
    {
        Matrix matrix = new Matrix();
        matrix.preScale(1.0f, -1.0f);
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }

    /**
     * The first press closes the edit panel. A press with the panel closed deletes the whole temp
     * folder, with all page files, before leaving.
     */
    @Override
    public void onBackPressed() {
        if (editLayout.getVisibility() == View.VISIBLE) {
            editLayout.setVisibility(View.GONE);

        } else {
            deleteRecursive(new File(Environment.getExternalStorageDirectory()+"/"+ getResources().getString(R.string.app_name) + "/" + getString(R.string.temp_folder)));
            super.onBackPressed();


        }
    }

    /**
     * Children are deleted first because a directory can only be deleted once it is empty.
     */
    void deleteRecursive(File fileOrDirectory)
    {
        if (fileOrDirectory.isDirectory())
            for (File child : fileOrDirectory.listFiles())
                deleteRecursive(child);
        fileOrDirectory.delete();
    }

    /**
     * Rebuilds savedPaths from every file in the temp folder whose name contains "zim", in number
     * order. If the folder does not exist, the list ends up empty.
     */
    public void getFromSdcard() {
        // Cleared first, so a missing folder leaves no stale paths.
        savedPaths.clear();
        File file = new File(Environment.getExternalStorageDirectory(), appName + "/" + getString(R.string.temp_folder));
        if (file.isDirectory()) {
            tempFiles = file.listFiles();
            for (int i = 0; i < tempFiles.length; i++) {
                if (tempFiles[i].getName().contains("zim")) {
                    savedPaths.add(tempFiles[i].getAbsolutePath());
                }

            }
            Collections.sort(savedPaths, ArrangeImageActivity.BY_NUMBER);
        }
    }

    /**
     * Sets up the shared loader once, with memory and disk caching; each view is reset before a
     * new load.
     */
    private void initImageLoader()
    {
        imageLoader = ImageLoader.getInstance();
        imageLoader.init(new ImageLoaderConfiguration.Builder(this).defaultDisplayImageOptions(new DisplayImageOptions.Builder().cacheInMemory(true)
                .cacheOnDisc(true).resetViewBeforeLoading(true).build()).build());
    }

    /**
     * onPreExecute shows the dialog on the UI thread, and doInBackground only starts the
     * saveNextPhoto chain and returns null. The chain's callbacks close the dialog, not
     * onPostExecute.
     */
    class ImageSave extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            return saveInBackground(params);
        }

        @Override
        protected void onPostExecute(String o) {
            onPostResult(o);
        }

        @Override
        protected void onPreExecute() {
            progressDialog.show();
            super.onPreExecute();
        }


        protected String saveInBackground(String... params) {
            saveNextPhoto();
            return null;
        }

        protected void onPostResult(String result) {
            super.onPostExecute(result);
        }
    }

    /**
     * Scales a bitmap to fit a square one screen width on each side, keeping its aspect ratio.
     * With a 1080 screen, a 2000 by 1500 photo becomes 1080 by 1080 * 1500 / 2000 = 810. A 1500 by
     * 2000 photo becomes 810 by 1080.
     */
    public Bitmap bitmapResize(Bitmap bm) {
        int bitmapWidth = getResources().getDisplayMetrics().widthPixels;
        int bitmapHeight = getResources().getDisplayMetrics().widthPixels;
        int originalWidth = bm.getWidth(), originalHeight = bm.getHeight();
        int scaleWidth = bitmapWidth, scaleHeight = bitmapHeight;

        if (originalWidth >= originalHeight) {
            scaleHeight = (bitmapWidth * originalHeight) / originalWidth;
            if (scaleHeight > bitmapHeight) {
                scaleWidth = (bitmapHeight * bitmapWidth) / scaleHeight;
                scaleHeight = bitmapHeight;
            }
        } else {
            scaleWidth = (bitmapHeight * originalWidth) / originalHeight;
            if (scaleWidth > bitmapWidth) {
                scaleHeight = (bitmapWidth * bitmapHeight) / scaleWidth;
                scaleWidth = bitmapWidth;
            }
        }
        return Bitmap.createScaledBitmap(bm, scaleWidth, scaleHeight, true);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Both the sticker picker and the text screen use this request code, and both results
        // become a sticker built from stickBit.
        if (requestCode == stickerRequestCode && resultCode == RESULT_OK) {
            addStickerView();
        }

        // After a successful crop, selected_Bitmap holds the cropped photo. It becomes the working
        // image, the preview base and the source for effect thumbnails, and a blurred copy of it
        // becomes the backdrop. A cancelled crop closes the edit panel that click_edit opened.
        if (requestCode == cropRequestCode)
        {
            if (resultCode == RESULT_OK)
            {
                userImage.setImageBitmap(selected_Bitmap);
                temp = selected_Bitmap;
                effectAdapter = new EffectAdapter(this, effectNames,selected_Bitmap);
                effectList.setAdapter(effectAdapter);
                effectLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
                effectList.setLayoutManager(effectLayoutManager);
                userImage.setBackgroundDrawable(new BitmapDrawable(getResources(), blur(this,selected_Bitmap)));
            } else
            {
                editLayout.setVisibility(View.GONE);
            }
        }
        // The drawing is placed on its own layer, so the photo beneath is never changed.
        if (requestCode == drawRequestCode && resultCode == RESULT_OK)
        {
            drawImage.setImageBitmap(drawBit);
        }

        // Switches the card from placeholder to photo: 380 by 370 units, centre-cropped, with a
        // 35-unit corner radius, and the delete button shown. It reads the "path" extra, so a
        // result with no data is not expected.
        if (requestCode == startPageRequestCode && resultCode == RESULT_OK)
        {
            startImagePath = data.getStringExtra("path");
            startImageView.setImageURI(Uri.parse(startImagePath));
            RelativeLayout.LayoutParams parms = new RelativeLayout.LayoutParams((getResources().getDisplayMetrics().widthPixels * 380 / 1080), (getResources().getDisplayMetrics().widthPixels * 370 / 1080));
            parms.addRule(RelativeLayout.CENTER_IN_PARENT);
            startImageView.setLayoutParams(parms);
            startImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            startImageView.setCornerRadius(getResources().getDisplayMetrics().widthPixels * 35 / 1080);
            deleteStartButton.setVisibility(View.VISIBLE);

        }


        // Same handling for the end card, storing the path for deleteEndButton.
        if (requestCode == endPageRequestCode && resultCode == RESULT_OK)
        {
            endImagePath = data.getStringExtra("path");
            endImageView.setImageURI(Uri.parse(endImagePath));
            RelativeLayout.LayoutParams parms = new RelativeLayout.LayoutParams((getResources().getDisplayMetrics().widthPixels * 380 / 1080), (getResources().getDisplayMetrics().widthPixels * 370 / 1080));
            parms.addRule(RelativeLayout.CENTER_IN_PARENT);
            endImageView.setLayoutParams(parms);
            endImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            endImageView.setCornerRadius(getResources().getDisplayMetrics().widthPixels * 35 / 1080);
            deleteEndButton.setVisibility(View.VISIBLE);

        }
    }

    /**
     * Commits a bitmap as both working and preview image, so a later done press keeps it, and
     * rebuilds the blurred backdrop from it.
     */
    public void setIMAGE(Bitmap s)
    {
        selected_Bitmap = temp = s;
        userImage.setImageBitmap(s);
        userImage.setBackgroundDrawable(new BitmapDrawable(getResources(), blur(this, selected_Bitmap)));
    }

    /**
     * Applies a 4 by 5 colour matrix: each of R, G and B becomes value * contrast + brightness,
     * and alpha is kept. Results are clamped to 0..255, so with brightness +50, a red of 100
     * becomes 150 and 230 becomes 255. The output keeps the source size and pixel config.
     */
    Bitmap adjustBrightness(Bitmap src, float contrast, float brightness)
    {
        ColorMatrix cm = new ColorMatrix(new float[]
                {

                        contrast, 0, 0, 0, brightness,
                        0, contrast, 0, 0, brightness,
                        0, 0, contrast, 0, brightness,
                        0, 0, 0, 1, 0
                });

        Bitmap resultBitmap = Bitmap.createBitmap(src.getWidth(),
                src.getHeight(),
                src.getConfig());
        Canvas canvas = new Canvas(resultBitmap);

        Paint paint = new Paint();
        paint.setColorFilter(new ColorMatrixColorFilter(cm));
        canvas.drawBitmap(src, 0, 0, paint);
        return resultBitmap;
    }

    /**
     * Draws the bitmap through a saturation matrix into a new ARGB_8888 bitmap. A factor of 0
     * gives greyscale and 1 gives the original.
     */
    private Bitmap updateSat(Bitmap bitmap, float f) {
        Bitmap createBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(createBitmap);
        Paint paint = new Paint();
        ColorMatrix colorMatrix = new ColorMatrix();
        colorMatrix.setSaturation(f);
        paint.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
        canvas.drawBitmap(bitmap, 0.0f, 0.0f, paint);
        return createBitmap;
    }

    /**
     * Builds a sticker from stickBit, fills frameContainer with it, records it at the top of
     * mViews and makes it the one sticker in edit state.
     */
    private void addStickerView()
    {
        final MySticker sticker = new MySticker(EditActivity.this);
        sticker.setBitmap(stickBit);
        sticker.setOperationListener(new MySticker.OperationListener() {
            @Override
            public void onDeleteClick() {
                // Removes the sticker from both the list and the container, so the two stay in
                // step.
                mViews.remove(sticker);
                frameContainer.removeView(sticker);
            }

            @Override
            public void onEdit(MySticker sticker)
            {
                // Moves edit state from the previous sticker to the touched one.
                EditActivity.mCurrentView.setInEdit(false);
                EditActivity.mCurrentView= sticker;
                EditActivity.mCurrentView.setInEdit(true);
            }

            @Override
            public void onTop(MySticker sticker2) {
                // Draws the touched sticker over the others and moves it to the end of mViews.
                sticker2.bringToFront();
                int position = mViews.indexOf(sticker2);
                // A sticker that is already last is left in place. Otherwise, with [a, b, c] and a
                // touched, the list becomes [b, c, a].
                if (position != mViews.size() - 1) {
                    mViews.add(mViews.remove(position));
                }
            }
        });
        frameContainer.addView(sticker, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT));
        mViews.add(sticker);
        setCurrentEdit(sticker);
    }

    /**
     * Only one sticker is in edit state at a time: the previous one is switched off before the new
     * one is switched on.
     */
    private void setCurrentEdit(MySticker myStickerView)
    {
        if (mCurrentView != null) {
            mCurrentView.setInEdit(false);
        }
        mCurrentView = myStickerView;
        mCurrentView.setInEdit(true);
    }

    /**
     * Fades the picture out towards its edges. A rectangle inset by radius is drawn with a blur
     * mask, giving an opaque middle with a soft band around the border. The bitmap is then kept
     * only where that mask has alpha. Radius 20 on a 1000 by 1000 image puts the rectangle from 20
     * to 980, with the falloff in the border band.
     */
    public static Bitmap sideBlur(Bitmap myBitmap, int radius)
    {
        Bitmap bmpsBlur = Bitmap.createBitmap(myBitmap.getWidth(), myBitmap.getHeight(), myBitmap.getConfig());

        Canvas canvas = new Canvas(bmpsBlur);
        Paint maskPaint = new Paint();
        maskPaint.setAntiAlias(true);

        // to make blur
        maskPaint.setMaskFilter(new BlurMaskFilter(radius, BlurMaskFilter.Blur.NORMAL));

        // to make path for blur
        Path path = new Path();
        // Insetting by radius keeps most of the blurred falloff inside the bitmap rather than past
        // its edges.
        path.moveTo(radius, radius);
        path.lineTo(canvas.getWidth() - radius, radius);
        path.lineTo(canvas.getWidth() - radius, canvas.getHeight() - radius);
        path.lineTo(radius, canvas.getHeight() - radius);
        path.lineTo(radius, radius);
        path.close();
        // draw the blurred mask, then keep the bitmap only inside it
        canvas.drawPath(path, maskPaint);

        // SRC_IN keeps source pixels scaled by the mask's alpha, so transparent mask areas stay
        // empty.
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(myBitmap, 0, 0, maskPaint);

        return bmpsBlur;
    }

/**
 * Resets only the five buttons that open panels; rotate, flip, paint, sticker and text have no
 * pressed icon.
 */
void resetButtonIcons()
{
    frameButton.setImageResource(R.drawable.frames_unpressed);
    effectButton.setImageResource(R.drawable.effect_unpressed);
    brightnessButton.setImageResource(R.drawable.brightness_unpressed);
    saturationButton.setImageResource(R.drawable.saturation_unpressed);
    sharpButton.setImageResource(R.drawable.blend_unpressed);
}

   /**
    * Opens the crop screen for the pager's current photo. It first clears the previous frame,
    * effect, drawing, sticker and image overlays and closes every tool panel.
    */
   public void click_edit()
   {
       frameList.setVisibility(View.GONE);
       effectList.setVisibility(View.GONE);
       brightnessLayout.setVisibility(View.GONE);
       saturationLayout.setVisibility(View.GONE);
       darkLayout.setVisibility(View.GONE);
       effectImage.setImageDrawable(null);
       frameImage.setImageDrawable(null);
       userImage.setImageDrawable(null);
       editLayout.setVisibility(View.VISIBLE);
       drawImage.setImageDrawable(null);
       frameContainer.removeAllViews();
       // The pager position picks the file; the crop intent carries no extras, and the file is
       // stored in VideoMaker_Utils.uri as a file URI.
       currentIndex = viewPager.getCurrentItem();
       currentPath = savedPaths.get(currentIndex);
       VideoMaker_Utils.uri = Uri.parse("file:///" + currentPath);
       Intent intent=new Intent(getApplicationContext(),CropActivity.class);
       startActivityForResult(intent,cropRequestCode);
   }

    /**
     * Requests an interstitial and shows it as soon as it loads, hiding the overlay. On an error
     * the overlay is hidden after 2 seconds.
     */
    private void showFbFullAd() {
        interstitialAd = new InterstitialAd(this, getString(R.string.fb_inter));
        interstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {

            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                Log.e("hr", "onError:n " + adError.getErrorCode() + " " + adError.getErrorMessage());
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ll_Ad_Progress.setVisibility(View.GONE);
                    }
                }, 2000);
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Shows nothing unless the ad is actually loaded.
                if (interstitialAd == null || !interstitialAd.isAdLoaded()) {
                    return;
                }
                ll_Ad_Progress.setVisibility(View.GONE);
                interstitialAd.show();
            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }
        });
        // Loading is asynchronous; the listener above handles the outcome.
        interstitialAd.loadAd();
    }
}
