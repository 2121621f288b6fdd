/*
 * Collects the temp folder's zim photos, shows them in a grid the user can reorder, and on Done
 * writes square frames from the grid's current order before starting FirstMovieMaker with "2". The
 * photo list goes from onCreate into GalleryAdapter. DynamicGridView reorders the adapter's own
 * item list in place, and writeFrames reads that list when Done is tapped, so the frames follow
 * whatever order the grid holds at that moment. mActivity and progress are public static and are
 * read from outside, as ArrangeTest does. The dialog is built here but never shown here.
 */
package com.weltalin.app2019.weddingmoviemaker;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;

import com.weltalin.app2019.weddingmoviemaker.adapter.GalleryAdapter;
import com.weltalin.app2019.weddingmoviemaker.async.FirstMovieMaker;
import com.weltalin.app2019.weddingmoviemaker.gridview.DynamicGridView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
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

        // writeFrames uses this same field, so photos are read from and frames written to one
        // folder under external storage: app name, then the temp folder name.
        tempFolder = new File(Environment.getExternalStorageDirectory(), getString(R.string.app_name) + "/" + getString(R.string.temp_folder));
        ArrayList<String> photos = new ArrayList<>();
        // Only names starting with zim are photos. start.jpg, en.jpg and any earlier d frames in
        // the same folder are left out of the grid.
        for (File file : tempFolder.listFiles()) {
            if (file.getName().startsWith("zim")) {
                photos.add(file.getAbsolutePath());
            }
        }
        // Sorting by the digits' value rather than by text keeps the photos in the order they were
        // numbered.
        Collections.sort(photos, BY_NUMBER);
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

    /**
     * Orders temp files by the number in their names: zim2 before zim10, d1 before d2.
     */
    static final Comparator<String> BY_NUMBER = new Comparator<String>() {
        @Override
        public int compare(String a, String b) {
            // The result is negative, zero or positive as a's number is below, equal to or above
            // b's. For zim2.jpg against zim10.jpg it is 2 - 10 = -8, so zim2 comes first.
            return photoNumber(a) - photoNumber(b);
        }
    };

    static int photoNumber(String path) {
        // Every non-digit in the file name is removed, the extension included, and the digits left
        // are parsed as one number. For example, zim12.jpg gives 12.
        return Integer.parseInt(new File(path).getName().replaceAll("\\D", ""));
    }

    /**
     * Replaces any earlier d files with this order's frames.
     */
    void writeFrames() {
        // Frame order is start page, then the grid's photos, then end page. Each page is added
        // only if its file exists.
        ArrayList<File> frames = new ArrayList<>();
        File start = new File(tempFolder, "start.jpg"), end = new File(tempFolder, "en.jpg");
        if (start.exists()) {
            frames.add(start);
        }
        // reorderItems moves entries within this same list, so it already reflects any drags.
        for (Object photo : galleryAdapter.getItems()) {
            frames.add(new File(photo.toString()));
        }
        if (end.exists()) {
            frames.add(end);
        }
        // Old d files go first, so a shorter run than last time leaves no stale frame behind. If
        // five frames were written before and four now, d5.jpg would otherwise stay.
        for (File file : tempFolder.listFiles()) {
            if (file.getName().matches("d\\d+\\.jpg")) {
                file.delete();
            }
        }
        // Each frame is a screen-width square, as VideoEditActivity's layers are: the picture
        // fitted whole and centred on black.
        int size = getResources().getDisplayMetrics().widthPixels;
        try {
            for (int i = 0; i < frames.size(); i++) {
                Bitmap picture = BitmapFactory.decodeFile(frames.get(i).getPath());
                // Scaling by the smaller ratio fits the whole picture. With size 1080 and a
                // 320x240 picture, scale = min(3.375, 4.5) = 3.375, giving 1080x810, which is
                // placed from y = 135 to y = 945.
                float scale = Math.min((float) size / picture.getWidth(), (float) size / picture.getHeight());
                float width = picture.getWidth() * scale, height = picture.getHeight() * scale;
                Bitmap square = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(square);
                // The black shows as bars wherever the fitted picture does not reach the square's
                // edges.
                canvas.drawColor(Color.BLACK);
                canvas.drawBitmap(picture, null, new RectF((size - width) / 2, (size - height) / 2, (size + width) / 2, (size + height) / 2), new Paint(Paint.FILTER_BITMAP_FLAG));
                // Frame numbers start at 1, so index 0 is written as d1.jpg.
                OutputStream out = new FileOutputStream(new File(tempFolder, "d" + (i + 1) + ".jpg"));
                square.compress(Bitmap.CompressFormat.JPEG, 100, out);
                out.close();
            }
        } catch (IOException e) {
            // An IOException ends the loop at that frame. Frames already written stay, and the
            // Done handler still starts the movie task afterwards.
            Log.e("Save : ", "Failed");
        }
    }
}
