/*
 * Tests the screens that make stickers. SelectStickerActivity sends its result, and a static
 * bitmap field, to the screen picked by EditActivity.act. AddTextActivity collects a text, style
 * and colour through dialogs, then hands back a bitmap of the text. A gallery picture placed on
 * StartPageImageActivity can be dragged, scaled, turned and deleted by touch. The static act and
 * stickBit fields are set before each activity is built, because the code reads them.
 */
package com.weltalin.app2019.weddingmoviemaker;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.larswerkman.holocolorpicker.ColorPicker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StickersAndTextTest {

    @Test
    public void stickerGoesToTheScreenThatActNames() {
        String[] screens = {EditActivity.class.getName(), VideoEditActivity.class.getName(),
                StartPageImageActivity.class.getName(), EndPageImageActivity.class.getName()};
        for (int act = 0; act < 4; act++) {
            // All slots are cleared, so only the one written this round is non-null.
            EditActivity.stickBit = VideoEditActivity.stickBit = StartPageImageActivity.stickBit = null;
            EditActivity.act = act;
            SelectStickerActivity stickers = Robolectric.buildActivity(SelectStickerActivity.class).setup().get();
            GridView grid = (GridView) stickers.findViewById(R.id.grid);
            // Picks the first sticker in the grid.
            grid.performItemClick(grid.getChildAt(0), 0, 0);
            assertEquals(Activity.RESULT_OK, shadowOf(stickers).getResultCode());
            assertEquals(screens[act], shadowOf(stickers).getResultIntent().getComponent().getClassName());
            // the end page shares the start page's field
            Bitmap[] slots = {EditActivity.stickBit, VideoEditActivity.stickBit, StartPageImageActivity.stickBit};
            for (int slot = 0; slot < 3; slot++) {
                // act 3 gives min(3, 2) = 2, so only StartPageImageActivity's slot is filled; acts
                // 0 to 2 fill slots 0 to 2.
                assertEquals(slot == Math.min(act, 2), slots[slot] != null);
            }
        }
    }

    @Test
    public void textDialogRefusesEmptyTextAndDoneGivesTheTextInTheChosenColour() {
        AddTextActivity leaving = Robolectric.buildActivity(AddTextActivity.class).setup().get();
        // Cancelling the dialog finishes the screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.cancel).performClick();
        assertTrue(leaving.isFinishing());

        EditActivity.act = 0;
        EditActivity.stickBit = null;
        AddTextActivity text = Robolectric.buildActivity(AddTextActivity.class).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText entry = (EditText) dialog.findViewById(R.id.entertext);
        dialog.findViewById(R.id.submit).performClick();
        // Submitting with nothing typed sets the error "Enter Text" on the field and keeps the
        // dialog open.
        assertEquals("Enter Text", entry.getError().toString());
        assertTrue(dialog.isShowing());
        // The latest dialog is this same one, so this fills and submits it.
        PageTest.enterText("Hi");
        assertFalse(dialog.isShowing());

        TextView preview = (TextView) text.findViewById(R.id.text);
        Typeface plain = preview.getTypeface();
        text.findViewById(R.id.style).performClick();
        ((GridView) ShadowDialog.getLatestDialog().findViewById(R.id.stylelist)).performItemClick(null, 1, 1);
        // Choosing style 1 replaces the preview's typeface object.
        assertNotSame(plain, preview.getTypeface());

        text.findViewById(R.id.color).performClick();
        Dialog colours = ShadowDialog.getLatestDialog();
        ((ColorPicker) colours.findViewById(R.id.picker)).setColor(Color.BLUE);
        // OK takes the picker's blue, and 100 ms lets it reach the preview.
        colours.findViewById(R.id.ok).performClick();
        TestSupport.idle(100);
        text.findViewById(R.id.done).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(text).getResultCode());
        // act 0 sends the text's bitmap to EditActivity.stickBit.
        Bitmap result = EditActivity.stickBit;
        int blue = 0, other = 0;
        for (int x = 0; x < result.getWidth(); x++) {
            for (int y = 0; y < result.getHeight(); y++) {
                int pixel = result.getPixel(x, y);
                // Only fully opaque pixels count, so soft edges are ignored; there must be more
                // than 50 of them and all must be near blue.
                if (Color.alpha(pixel) == 255) {
                    if (TestSupport.near(Color.BLUE, pixel)) blue++; else other++;
                }
            }
        }
        assertTrue(blue > 50);
        assertEquals(0, other);
    }

    /** The bounds of the pixels of the given colour that the view draws, or null. */
    static Rect find(View view, int color) {
        // Draws the view into a bitmap of its own size, so bounds are in view coordinates.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        Rect bounds = null;
        for (int x = 0; x < bitmap.getWidth(); x++) {
            for (int y = 0; y < bitmap.getHeight(); y++) {
                if (Color.alpha(bitmap.getPixel(x, y)) == 255 && TestSupport.near(color, bitmap.getPixel(x, y))) {
                    // Matching pixels must be opaque and within 40 per channel; the first one
                    // starts the rectangle and each later one widens it with union.
                    if (bounds == null) bounds = new Rect(x, y, x + 1, y + 1); else bounds.union(x, y);
                }
            }
        }
        return bounds;
    }

    static void assertBox(Rect box, int left, int top, int right, int bottom) {
        String message = box.toShortString();
        // Each edge may be off by at most 3 px; the failure message shows the box.
        assertTrue(message, Math.abs(box.left - left) <= 3 && Math.abs(box.top - top) <= 3);
        assertTrue(message, Math.abs(box.right - right) <= 3 && Math.abs(box.bottom - bottom) <= 3);
    }

    @Test
    public void galleryPictureBecomesAStickerThatIsDraggedScaledTurnedAndDeleted() throws Exception {
        // A 120x80 purple JPEG in the gallery's Camera folder.
        String photo = TestSupport.addPhoto("Camera", "pick.jpg", 0xFF8E24AA, 1000);
        StartPageImageActivity page = Robolectric.buildActivity(StartPageImageActivity.class).setup().get();
        page.findViewById(R.id.gallery_btn).performClick();
        Intent pick = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.getData());
        // Returns the picture's content Uri as the picker's result.
        shadowOf(page).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse(photo)));
        TestSupport.idle(100);

        ViewGroup layer = (ViewGroup) page.findViewById(R.id.frame2);
        View sticker = layer.getChildAt(0);
        // 120x80, centred on the 320x320 page, in edit mode with its handles
        assertBox(find(sticker, PageTest.PURPLE), 100, 120, 220, 200);
        // Blue appears only in the edit handles, so its presence means edit mode.
        assertNotNull(find(sticker, Color.BLUE));

        // a touch outside the bitmap is left to the background, which ends edit mode
        assertFalse(TestSupport.touch(layer, 20, 20, 20, 20));
        TestSupport.touch(page.findViewById(R.id.savelay), 20, 20, 20, 20);
        TestSupport.idle(100);
        assertNull(find(sticker, Color.BLUE));

        // drag 40 px down; the touch puts it back in edit mode
        assertTrue(TestSupport.touch(layer, 160, 160, 160, 180, 160, 200, 160, 200));
        assertBox(find(sticker, PageTest.PURPLE), 100, 160, 220, 240);
        assertNotNull(find(sticker, Color.BLUE));
        // the handle at the bottom right, pulled out along the diagonal: one and a half times
        TestSupport.touch(layer, 220, 240, 235, 250, 250, 260, 250, 260);
        assertBox(find(sticker, PageTest.PURPLE), 70, 140, 250, 260);
        // ... and turned a quarter about the centre (160, 200)
        TestSupport.touch(layer, 250, 260, 160 - 60, 200 + 90, 160 - 60, 200 + 90);
        assertBox(find(sticker, PageTest.PURPLE), 100, 110, 220, 290);

        // the delete handle, now at the top right of the turned bitmap
        assertTrue(TestSupport.touch(layer, 160 + 60, 200 - 90, 160 + 60, 200 - 90));
        assertEquals(0, layer.getChildCount());

        // a picture that the gallery no longer has gives no sticker
        page.getContentResolver().delete(Uri.parse(photo), null, null);
        // The same result again, now for a deleted picture, leaves the layer empty.
        shadowOf(page).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse(photo)));
        assertEquals(0, layer.getChildCount());
    }
}
