/*
 * Lists the device's image folders in a grid and shows a tray of the photos already chosen.
 * Shortly after creation, a MediaStore scan groups every image path by folder name into the static
 * al_images list. Tapping a folder opens PhotosActivity with that folder's index, and
 * PhotosActivity reads the same list. The chosen photos live in the shared VideoMaker_Utils.photos
 * list, which onResume redraws as thumbnails. Closing a thumbnail removes it from that list, and
 * the done control opens EditActivity once two or more photos are chosen.
 */
package com.weltalin.app2019.weddingmoviemaker.gallery;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.weltalin.app2019.weddingmoviemaker.EditActivity;
import com.weltalin.app2019.weddingmoviemaker.R;
import com.weltalin.app2019.weddingmoviemaker.VideoMaker_Utils;
import com.weltalin.app2019.weddingmoviemaker.adapter.PhotosFolderAdapter;
import com.makeramen.roundedimageview.RoundedImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;

public class FolderActivity extends AppCompatActivity {
    private static final int REQUEST_PERMISSIONS = 100;
    /**
     * Static reference to the most recently created instance, set in onCreate.
     */
    public static Activity mActivity;
    /**
     * Folder groups from the last scan. The list is static so PhotosActivity can index into it
     * with the grid position it receives.
     */
    public static ArrayList<Model_images> al_images = new ArrayList<>();
    LinearLayout addLayout;
    ImageView backButton;
    /**
     * Set by the folder search in fn_imagespath and read right after that search for each cursor
     * row.
     */
    boolean folderFound;
    RelativeLayout clickLayout;
    ImageView doneButton;
    Typeface regularFont;
    Typeface lightFont;
    GridView folderGrid;
    ImageLoader imageLoader;
    TextView listTotal;
    PhotosFolderAdapter folderAdapter;
    TextView titleText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_foleder);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        mActivity = this;
        // Configures the shared ImageLoader before onResume displays any tray thumbnail.
        initImageLoader();
        backButton = (ImageView) findViewById(R.id.back);
        clickLayout = (RelativeLayout) findViewById(R.id.clicklay);
        addLayout = (LinearLayout) findViewById(R.id.addlay);
        doneButton = (ImageView) findViewById(R.id.done);
        listTotal = (TextView) findViewById(R.id.listtotal);
        titleText = (TextView) findViewById(R.id.title);
        regularFont = Typeface.createFromAsset(getAssets(), "Montserrat-Regular_0.otf");
        lightFont = Typeface.createFromAsset(getAssets(), "Montserrat-Light_0.otf");
        titleText.setTypeface(regularFont);
        titleText.setTextSize(18);
        listTotal.setTypeface(lightFont);
        folderGrid = (GridView) findViewById(R.id.gv_folder);
        // The grid position is passed as "value". It equals the index in al_images because the
        // adapter is built on that list.
        folderGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                Intent intent = new Intent(getApplicationContext(), PhotosActivity.class);
                intent.putExtra("value", position);
                startActivity(intent);
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        // The scan runs on the main thread about 200 ms after onCreate. Until then the grid has no
        // adapter.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                fn_imagespath();
            }
        }, 200);
        layoutViews();
    }

    /**
     * Sizes are scaled from a 1080x1920 reference screen. On a 720x1280 display the back button
     * becomes 95*720/1080 = 63 by 95*1280/1920 = 63 pixels, with a 30*720/1080 = 20 pixel left
     * margin.
     */
    void layoutViews() {
        RelativeLayout.LayoutParams rlParam = new RelativeLayout.LayoutParams((95 * getResources().getDisplayMetrics().widthPixels / 1080), (95 * getResources().getDisplayMetrics().heightPixels / 1920));
        rlParam.addRule(RelativeLayout.CENTER_VERTICAL);
        rlParam.setMargins((30 * getResources().getDisplayMetrics().widthPixels / 1080), 0, 0, 0);
        backButton.setLayoutParams(rlParam);
        LinearLayout.LayoutParams doneParam = new LinearLayout.LayoutParams((75 * getResources().getDisplayMetrics().widthPixels / 1080), (75 * getResources().getDisplayMetrics().heightPixels / 1920));
        doneParam.gravity = Gravity.CENTER_HORIZONTAL;
        doneButton.setLayoutParams(doneParam);
    }

    /**
     * Rebuilds the tray from VideoMaker_Utils.photos each time the screen returns, so picks made
     * in PhotosActivity show here.
     */
    @Override
    protected void onResume() {
        listTotal.setText("(" + VideoMaker_Utils.photos.size() + ")");
        titleText.setText("Gallery");
        // Clearing first stops the tray from doubling on each resume. Thumbnails are appended in
        // list order, so child index i matches photos index i, which the close handler relies on.
        addLayout.removeAllViews();
        for (int i = 0; i < VideoMaker_Utils.photos.size(); i++) {
            addTrailImage(VideoMaker_Utils.photos.get(i));
        }
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With fewer than two photos the tap only shows a toast. The size is checked at
                // tap time, not at resume.
                if (VideoMaker_Utils.photos.size() >= 2) {
                    startActivity(new Intent(getApplicationContext(), EditActivity.class));
                } else
                    Toast.makeText(getApplicationContext(), "Add min 2 pics", Toast.LENGTH_SHORT).show();
            }
        });
        // Taps on the surrounding layout run the same check as the done button.
        clickLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                doneButton.performClick();
            }
        });
        super.onResume();
    }

    /**
     * Fills al_images with one entry per folder name, each holding that folder's image paths. It
     * then shows the list in the grid and returns the same list object.
     */
    public ArrayList<Model_images> fn_imagespath() {

        // Clearing drops groups from an earlier scan so folders are not listed twice.
        al_images.clear();
        int folderposition = 0;

        String absolutePathOfImage;
        Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

        // full path of each image together with the name of its folder
        String[] projection = {MediaStore.MediaColumns.DATA, MediaStore.Images.Media.BUCKET_DISPLAY_NAME};

        // Rows come newest first by date taken, so each folder's list is newest first and folders
        // appear in order of their newest image. For rows A/x1, B/x2, A/x3 the result is [A: x1,
        // x3], [B: x2].
        Cursor cursor = getApplicationContext().getContentResolver().query(uri, projection, null, null, MediaStore.Images.Media.DATE_TAKEN + " DESC");
        int column_index_data = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA);
        int column_index_folder_name = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);

        while (cursor.moveToNext()) {
            absolutePathOfImage = cursor.getString(column_index_data);
            Log.e("Column", absolutePathOfImage);
            Log.e("Folder", cursor.getString(column_index_folder_name));

            // group the image under an already listed folder if there is one
            for (int i = 0; i < al_images.size(); i++) {
                // Folder names are compared with equals, so two directories with the same display
                // name fall into one group.
                if (al_images.get(i).getStr_folder().equals(cursor.getString(column_index_folder_name))) {
                    folderFound = true;
                    folderposition = i;
                    break;
                } else {
                    folderFound = false;
                }
            }

            // folderposition only points at the right group when the search above found a match.
            if (folderFound) {

                // A new list holding the old paths plus the new one replaces the group's list,
                // instead of the old list being extended in place.
                ArrayList<String> al_path = new ArrayList<>();
                al_path.addAll(al_images.get(folderposition).getAl_imagepath());
                al_path.add(absolutePathOfImage);
                al_images.get(folderposition).setAl_imagepath(al_path);

            } else {

                // The first image with a given folder name starts a new group at the end of
                // al_images.
                ArrayList<String> al_path = new ArrayList<>();
                al_path.add(absolutePathOfImage);
                Model_images obj_model = new Model_images();
                obj_model.setStr_folder(cursor.getString(column_index_folder_name));
                obj_model.setAl_imagepath(al_path);

                al_images.add(obj_model);

            }

        }
        cursor.close();

        // Logs every folder and file. This loop does not change the result.
        for (int i = 0; i < al_images.size(); i++) {
            Log.e("FOLDER", al_images.get(i).getStr_folder());
            for (int j = 0; j < al_images.get(i).getAl_imagepath().size(); j++) {
                Log.e("FILE", al_images.get(i).getAl_imagepath().get(j));
            }
        }
        folderAdapter = new PhotosFolderAdapter(getApplicationContext(), al_images);
        folderGrid.setAdapter(folderAdapter);
        return al_images;
    }

    /**
     * Appends one thumbnail with a close control to the end of the tray. It does not add anything
     * to VideoMaker_Utils.photos.
     */
    void addTrailImage(String path) {
        final View trailLayout = LayoutInflater.from(getApplicationContext()).inflate(R.layout.add_image, null, false);
        RoundedImageView imageView = (RoundedImageView) trailLayout.findViewById(R.id.imgtrail);
        final ImageView img_close = (ImageView) trailLayout.findViewById(R.id.closetrail);
        DisplayImageOptions imgOpt = new DisplayImageOptions.Builder().build();

        // The raw path is prefixed to form a file URI for the image loader.
        ImageLoader.getInstance().displayImage("file:///" + path, imageView, imgOpt);

        // The corner radius and close-control size scale from the 1080x1920 reference, for example
        // 25*720/1080 = 16 px radius on a 720-wide screen.
        imageView.setCornerRadius(25 * getResources().getDisplayMetrics().widthPixels / 1080);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        RelativeLayout.LayoutParams imgParam = new RelativeLayout.LayoutParams(60 * getResources().getDisplayMetrics().widthPixels / 1080, 60 * getResources().getDisplayMetrics().heightPixels / 1920);
        imgParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        img_close.setLayoutParams(imgParam);

        img_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The thumbnail's current tray position is used as the index into photos, so both
                // must stay in the same order. The position is read before the view is removed,
                // while indexOfChild can still find it.
                VideoMaker_Utils.photos.remove(addLayout.indexOfChild(trailLayout));
                listTotal.setText("(" + VideoMaker_Utils.photos.size() + ")");
                addLayout.removeView(trailLayout);

            }
        });
        addLayout.addView(trailLayout);
    }

    /**
     * Sets defaults for every display: cache in memory and on disc, and clear the view before
     * loading.
     */
    private void initImageLoader() {

        imageLoader = ImageLoader.getInstance();
        imageLoader.init(new ImageLoaderConfiguration.Builder(this).defaultDisplayImageOptions(new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisc(true).resetViewBeforeLoading(true).build()).build());
    }
}
