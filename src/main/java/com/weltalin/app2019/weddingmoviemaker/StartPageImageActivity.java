/*
 * Builds a square page image from a background chosen out of an asset folder, with movable
 * stickers layered on top from the sticker picker, the text screen or the gallery. Each of those
 * screens hands its bitmap back through the static stickBit field, and addStickerView turns it
 * into a MySticker. That sticker is added to stickerLayer and to mViews, and mCurrentView tracks
 * the single sticker in edit mode. Done captures saveLayout's drawing cache as a JPEG named by
 * pageName() and returns its absolute path to the caller in the "path" extra.
 */
package com.weltalin.app2019.weddingmoviemaker;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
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
import android.widget.TextView;

import com.weltalin.app2019.weddingmoviemaker.adapter.BgAdapter;
import com.weltalin.app2019.weddingmoviemaker.sticker.MySticker;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

public class StartPageImageActivity extends Activity {
    TextView titleView;
    ImageView backButton;
    ImageView doneButton;
    ImageView bgImage;
    ImageView bgButton;
    ImageView galleryButton;
    ImageView stickerButton;
    ImageView textButton;
    /**
     * These request codes tell results apart in onActivityResult. The text screen also uses
     * stickerRequestCode, so its OK result is handled through addStickerView and stickBit too.
     */
    int stickerRequestCode = 333;
    int galleryRequestCode = 444;
    Typeface typeface;
    RelativeLayout saveLayout;

    /**
     * Holds the stickers in drawing order, with the topmost sticker last; addStickerView,
     * onDeleteClick and onTop keep it in step with stickerLayer's children.
     */
    private ArrayList<View> mViews = new ArrayList<>();
    FrameLayout frame1;
    FrameLayout stickerLayer;

    /**
     * The sticker currently in edit mode, or null before any sticker is added; setCurrentEdit and
     * onEdit switch it so only one sticker shows edit state at a time.
     */
    public static MySticker mCurrentView;

    public static Activity mActivity;

    /**
     * Written by SelectStickerActivity when act is 2, and by the gallery branch of
     * onActivityResult; addStickerView reads it.
     */
    public static Bitmap stickBit;

    RecyclerView bgList;
    RecyclerView.LayoutManager layoutManager;
    BgAdapter bgAdapter;
    String[] bgNames;

