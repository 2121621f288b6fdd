/*
 * Builds a start or an end page and checks that it is saved and shown. A background, a sticker and
 * a "Hi" text are added in StartPageImageActivity or its subclass EndPageImageActivity. The text
 * is moved off the sticker, and the page's Done writes the file under .tempImages. Delivering the
 * result to EditActivity fills that page's image and shows its delete button, and delete removes
 * the file again. Each @Test passes its own button, image and delete ids, file name and expected
 * background colour.
 */
package com.weltalin.app2019.weddingmoviemaker;

import android.app.Dialog;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The start and end pages: a background, a sticker and a text, saved and shown in EditActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class PageTest {
    /**
     * Colour the tests expect at the centre of the sticker that addSticker picks, also used for
     * the gallery photo in StickersAndTextTest.
     */
    static final int PURPLE = 0xFF8E24AA;

    /**
     * Works on whichever dialog opened last, so it must run right after the text screen shows its
     * dialog.
     */
    static void enterText(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.entertext)).setText(text);
        dialog.findViewById(R.id.submit).performClick();
        TestSupport.idle(100);
    }

    void makePage(Class<? extends StartPageImageActivity> type, int box, int image, int delete, String name, int background) throws Exception {
        EditActivity edit = TestSupport.edit(TestSupport.solid(320, 240, Color.RED), TestSupport.solid(320, 240, Color.GREEN));
        edit.findViewById(box).performClick();
        StartPageImageActivity page = TestSupport.next(edit, type);
        // bg_btn shows the background list; after 100 ms its second row is clicked, and the
        // caller's background argument must be that row's colour.
        page.findViewById(R.id.bg_btn).performClick();
        TestSupport.idle(100);
        ((RecyclerView) page.findViewById(R.id.bg_list)).getChildAt(1).performClick();

        TestSupport.addSticker(page);

        page.findViewById(R.id.text_btn).performClick();
        AddTextActivity text = TestSupport.next(page, AddTextActivity.class);
        enterText("Hi");
        text.findViewById(R.id.done).performClick();
        TestSupport.deliver(page, text);
        TestSupport.idle(100);
        // the text lands on the sticker, in the centre; it is moved 100 px down
        View layer = page.findViewById(R.id.frame2);
        int centre = layer.getWidth() / 2;
        assertTrue(TestSupport.touch(layer, centre, centre, centre, centre + 50, centre, centre + 100, centre, centre + 100));

        // Done saves the page and finishes the screen; the file is read from temp at once.
        page.findViewById(R.id.done).performClick();
        File saved = TestSupport.temp(name);
        assertTrue(page.isFinishing());
        // (5, 5) is background, away from the sticker and text.
        assertTrue(TestSupport.near(background, TestSupport.pixel(saved, 5, 5)));
        assertTrue(TestSupport.near(PURPLE, TestSupport.pixel(saved, centre, centre)));
        // A row 40 px wide at the text's new height must hold at least one near-white pixel.
        boolean white = false;
        for (int x = centre - 20; x < centre + 20; x++) {
            white |= TestSupport.near(Color.WHITE, TestSupport.pixel(saved, x, centre + 100));
        }
        assertTrue(white);

        // Hands the saved page to the editor, which must show it and its delete button.
        TestSupport.deliver(edit, page);
        assertNotNull(((ImageView) edit.findViewById(image)).getDrawable());
        assertEquals(View.VISIBLE, edit.findViewById(delete).getVisibility());
        edit.findViewById(delete).performClick();
        // Delete removes the saved file and hides its own button.
        assertFalse(saved.exists());
        assertEquals(View.GONE, edit.findViewById(delete).getVisibility());
    }

    @Test
    public void startPageWithBackgroundStickerAndTextIsSavedAndShown() throws Exception {
        makePage(StartPageImageActivity.class, R.id.start_lay, R.id.img_start, R.id.delete_start, "start.jpg", 0xFFBBDEFB);
    }

    @Test
    public void endPageWithBackgroundStickerAndTextIsSavedAndShown() throws Exception {
        makePage(EndPageImageActivity.class, R.id.end_lay, R.id.img_end, R.id.delete_end, "en.jpg", 0xFFFFE0B2);
    }
}
