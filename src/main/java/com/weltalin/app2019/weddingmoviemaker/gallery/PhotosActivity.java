/*
 * Shows the images of one folder from FolderActivity.al_images, chosen by the index passed in the
 * "value" extra. Each tap toggles an image in or out of the shared VideoMaker_Utils.photos list.
 * New picks go to the front of that list, and the thumbnail tray is kept in the same order, so a
 * tray position equals a list index. Closing a thumbnail or retapping an image removes it from
 * both, and the grid adapter is refreshed after each change. The done control opens EditActivity
 * once two or more photos are chosen.
 */
package com.weltalin.app2019.weddingmoviemaker.gallery;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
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
import com.weltalin.app2019.weddingmoviemaker.adapter.GridViewAdapter;
import com.makeramen.roundedimageview.RoundedImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class PhotosActivity extends Activity {
    public static Activity mActivity;
    LinearLayout addLayout;
    RelativeLayout clickLayout;
    ImageView backButton;
    ImageView doneButton;
    TextView listTotal;
    GridViewAdapter gridAdapter;
    ImageLoader imageLoader;
    /**
     * Index of the shown folder in FolderActivity.al_images. It is 0 when the extra is missing.
     */
    int selectedIndex;
    TextView titleText;
    Typeface regularFont, lightFont;

    private GridView gridView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_foleder);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        initImageLoader();
        mActivity = this;
        backButton = (ImageView) findViewById(R.id.back);
        clickLayout = (RelativeLayout) findViewById(R.id.clicklay);
        gridView = (GridView) findViewById(R.id.gv_folder);
        // The index is only valid while FolderActivity.al_images still holds the scan that
        // produced it.
        selectedIndex = getIntent().getIntExtra("value", 0);
        // The adapter gets the shared folder list and this index, and notifyDataSetChanged is
        // called after each selection change.
        gridAdapter = new GridViewAdapter(this, FolderActivity.al_images, selectedIndex);
        gridView.setAdapter(gridAdapter);
        gridView.setNumColumns(3);
        addLayout = (LinearLayout) findViewById(R.id.addlay);
        doneButton = (ImageView) findViewById(R.id.done);
        listTotal = (TextView) findViewById(R.id.listtotal);
        titleText = (TextView) findViewById(R.id.title);
        titleText.setText(FolderActivity.al_images.get(selectedIndex).getStr_folder());
        regularFont = Typeface.createFromAsset(getAssets(), "Montserrat-Regular_0.otf");
        lightFont = Typeface.createFromAsset(getAssets(), "Montserrat-Light_0.otf");
        titleText.setTypeface(regularFont);
        titleText.setTextSize(18);
        listTotal.setTypeface(lightFont);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The grid position maps directly to the position in the folder's path list.
                final String imagePath = FolderActivity.al_images.get(selectedIndex).getAl_imagepath().get(position);
                boolean delete = false;

                // a tap on an already selected image unselects it
                for (int i = 0; i < VideoMaker_Utils.photos.size(); i++) {

                    // Paths are matched with string equality. Tray child i is removed together
                    // with list entry i because both are kept in the same order.
                    if (VideoMaker_Utils.photos.get(i).equals(FolderActivity.al_images.get(selectedIndex).getAl_imagepath().get(position))) {

                        VideoMaker_Utils.photos.remove(i);
                        addLayout.removeViewAt(i);
                        listTotal.setText("(" + VideoMaker_Utils.photos.size() + ")");
                        delete = true;
                    }
                }
                // An image not yet chosen goes to index 0 of photos, and its thumbnail goes to the
                // front of the tray, which keeps both orders aligned.
                if (!delete) {
                    VideoMaker_Utils.photos.add(0, imagePath);
                    addTrailImage(imagePath);
                }

                // Lets the grid redraw after the selection changed.
                gridAdapter.notifyDataSetChanged();
            }
        });
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same two-photo minimum as the folder screen.
                if (VideoMaker_Utils.photos.size() >= 2) {
                    startActivity(new Intent(getApplicationContext(), EditActivity.class));
                } else
                    Toast.makeText(getApplicationContext(), "Add min 2 pics", Toast.LENGTH_SHORT).show();
            }
        });
        // Taps on the surrounding layout act as a tap on done.
        clickLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                doneButton.performClick();
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        layoutViews();
    }

    /**
     * Uses the same 1080x1920 scaling as FolderActivity. For example, the done icon is 75*720/1080
     * = 50 px wide on a 720-wide screen.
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
     * Thumbnails are added from the last photo to the first, each at the front of the tray, so the
     * tray ends in list order. For photos [p, q], q is added and then p, giving p, q.
     */
    @Override
    protected void onResume() {
        addLayout.removeAllViews();
        listTotal.setText("(" + VideoMaker_Utils.photos.size() + ")");
        for (int i = VideoMaker_Utils.photos.size() - 1; i >= 0; i--)
            addTrailImage(VideoMaker_Utils.photos.get(i));
        super.onResume();
    }

    /**
     * Inserts the thumbnail at the front of the tray and refreshes the count. The matching path
     * must already sit at photos index 0, or the caller must iterate in reverse as onResume does.
     */
    void addTrailImage(String path) {
        final View trailLayout = LayoutInflater.from(getApplicationContext()).inflate(R.layout.add_image, null, false);
        RoundedImageView imageView = (RoundedImageView) trailLayout.findViewById(R.id.imgtrail);
        final ImageView img_close = (ImageView) trailLayout.findViewById(R.id.closetrail);
        DisplayImageOptions imgOpt = new DisplayImageOptions.Builder().build();

        ImageLoader.getInstance().displayImage("file:///" + path, imageView, imgOpt);

        imageView.setCornerRadius(25 * getResources().getDisplayMetrics().widthPixels / 1080);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        RelativeLayout.LayoutParams imgParam = new RelativeLayout.LayoutParams(60 * getResources().getDisplayMetrics().widthPixels / 1080, 60 * getResources().getDisplayMetrics().heightPixels / 1920);
        imgParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        img_close.setLayoutParams(imgParam);

        img_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position is read before the view is removed, while it still matches the
                // photo's index. The grid adapter is then refreshed so the grid redraws after the
                // removal.
                VideoMaker_Utils.photos.remove(addLayout.indexOfChild(trailLayout));
                gridAdapter.notifyDataSetChanged();
                listTotal.setText("(" + VideoMaker_Utils.photos.size() + ")");
                addLayout.removeView(trailLayout);

            }
        });
        addLayout.addView(trailLayout, 0);
        listTotal.setText("(" + VideoMaker_Utils.photos.size() + ")");
    }

    /**
     * Sets the same default options as FolderActivity; both activities call init on the shared
     * ImageLoader singleton.
     */
    private void initImageLoader() {

        imageLoader = ImageLoader.getInstance();
        imageLoader.init(new ImageLoaderConfiguration.Builder(PhotosActivity.this)
                .defaultDisplayImageOptions(new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisc(true).resetViewBeforeLoading(true).build()).build());
    }
}