    ImageLoader imageLoader;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_startpageimage);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        titleView = (TextView) findViewById(R.id.title);
        backButton = (ImageView) findViewById(R.id.back);
        doneButton = (ImageView) findViewById(R.id.done);
        bgImage = (ImageView) findViewById(R.id.bg_image);
        bgButton = (ImageView) findViewById(R.id.bg_btn);

        galleryButton = (ImageView) findViewById(R.id.gallery_btn);
        stickerButton = (ImageView) findViewById(R.id.sticker_btn);
        textButton = (ImageView) findViewById(R.id.text_btn);

        saveLayout = (RelativeLayout) findViewById(R.id.savelay);


        frame1 = (FrameLayout) findViewById(R.id.frame1);
        stickerLayer = (FrameLayout) findViewById(R.id.frame2);

        bgList = (RecyclerView) findViewById(R.id.bg_list);

        typeface = Typeface.createFromAsset(getAssets(), "Montserrat-Regular_0.otf");

        titleView.setTypeface(typeface);

        // Makes the capture area a centered square as wide as the screen, so a 1080-pixel-wide
        // display saves a 1080x1080 image.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(getResources().getDisplayMetrics().widthPixels, getResources().getDisplayMetrics().widthPixels);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        saveLayout.setLayoutParams(layoutParams);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Tapping the background takes the current sticker out of edit mode.
        bgImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCurrentView != null)
                    mCurrentView.setInEdit(false);
            }
        });

        bgButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (bgList.getVisibility() == View.GONE)
                    bgList.setVisibility(View.VISIBLE);
                else
                    bgList.setVisibility(View.GONE);
            }
        });

        stickerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This must be set before launching, because the picker reads EditActivity.act to
                // choose which screen's stickBit gets the bitmap; pageAct() returns 2, which
                // routes it here.
                EditActivity.act = pageAct();

                startActivityForResult(new Intent(getApplicationContext(), SelectStickerActivity.class),stickerRequestCode);
            }
        });

        textButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EditActivity.act = pageAct();

                startActivityForResult(new Intent(getApplicationContext(), AddTextActivity.class),stickerRequestCode);
            }
        });

        galleryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                startActivityForResult(new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI),galleryRequestCode);
            }
        });

        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The current sticker leaves edit mode before the capture, so the saved image
                // shows it unselected.
                if (mCurrentView != null)
                    mCurrentView.setInEdit(false);

                saveImage();
            }
        });

        try {
            // If listing fails, the exception is only printed and bgNames keeps its previous
            // value.
            bgNames = getResources().getAssets().list(bgFolder());
        } catch (Exception e) {
            e.printStackTrace();
        }

        bgAdapter = new BgAdapter(this, bgNames, isStart());
        bgList.setAdapter(bgAdapter);

        layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        bgList.setLayoutManager(layoutManager);
        // Shows the first listed background, index 0, once the adapter is in place.
        setBG(0);

        layoutViews();
        initImageLoader();
    }

    /**
     * The values that EndPageImageActivity overrides for the end page.
     */
    String bgFolder() {
        return "Start";
    }

    /**
     * Used as the saved file's base name, giving "start.jpg".
     */
    String pageName() {
        return "start";
    }

    int pageAct() {
        return 2;
    }

    boolean isStart() {
        return true;
    }

    void layoutViews() {
        RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(getResources().getDisplayMetrics().widthPixels * 95 / 1080, getResources().getDisplayMetrics().heightPixels * 95 / 1920);
        param.addRule(RelativeLayout.CENTER_VERTICAL);
        param.setMargins(getResources().getDisplayMetrics().widthPixels * 30 / 1080, 0, 0, 0);
        backButton.setLayoutParams(param);

        param = new RelativeLayout.LayoutParams(getResources().getDisplayMetrics().widthPixels * 95 / 1080, getResources().getDisplayMetrics().heightPixels * 95 / 1920);
        param.addRule(RelativeLayout.CENTER_VERTICAL);
        param.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        // The done button mirrors the back button: same scaled size, centered vertically, but
        // aligned to the right edge with the margin on the right.
        param.setMargins(0, 0, getResources().getDisplayMetrics().widthPixels * 30 / 1080, 0);
        doneButton.setLayoutParams(param);

        // One shared params object sizes all four tool buttons at 270/1080 of the width, so 4 *
        // 270 = 1080 spans the full width; the height is 180/1920, which is 180 px on a
        // 1920-pixel-tall screen.
        LinearLayout.LayoutParams param2 = new LinearLayout.LayoutParams(getResources().getDisplayMetrics().widthPixels * 270 / 1080, getResources().getDisplayMetrics().heightPixels * 180 / 1920);
        bgButton.setLayoutParams(param2);
        galleryButton.setLayoutParams(param2);
        stickerButton.setLayoutParams(param2);
        textButton.setLayoutParams(param2);
    }

    /**
     * Any failure is swallowed, so an out-of-range pos or an unreadable asset leaves the current
     * background unchanged.
     */
    public void setBG(int pos) {
        try {
            bgImage.setImageDrawable(Drawable.createFromStream(getAssets().open(bgFolder() + "/" + bgNames[pos]), null));
        } catch (Exception e) {

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // By this point the launched screen has already written stickBit, so addStickerView can
        // read it directly.
        if (requestCode == stickerRequestCode && resultCode == RESULT_OK) {
            addStickerView();
        }

        if (requestCode == galleryRequestCode && resultCode == RESULT_OK ) {
            if(data != null){
                // Resolves the picked content URI to a file path through the DATA column, then
                // decodes the whole file. A provider that gives no row, no path or no picture
                // adds no sticker.
                String[] filePathColumn = { MediaStore.Images.Media.DATA };

                Cursor cursor = getContentResolver().query(data.getData(),
                        filePathColumn, null, null, null);
                if (cursor == null) {
                    return;
                }
                String picturePath = null;
                try {
                    int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                    if (columnIndex >= 0 && cursor.moveToFirst()) {
                        picturePath = cursor.getString(columnIndex);
                    }
                } finally {
                    // The finally block closes the cursor even if reading the column throws.
                    cursor.close();
                }

                stickBit = BitmapFactory.decodeFile(picturePath);

                if (stickBit != null) {
                    addStickerView();
                }
            }
        }
    }

    private void addStickerView() {

        // Each new sticker shows the current stickBit, and its listener keeps mViews and
        // mCurrentView consistent with the layer.
        final MySticker sticker = new MySticker(this);
        sticker.setBitmap(stickBit);
        sticker.setOperationListener(new MySticker.OperationListener() {
            @Override
            public void onDeleteClick() {
                // The sticker is removed from both the list and the layer so the two stay in step.
                mViews.remove(sticker);
                stickerLayer.removeView(sticker);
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
                // A sticker that is already last stays in place. Otherwise it moves to the end:
                // with [A, B, C], touching A gives index 0, and removing and re-adding it yields
                // [B, C, A].
                if (position != mViews.size() - 1) {
                    mViews.add(mViews.remove(position));
                }
            }
        });
        // The sticker is added as the layer's last child and as the list's last entry, so the new
        // sticker is on top in both.
        stickerLayer.addView(sticker, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        mViews.add(sticker);
        // The sticker just added becomes the one in edit mode.
        setCurrentEdit(sticker);
    }

    /**
     * The previous sticker is cleared before the new one is marked, which keeps at most one
     * sticker in edit state.
     */
    private void setCurrentEdit(MySticker stickerView) {
        if (mCurrentView != null) {
            mCurrentView.setInEdit(false);
        }
        mCurrentView = stickerView;
        stickerView.setInEdit(true);
    }

    private void initImageLoader() {
        // Default display options for the shared ImageLoader singleton: memory and disk caching,
        // with the target view cleared before each load.
        DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .resetViewBeforeLoading(true)
                .build();

        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this).defaultDisplayImageOptions(defaultOptions).build();
        imageLoader = ImageLoader.getInstance();
        imageLoader.init(config);
    }

    void saveImage() {
        Bitmap save;

        String screenShotName = pageName();

        // The output goes to a temp folder under external storage, in a directory named after the
        // app.
        String extr = Environment.getExternalStorageDirectory() + "/" + getResources().getString(R.string.app_name);

        // Turning the drawing cache off and then on discards any earlier cached bitmap, so
        // buildDrawingCache captures saveLayout's current content.
        saveLayout.setDrawingCacheEnabled(false);
        saveLayout.setDrawingCacheEnabled(true);
        saveLayout.buildDrawingCache();
        save = saveLayout.getDrawingCache();

        File myPath = new File(extr + File.separator + getString(R.string.temp_folder));

        myPath.mkdirs();

        // The name is fixed for each page, and any existing file is deleted first, so each save
        // replaces the previous one.
        File file = new File(myPath, screenShotName + ".jpg");

        if (file.exists()) {
            file.delete();
        }

        FileOutputStream fos;

        try {
            fos = new FileOutputStream(file);
            // The bitmap is written as JPEG at quality 90.
            save.compress(Bitmap.CompressFormat.JPEG, 90, fos);
            fos.flush();
            fos.close();

            // On success the caller gets RESULT_OK with the absolute path in "path"; on any
            // exception only a log line is written, and the activity stays open without setting a
            // result.
            Intent i = new Intent(getApplicationContext(), EditActivity.class);
            i.putExtra("path", file.getAbsolutePath());

            setResult(RESULT_OK, i);
            finish();
        } catch (final Exception e) {
            Log.e("Save : ", "Failed");
        }
    }
}
