/*
 * Drives EditActivity through editing one photo under Robolectric. Each test writes JPEGs and
 * opens the editor through TestSupport.edit, which clears and refills the static
 * VideoMaker_Utils.photos list. The edit button on a page shows the panel (edit_lay) and starts
 * CropActivity, whose result is handed back with TestSupport.deliver. Only after that are the
 * panel's tools pressed. Results are read from static EditActivity fields such as selected_Bitmap,
 * mCurrentView and drawBit, or, after done2, from the file at edit.currentPath. Because those
 * fields are static, what one step leaves in them is what the next step reads.
 */
package com.weltalin.app2019.weddingmoviemaker;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import com.weltalin.app2019.weddingmoviemaker.sticker.MySticker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * Editing one photo in EditActivity: crop, then each tool of the panel, saved over its zim file.
 */
@RunWith(RobolectricTestRunner.class)
public class EditPhotoTest {
    /**
     * YELLOW fills the bottom-right quadrant of quadrants(), so a crop to that quadrant must come
     * back all yellow. GREY has red, green and blue all 0x64 and is the plain photo under the
     * frame and effect.
     */
    static final int YELLOW = 0xFFFFFF00, GREY = 0xFF646464;

    /** 320x240: red, green / blue, yellow. */
    static Bitmap quadrants() {
        Bitmap bitmap = TestSupport.solid(320, 240, Color.RED);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        int[] colors = {Color.GREEN, Color.BLUE, YELLOW};
        for (int i = 0; i < 3; i++) {
            paint.setColor(colors[i]);
            // Red is the ground, and index i paints quadrant i + 1: i = 0 gives x 160..320, y
            // 0..120 (green), i = 1 gives x 0..160, y 120..240 (blue), i = 2 gives x 160..320, y
            // 120..240 (yellow).
            canvas.drawRect((i + 1) % 2 * 160, (i + 1) / 2 * 120, (i + 1) % 2 * 160 + 160, (i + 1) / 2 * 120 + 120, paint);
        }
        return bitmap;
    }

    static CropActivity openCrop(EditActivity edit) throws Exception {
        return openCrop(edit, false);
    }

