package com.weltalin.app2019.weddingmoviemaker;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;

import android.view.SurfaceHolder;
import android.widget.GridView;

import com.weltalin.app2019.weddingmoviemaker.gallery.FolderActivity;
import com.weltalin.app2019.weddingmoviemaker.gallery.PhotosActivity;

import org.robolectric.Robolectric;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.RuntimeEnvironment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.time.Duration;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the tests share: the phone's gallery, storage, time and touches.
 */
public class TestSupport {

    /** storage/<app_name>/<path> */
    public static File storage(String path) {
        return new File(Environment.getExternalStorageDirectory(), "Wedding Movie Maker/" + path);
    }

    public static File temp(String name) {
        return storage(".tempImages/" + name);
    }

    /** A file of the given size on storage/<app_name>. */
    public static File zeros(String path, int size) throws Exception {
        File file = storage(path);
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        out.write(new byte[size]);
        out.close();
        return file;
    }

    public static Bitmap solid(int width, int height, int color) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    public static File writeJpeg(File file, Bitmap bitmap) throws Exception {
        file.getParentFile().mkdirs();
        OutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        out.close();
        return file;
    }

    /**
     * A photo in the phone's gallery, in the named folder, as the media scanner would list it.
     */
    public static String addPhoto(String folder, String name, int color, long dateTaken) throws Exception {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, name);
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        values.put(MediaStore.Images.Media.RELATIVE_PATH, "Pictures/" + folder);
        Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        OutputStream out = resolver.openOutputStream(uri);
        solid(120, 80, color).compress(Bitmap.CompressFormat.JPEG, 100, out);
        out.close();
        ContentValues scanned = new ContentValues();
        scanned.put(MediaStore.Images.Media.BUCKET_DISPLAY_NAME, folder);
        scanned.put(MediaStore.Images.Media.DATE_TAKEN, dateTaken);
        resolver.update(uri, scanned, null, null);
        return uri.toString();
    }

    /** Runs the main looper for the given time, as the phone's clock would. */
    public static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Lets the main looper and background threads run until the condition holds. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 60000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            idle(50);
            Thread.sleep(20);
        }
    }

    /** Starts the activity that the given one asked for, as the phone would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T next(Activity from, Class<T> type) throws Exception {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started", intent);
        if (!type.getName().equals(intent.getComponent().getClassName())) {
            fail("started " + intent.getComponent().getClassName());
        }
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Hands what the called screen returned to its caller, as the phone would. */
    public static void deliver(Activity caller, Activity called) {
        shadowOf(caller).receiveResult(called.getIntent(), shadowOf(called).getResultCode(), shadowOf(called).getResultIntent());
    }

    /**
     * EditActivity opened on the given photos, once it has copied them to temp.
     */
    public static EditActivity edit(Bitmap... photos) throws Exception {
        VideoMaker_Utils.photos.clear();
        for (int i = 0; i < photos.length; i++) {
            File photo = new File(Environment.getExternalStorageDirectory(), "DCIM/p" + i + ".jpg");
            VideoMaker_Utils.photos.add(writeJpeg(photo, photos[i]).getPath());
        }
        final EditActivity edit = Robolectric.buildActivity(EditActivity.class).setup().get();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return edit.pagerAdapter != null;
            }
        });
        idle(2000);
        return edit;
    }

    /** Length in milliseconds of a media file, as ffprobe reads it. */
    public static int millis(String path) {
        try {
            return (int) (Double.parseDouble(probe(new File(path), "format=duration", "a:0")) * 1000);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * From the start screen, on two gallery photos, through editing and arranging, to the video
     * editor playing the first video.
     */
    public static VideoEditActivity videoEdit() throws Exception {
        VideoMaker_Utils.photos.clear();
        addPhoto("Wedding", "a.jpg", Color.RED, 2000);
        addPhoto("Wedding", "b.jpg", Color.GREEN, 1000);
        MainActivity start = Robolectric.buildActivity(MainActivity.class).setup().get();
        start.findViewById(R.id.create_video).performClick();
        FolderActivity folders = next(start, FolderActivity.class);
        idle(300);
        GridView folderGrid = (GridView) folders.findViewById(R.id.gv_folder);
        folderGrid.performItemClick(folderGrid.getChildAt(0), 0, 0);
        PhotosActivity photos = next(folders, PhotosActivity.class);
        GridView photoGrid = (GridView) photos.findViewById(R.id.gv_folder);
        photoGrid.performItemClick(photoGrid.getChildAt(0), 0, 0);
        photoGrid.performItemClick(photoGrid.getChildAt(1), 1, 1);
        photos.findViewById(R.id.done).performClick();
        final EditActivity edit = next(photos, EditActivity.class);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return edit.pagerAdapter != null;
            }
        });
        return videoEdit(edit);
    }

    /**
     * From EditActivity's Done, through arranging, to the video editor playing the first video:
     * the phone's media player is told each file's real length, and the video surface is created
     * as the phone would.
     */
    public static VideoEditActivity videoEdit(EditActivity edit) throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            @Override
            public ShadowMediaPlayer.MediaInfo get(DataSource source) {
                for (String path : new String[]{VideoMaker_Utils.video_url, VideoMaker_Utils.music_url}) {
                    if (path != null && source.equals(DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.parse(path)))) {
                        return new ShadowMediaPlayer.MediaInfo(millis(path), 0);
                    }
                }
                return null;
            }
        });
        edit.findViewById(R.id.done).performClick();
        final ArrangeImageActivity arrange = next(edit, ArrangeImageActivity.class);
        arrange.findViewById(R.id.done).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(arrange).peekNextStartedActivity() != null;
            }
        });
        VideoEditActivity video = next(arrange, VideoEditActivity.class);
        ShadowSurfaceView surface = Shadow.extract(video.findViewById(R.id.bg_video));
        for (SurfaceHolder.Callback callback : surface.getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(surface.getFakeSurfaceHolder());
        }
        idle(500);
        return video;
    }

    /**
     * An .mp3 of the given seconds on storage, made by this machine's ffmpeg, whose tags carry
     * long lyrics: ffmpeg's log of it is more than a pipe holds.
     */
    public static File song(String name, int seconds) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), "Music/" + name);
        file.getParentFile().mkdirs();
        StringBuilder lyrics = new StringBuilder();
        for (int i = 0; i < 3000; i++) {
            lyrics.append("la la la, line ").append(i).append(" of the song\n");
        }
        new ProcessBuilder("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i", "sine=frequency=440:duration=" + seconds,
                "-metadata", "lyrics=" + lyrics, file.getPath()).start().waitFor();
        return file;
    }

    /** Picks the third sticker for the given screen, which hands it back as the phone would. */
    public static void addSticker(Activity screen) throws Exception {
        screen.findViewById(R.id.sticker_btn).performClick();
        SelectStickerActivity stickers = next(screen, SelectStickerActivity.class);
        GridView grid = (GridView) stickers.findViewById(R.id.grid);
        grid.performItemClick(grid.getChildAt(2), 2, 2);
        deliver(screen, stickers);
    }

    /** A one-finger gesture through the given points, in view coordinates. */
    public static boolean touch(View view, float... xy) {
        long down = SystemClock.uptimeMillis();
        boolean taken = false;
        for (int i = 0; i < xy.length; i += 2) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == xy.length - 2 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            MotionEvent event = MotionEvent.obtain(down, down + i, action, xy[i], xy[i + 1], 0);
            boolean result = view.dispatchTouchEvent(event);
            taken = i == 0 ? result : taken;
            event.recycle();
        }
        return taken;
    }

    public static int pixel(File file, int x, int y) {
        return android.graphics.BitmapFactory.decodeFile(file.getPath()).getPixel(x, y);
    }

    /** Whether two colours are within a JPEG's error of each other. */
    public static boolean near(int expected, int actual) {
        return Math.abs(Color.red(expected) - Color.red(actual)) < 40
                && Math.abs(Color.green(expected) - Color.green(actual)) < 40
                && Math.abs(Color.blue(expected) - Color.blue(actual)) < 40;
    }

    /** One value that ffprobe reports of the media file, such as format=duration. */
    public static String probe(File media, String entries, String streams) throws Exception {
        Process process = new ProcessBuilder("ffprobe", "-v", "error", "-select_streams", streams,
                "-show_entries", entries, "-of", "default=nw=1:nk=1", media.getPath()).start();
        BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
        String line = reader.readLine();
        process.waitFor();
        return line;
    }
}
