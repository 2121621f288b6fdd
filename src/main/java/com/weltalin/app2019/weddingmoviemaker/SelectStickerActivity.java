/*
 * Lists the images in the "sticker" asset folder in a three-column grid and lets the user pick
 * one. A tap decodes the chosen asset and stores its bitmap in the static stickBit field of the
 * screen that EditActivity.act selects. It then finishes with RESULT_OK, and the calling screen
 * reads that field in its result handler. Because of this, act must be set before this activity
 * starts.
 */
package com.weltalin.app2019.weddingmoviemaker;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.weltalin.app2019.weddingmoviemaker.adapter.StickerAdapter;

import java.io.InputStream;

public class SelectStickerActivity extends Activity {
    GridView gridView;
    StickerAdapter adapter;

    TextView titleView;
    ImageView backButton;
    Typeface typeface;

    String folder;
    String[] stickerNames;


    InputStream inputStream;

    Drawable selectedDrawable;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.select_sticker);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        gridView = (GridView) findViewById(R.id.grid);
        titleView = (TextView) findViewById(R.id.title);
        backButton = (ImageView) findViewById(R.id.back);

        typeface = Typeface.createFromAsset(getAssets(), "Montserrat-Regular_0.otf");
        titleView.setTypeface(typeface);
        titleView.setTextSize(18f);


        try {
            gridView.setNumColumns(3);

            titleView.setText("Sticker");
            folder = "sticker";
            // Returns only the entry names inside the folder, so each one is later joined as
            // folder + "/" + name to open it; a grid position indexes this same array.
            stickerNames = getResources().getAssets().list(folder);
        } catch (Exception e) {
            e.printStackTrace();
        }

        adapter = new StickerAdapter(this, stickerNames, folder);
        gridView.setAdapter(adapter);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                try {
                    // The stream is closed as soon as decoding ends, because the Drawable keeps
                    // its own decoded image.
                    inputStream = getAssets().open(folder + "/" + stickerNames[position]);
                    selectedDrawable = Drawable.createFromStream(inputStream, null);
                    inputStream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                BitmapDrawable draw = (BitmapDrawable) selectedDrawable;

                // Routing by act: 0 goes to EditActivity, 1 to VideoEditActivity, 2 to
                // StartPageImageActivity, and any other value to EndPageImageActivity. The bitmap
                // travels through the target's static field, and the result Intent carries no
                // extras.
                if (EditActivity.act == 0) {
                    EditActivity.stickBit = draw.getBitmap();
                    setResult(RESULT_OK, new Intent(getApplicationContext(), EditActivity.class));
                    finish();
                } else if (EditActivity.act == 1) {
                    VideoEditActivity.stickBit = draw.getBitmap();
                    setResult(RESULT_OK, new Intent(getApplicationContext(), VideoEditActivity.class));
                    finish();
                } else if (EditActivity.act == 2) {
                    StartPageImageActivity.stickBit = draw.getBitmap();
                    setResult(RESULT_OK, new Intent(getApplicationContext(), StartPageImageActivity.class));
                    finish();
                } else {
                    EndPageImageActivity.stickBit = draw.getBitmap();
                    setResult(RESULT_OK, new Intent(getApplicationContext(), EndPageImageActivity.class));
                    finish();
                }
            }
        });

        layoutBackButton();
    }

    /**
     * Sizes scale from a 1080x1920 reference. On a 720x1280 display the button is 720*95/1080 = 63
     * px wide (integer division drops the .33) and 1280*95/1920 = 63 px high, with a left margin
     * of 720*30/1080 = 20 px.
     */
    void layoutBackButton() {
        RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(getResources().getDisplayMetrics().widthPixels * 95 / 1080, getResources().getDisplayMetrics().heightPixels * 95 / 1920);
        param.addRule(RelativeLayout.CENTER_VERTICAL);
        param.setMargins(getResources().getDisplayMetrics().widthPixels * 30 / 1080, 0, 0, 0);
        backButton.setLayoutParams(param);
    }
}
