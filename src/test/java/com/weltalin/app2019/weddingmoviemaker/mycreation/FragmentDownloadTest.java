/*
 * Robolectric tests for the creations screen. Three zero-filled videos are written before each
 * test, and the screen is built and idled. Its RecyclerView rows are then checked for which files
 * appear and in what order. Further tests delete rows through a confirm dialog down to the empty
 * state, and check the view and share intents a row sends.
 */
package com.weltalin.app2019.weddingmoviemaker.mycreation;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.weltalin.app2019.weddingmoviemaker.R;
import com.weltalin.app2019.weddingmoviemaker.TestSupport;
import com.weltalin.app2019.weddingmoviemaker.gallery.FolderActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FragmentDownloadTest {
    /**
     * Set before each test so the tests can check these files after deleting or sharing them.
     */
    File first, second;

    @Before
    public void videos() throws Exception {
        first = TestSupport.zeros("Video/a.mp4", 2048);
        second = TestSupport.zeros("Video/b.mp4", 2048);
        // Only 10 bytes, below the 1024 the list requires, so it must not be shown.
        TestSupport.zeros("Video/c.mp4", 10);
    }

    FragmentDownload open() {
        FragmentDownload screen = Robolectric.buildActivity(FragmentDownload.class).setup().get();
        // Idles 5000 ms so the list has loaded before any row is read.
        TestSupport.idle(5000);
        return screen;
    }

    RecyclerView list(FragmentDownload screen) {
        return (RecyclerView) screen.findViewById(R.id.rv_mycreation);
    }

    String title(RecyclerView list, int row) {
        // Rows are read as laid-out children of the RecyclerView, so the row index is a position
        // on screen.
        return ((TextView) list.getChildAt(row).findViewById(R.id.txt_title)).getText().toString();
    }

    @Test
    public void listsVideosOverOneKilobyteLaterNameFirst() {
        RecyclerView list = list(open());
        assertEquals(2, list.getAdapter().getItemCount());
        // b.mp4 above a.mp4: names are sorted later first.
        assertEquals("b.mp4", title(list, 0));
        assertEquals("a.mp4", title(list, 1));
    }

    @Test
    public void deleteWithYesRemovesFileAndRowThenShowsEmptyState() {
        FragmentDownload screen = open();
        RecyclerView list = list(screen);
        // Always deletes the top row: b first, then a, since each delete moves the next row up to
        // position 0.
        for (File file : new File[]{second, first}) {
            list.getChildAt(0).findViewById(R.id.ll_delete).performClick();
            AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
            // BUTTON_POSITIVE is the yes answer that confirms the delete.
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            TestSupport.idle(100);
            assertFalse(file.exists());
        }
        assertEquals(0, list.getAdapter().getItemCount());
        // With no rows left, the empty-state view becomes visible.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.newstart).getVisibility());

        screen.findViewById(R.id.createnewvideo).performClick();
        assertEquals(FolderActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void tapViewsTheVideoAndShareSendsItInAChooser() {
        FragmentDownload screen = open();
        RecyclerView list = list(screen);
        // Row 1 is a.mp4 because of the later-name-first order, hence the URI of first.
        list.getChildAt(1).findViewById(R.id.iv_creationimage).performClick();
        Intent view = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.fromFile(first), view.getData());

        list.getChildAt(1).findViewById(R.id.ll_share).performClick();
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(Uri.fromFile(first), send.getParcelableExtra(Intent.EXTRA_STREAM));
        // Only the video/ prefix of the MIME type is checked.
        assertTrue(send.getType().startsWith("video/"));
    }
}