    /** Presses the edit button of the page on show (right false) or of its right neighbour. */
    static CropActivity openCrop(EditActivity edit, boolean right) throws Exception {
        ViewPager pager = EditActivity.viewPager.getViewPager();
        View current = null, neighbour = null;
        // Child order need not follow page order, so the page on show is the child whose left edge
        // lies nearest the pager's scroll offset.
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            if (current == null || Math.abs(page.getLeft() - pager.getScrollX()) < Math.abs(current.getLeft() - pager.getScrollX())) {
                current = page;
            }
        }
        // The right neighbour is the child with the smallest left edge still right of the page on
        // show.
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            if (page.getLeft() > current.getLeft() && (neighbour == null || page.getLeft() < neighbour.getLeft())) {
                neighbour = page;
            }
        }
        (right ? neighbour : current).findViewById(R.id.edit).performClick();
        // Fails unless the click started CropActivity, then builds it from that intent so its
        // result can be delivered later.
        return TestSupport.next(edit, CropActivity.class);
    }

    /** The zim file of the page being edited. */
    static File page(EditActivity edit) {
        // Read anew on each call, so pixel checks see what the last save wrote.
        return new File(edit.currentPath);
    }

    @Test
    public void aPhotoThatCannotBeCopiedToTempEndsTheLoadingDialog() throws Exception {
        // a folder stands where the first photo's copy goes
        assertTrue(new File(TestSupport.temp("zim1.jpg"), "in the way").mkdirs());
        // The photo is listed twice: the copy to zim1.jpg is blocked by the folder made above,
        // while the second entry still has a place to go.
        File photo = TestSupport.writeJpeg(new File(Environment.getExternalStorageDirectory(), "DCIM/p.jpg"), TestSupport.solid(320, 240, Color.RED));
        VideoMaker_Utils.photos.clear();
        VideoMaker_Utils.photos.add(photo.getPath());
        VideoMaker_Utils.photos.add(photo.getPath());
        final EditActivity edit = Robolectric.buildActivity(EditActivity.class).setup().get();
        // Passes only if the loading dialog closes despite the failed copy; waitFor runs the main
        // looper in 50 ms steps and fails after 60 seconds.
        TestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !edit.progressDialog.isShowing();
            }
        });
    }

    static void saveAndWait(EditActivity edit) {
        // done2 saves the page; 200 ms of looper time lets the save run, and callers read the file
        // only after this asserts the panel hidden.
        edit.findViewById(R.id.done2).performClick();
        TestSupport.idle(200);
        assertEquals(View.GONE, edit.findViewById(R.id.edit_lay).getVisibility());
    }

    @Test
    public void cropGivesTheChosenRectangleFittedToTheScreenWidth() throws Exception {
        EditActivity edit = TestSupport.edit(quadrants(), quadrants());
        CropActivity crop = openCrop(edit);
        CropActivity.CropView view = crop.cropView;
        // the top-left corner is pulled to the centre: the bottom-right quadrant stays
        TestSupport.touch(view, view.image.left + 2, view.image.top + 2, view.image.centerX(), view.image.centerY(), view.image.centerX(), view.image.centerY());
        crop.findViewById(R.id.done).performClick();
        assertEquals(Activity.RESULT_OK, org.robolectric.Shadows.shadowOf(crop).getResultCode());
        // deliver passes the crop's intent, result code and data to the editor's onActivityResult.
        TestSupport.deliver(edit, crop);

        Bitmap result = EditActivity.selected_Bitmap;
        // The 160x120 quadrant scaled by 2 gives 320x240.
        assertEquals(320, result.getWidth());
        assertEquals(240, result.getHeight());
        // Corners and centre must all be within 40 per channel of yellow, so no other quadrant
        // came in.
        for (int[] point : new int[][]{{4, 4}, {160, 120}, {315, 235}}) {
            assertTrue(TestSupport.near(YELLOW, result.getPixel(point[0], point[1])));
        }

        // back from the crop screen cancels and closes the panel
        CropActivity cancelled = openCrop(edit);
        // The panel is already shown before the crop screen returns.
        assertEquals(View.VISIBLE, edit.findViewById(R.id.edit_lay).getVisibility());
        cancelled.onBackPressed();
        TestSupport.deliver(edit, cancelled);
        assertEquals(View.GONE, edit.findViewById(R.id.edit_lay).getVisibility());
    }

    /**
     * Opens a tool, sets its SeekBar from code and presses that tool's Done; the seek and done ids
     * must belong to the button's tool.
     */
    static void slide(EditActivity edit, int button, int seek, int progress, int done) {
        edit.findViewById(button).performClick();
        ((SeekBar) edit.findViewById(seek)).setProgress(progress);
        edit.findViewById(done).performClick();
    }

    @Test
    public void rotateFlipAndSlidersChangeTheSavedPhoto() throws Exception {
        EditActivity edit = TestSupport.edit(quadrants(), quadrants());
        CropActivity crop = openCrop(edit);
        // Done without a drag keeps the whole 320x240 photo.
        crop.findViewById(R.id.done).performClick();
        TestSupport.deliver(edit, crop);

        // a quarter turn clockwise swaps the sides and brings red from the top left to the top right
        edit.findViewById(R.id.rotate_btn).performClick();
        Bitmap turned = EditActivity.selected_Bitmap;
        assertEquals(240, turned.getWidth());
        assertEquals(320, turned.getHeight());
        // Red was x 0..160, y 0..120; turned clockwise it covers x 120..240, y 0..160 of the
        // 240x320 result, which holds (200, 40).
        assertTrue(TestSupport.near(Color.RED, turned.getPixel(200, 40)));
        // left-right, then up-down: red at the bottom left
        edit.findViewById(R.id.flip_btn).performClick();
        // Mirrored left to right, red covers x 0..120, y 0..160; mirrored up and down next, it
        // covers y 160..320.
        assertTrue(TestSupport.near(Color.RED, EditActivity.selected_Bitmap.getPixel(40, 40)));
        edit.findViewById(R.id.flip_ud_btn).performClick();
        assertTrue(TestSupport.near(Color.RED, EditActivity.selected_Bitmap.getPixel(40, 280)));
        // a slider's Done without a move keeps them, and the backdrop turns with the photo
        edit.findViewById(R.id.bright_btn).performClick();
        edit.findViewById(R.id.bright_done).performClick();
        assertTrue(TestSupport.near(Color.RED, EditActivity.selected_Bitmap.getPixel(40, 280)));
        Bitmap backdrop = ((BitmapDrawable) edit.userImage.getBackground()).getBitmap();
        // The backdrop takes the turned 240x320 shape.
        assertTrue(backdrop.getHeight() > backdrop.getWidth());

        saveAndWait(edit);
        // the 240x320 photo, fitted in the 320 px square, stands from x 40 to 280
        assertTrue(TestSupport.near(Color.RED, TestSupport.pixel(page(edit), 80, 280)));
        // Yellow, put through the same three steps, ends at photo x 120..240, y 0..160, which is x
        // 160..280 of the saved square. Red at photo x 0..120 lands at 40..160.
        assertTrue(TestSupport.near(YELLOW, TestSupport.pixel(page(edit), 240, 40)));
    }

    @Test
    public void brightnessSaturationAndBlurChangeTheSavedPhoto() throws Exception {
        EditActivity edit = TestSupport.edit(TestSupport.solid(320, 240, Color.rgb(100, 60, 200)), quadrants());
        CropActivity crop = openCrop(edit);
        crop.findViewById(R.id.done).performClick();
        TestSupport.deliver(edit, crop);
        // Centre colour after the crop, before any slider.
        int before = EditActivity.selected_Bitmap.getPixel(160, 120);

        slide(edit, R.id.bright_btn, R.id.bright_seek, 250, R.id.bright_done);
        int brighter = EditActivity.selected_Bitmap.getPixel(160, 120);
        // Progress 250 must add 50 to red and to green, within 1: 100 becomes 150 and 60 becomes
        // 110.
        assertEquals(Color.red(before) + 50, Color.red(brighter), 1);
        assertEquals(Color.green(before) + 50, Color.green(brighter), 1);

        slide(edit, R.id.saturation_btn, R.id.saturation_seek, 0, R.id.saturation_done);
        int grey = EditActivity.selected_Bitmap.getPixel(160, 120);
        // Saturation 0 must leave a grey, with the three channels within 2 of each other.
        assertEquals(Color.red(grey), Color.green(grey), 2);
        assertEquals(Color.green(grey), Color.blue(grey), 2);

        // blur fades the edges of the photo to transparent and keeps its middle
        slide(edit, R.id.sharp_btn, R.id.dark_seek, 20, R.id.dark_done);
        assertTrue(Color.alpha(EditActivity.selected_Bitmap.getPixel(0, 0)) < 10);
        assertEquals(255, Color.alpha(EditActivity.selected_Bitmap.getPixel(160, 120)));

        saveAndWait(edit);
        // A 320x240 photo stands at y 40..280 in the saved square, so (160, 160) is the photo's
        // centre, which the blur kept; it must still match the grey.
        int saved = TestSupport.pixel(page(edit), 160, 160);
        assertTrue(TestSupport.near(grey, saved));
    }

    @Test
    public void lowerStickerTakesItsTouchAndANeighboursEditStartsWithoutStickers() throws Exception {
        EditActivity edit = TestSupport.edit(TestSupport.solid(320, 240, Color.RED),
                TestSupport.solid(320, 240, Color.GREEN), TestSupport.solid(320, 240, Color.BLUE));
        CropActivity crop = openCrop(edit);
        crop.findViewById(R.id.done).performClick();
        TestSupport.deliver(edit, crop);

        // the first sticker is dragged up, out from under the second
        View layer = edit.findViewById(R.id.frame);
        // Gestures start from half the frame width on both axes, where the test expects a new
        // sticker.
        int centre = layer.getWidth() / 2;
        TestSupport.addSticker(edit);
        TestSupport.idle(100);
        // Down at the centre, two moves, then up 100 px higher.
        TestSupport.touch(layer, centre, centre, centre, centre - 50, centre, centre - 100, centre, centre - 100);
        MySticker lower = EditActivity.mCurrentView;
        TestSupport.addSticker(edit);
        TestSupport.idle(100);
        // The tap where the first sticker now sits must be taken, and mCurrentView must still be
        // that first sticker after the second was added.
        assertTrue(TestSupport.touch(layer, centre, centre - 100, centre, centre - 100));
        assertSame(lower, EditActivity.mCurrentView);

        // left with Back; the right neighbour is the second photo picked, and its Edit edits it
        edit.findViewById(R.id.back2).performClick();
        CropActivity neighbour = openCrop(edit, true);
        // The right neighbour's copy is zim2.jpg, the second photo picked.
        assertTrue(edit.currentPath.endsWith("zim2.jpg"));
        neighbour.findViewById(R.id.done).performClick();
        TestSupport.deliver(edit, neighbour);
        saveAndWait(edit);
        // The neighbour's saved page is plain green where the first page's stickers lay, so none
        // came across.
        assertTrue(TestSupport.near(Color.GREEN, TestSupport.pixel(page(edit), centre, centre)));
    }

    /**
     * getChildAt counts laid-out rows, so it matches the adapter position only while the list is
     * at its start.
     */
    static void pick(EditActivity edit, int list, int position) {
        RecyclerView items = (RecyclerView) edit.findViewById(list);
        items.getChildAt(position).performClick();
    }

    @Test
    public void framesEffectsStickersAndPaintShowInTheSavedPhotoAndBackDeletesTemp() throws Exception {
        final EditActivity edit = TestSupport.edit(TestSupport.solid(320, 240, GREY), quadrants(), quadrants());
        CropActivity crop = openCrop(edit);
        crop.findViewById(R.id.done).performClick();
        TestSupport.deliver(edit, crop);

        edit.findViewById(R.id.frame_btn).performClick();
        TestSupport.idle(100);
        pick(edit, R.id.frame_list, 2);
        // Item 0 takes the frame off again, leaving frame_img with no drawable.
        pick(edit, R.id.frame_list, 0);
        assertNull(((android.widget.ImageView) edit.findViewById(R.id.frame_img)).getDrawable());
        pick(edit, R.id.frame_list, 1);
        edit.findViewById(R.id.effect_btn).performClick();
        TestSupport.idle(100);
        pick(edit, R.id.effect_list, 1);
        // The effect's image is not set at once; waitFor runs the looper and sleeps until it is.
        TestSupport.waitFor(new java.util.concurrent.Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ((android.widget.ImageView) edit.findViewById(R.id.effect_img)).getDrawable() != null;
            }
        });

        TestSupport.addSticker(edit);

        edit.findViewById(R.id.paint_btn).performClick();
        DrawLayActivity paint = TestSupport.next(edit, DrawLayActivity.class);
        // One stroke along y 260, from x 40 to 280.
        TestSupport.touch(paint.drawView, 40, 260, 160, 260, 280, 260, 280, 260);
        paint.findViewById(R.id.done).performClick();
        TestSupport.deliver(edit, paint);
        // the drawing layer holds the line alone
        assertEquals(0, Color.alpha(EditActivity.drawBit.getPixel(160, 160)));

        saveAndWait(edit);
        File saved = page(edit);
        // From left to right, the saved page is checked for the frame's gold at the edge, the
        // effect over grey, the sticker's purple at the centre, and the red stroke at y 260.
        assertTrue(TestSupport.near(0xFFFFD700, TestSupport.pixel(saved, 5, 160)));
        // grey under the 40 % orange of the effect
        assertTrue(TestSupport.near(Color.rgb(162, 121, 60), TestSupport.pixel(saved, 60, 160)));
        assertTrue(TestSupport.near(PageTest.PURPLE, TestSupport.pixel(saved, 160, 160)));
        assertTrue(TestSupport.near(Color.RED, TestSupport.pixel(saved, 160, 260)));

        openCrop(edit);
        // This first Back only closes the panel that openCrop showed.
        edit.onBackPressed();
        assertEquals(View.GONE, edit.findViewById(R.id.edit_lay).getVisibility());
        assertFalse(edit.isFinishing());
        edit.onBackPressed();
        assertTrue(edit.isFinishing());
        // The second Back finishes the editor and removes the whole .tempImages folder.
        assertFalse(TestSupport.temp("").exists());
    }
}
