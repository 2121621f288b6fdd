package com.weltalin.app2019.weddingmoviemaker;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;

import com.weltalin.app2019.weddingmoviemaker.adapter.GalleryAdapter;
import com.weltalin.app2019.weddingmoviemaker.async.FirstMovieMaker;
import com.weltalin.app2019.weddingmoviemaker.gridview.DynamicGridView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Shows the edited photos (the temp zim files in number order) in a grid whose cells are moved by a
 * long press and a drop. Done writes the video's frames as d1.jpg, d2.jpg, ... (start.jpg first and
 * en.jpg last when they exist) and makes the first video with 2 s a photo.
 */
public class ArrangeImageActivity extends Activity {
    public static Activity mActivity;
    public static ProgressDialog progress;
    GalleryAdapter galleryAdapter;
    File tempFolder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_arrange);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        mActivity = this;
        progress = new ProgressDialog(this);
        progress.setMessage("Creating Video...");
        progress.setCancelable(false);

        tempFolder = new File(Environment.getExternalStorageDirectory(), getString(R.string.app_name) + "/" + getString(R.string.temp_folder));
        ArrayList<String> photos = new ArrayList<>();
        for (File file : tempFolder.listFiles()) {
            if (file.getName().startsWith("zim")) {
                photos.add(file.getAbsolutePath());
            }
        }
        Collections.sort(photos, new Comparator<String>() {
            @Override
            public int compare(String a, String b) {
                return photoNumber(a) - photoNumber(b);
            }
        });
        galleryAdapter = new GalleryAdapter(this, photos, 2);
        ((DynamicGridView) findViewById(R.id.grid)).setAdapter(galleryAdapter);

        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        findViewById(R.id.done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                writeFrames();
                new FirstMovieMaker(ArrangeImageActivity.this, "2").execute();
            }
        });
    }

    static int photoNumber(String path) {
        return Integer.parseInt(new File(path).getName().replaceAll("\\D", ""));
    }

    /**
     * Replaces any earlier d files with this order's frames.
     */
    void writeFrames() {
        ArrayList<File> frames = new ArrayList<>();
        File start = new File(tempFolder, "start.jpg"), end = new File(tempFolder, "en.jpg");
        if (start.exists()) {
            frames.add(start);
        }
        for (Object photo : galleryAdapter.getItems()) {
            frames.add(new File(photo.toString()));
        }
        if (end.exists()) {
            frames.add(end);
        }
        for (File file : tempFolder.listFiles()) {
            if (file.getName().matches("d\\d+\\.jpg")) {
                file.delete();
            }
        }
        try {
            for (int i = 0; i < frames.size(); i++) {
                InputStream in = new FileInputStream(frames.get(i));
                OutputStream out = new FileOutputStream(new File(tempFolder, "d" + (i + 1) + ".jpg"));
                VideoEditActivity.copyFile(in, out);
                in.close();
                out.close();
            }
        } catch (IOException e) {
            Log.e("Save : ", "Failed");
        }
    }
}
