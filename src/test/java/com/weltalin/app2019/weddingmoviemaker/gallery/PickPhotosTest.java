/*
 * Robolectric test of picking photos across folders. Three photos in two folders are listed in the
 * folder grid, and taps in a folder's photo grid add and remove picks in the strip and the count.
 * Done refuses fewer than two picks. Picks made in one folder carry over to another through the
 * static VideoMaker_Utils.photos list until EditActivity opens.
 */
package com.weltalin.app2019.weddingmoviemaker.gallery;

import android.graphics.Color;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.weltalin.app2019.weddingmoviemaker.EditActivity;
import com.weltalin.app2019.weddingmoviemaker.R;
import com.weltalin.app2019.weddingmoviemaker.TestSupport;
import com.weltalin.app2019.weddingmoviemaker.VideoMaker_Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PickPhotosTest {

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    static void tap(GridView grid, int position) {
        // Passes the laid-out child at that position as the view and the position as the id too,
        // so only items already laid out can be tapped.
        grid.performItemClick(grid.getChildAt(position), position, position);
    }

    @Test
    public void pickTwoPhotosFromTwoFoldersToReachEditing() throws Exception {
        // photos is static and outlives a single test, so it is emptied first.
        VideoMaker_Utils.photos.clear();
        // The last values rise 1000, 2000, 3000, so new.jpg ranks above old.jpg and Wedding holds
        // the highest.
        TestSupport.addPhoto("Wedding", "old.jpg", Color.RED, 1000);
        TestSupport.addPhoto("Family", "family.jpg", Color.BLUE, 2000);
        TestSupport.addPhoto("Wedding", "new.jpg", Color.GREEN, 3000);

        FolderActivity folders = Robolectric.buildActivity(FolderActivity.class).setup().get();
        TestSupport.idle(300);
        GridView folderGrid = (GridView) folders.findViewById(R.id.gv_folder);
        // grouped by folder, the folder of the newest photo first, each folder newest first
        assertEquals(2, folderGrid.getCount());
        assertEquals("Wedding", text(folderGrid.getChildAt(0), R.id.tv_folder));
        // tv_folder2 shows how many photos the folder holds.
        assertEquals("2", text(folderGrid.getChildAt(0), R.id.tv_folder2));
        assertEquals("Family", text(folderGrid.getChildAt(1), R.id.tv_folder));
        // The pattern strips everything up to the last slash and from the first hyphen on, so each
        // stored path reduces to new or old.
        assertEquals(Arrays.asList("new", "old"), Arrays.asList(
                FolderActivity.al_images.get(0).getAl_imagepath().get(0).replaceAll(".*/|-.*", ""),
                FolderActivity.al_images.get(0).getAl_imagepath().get(1).replaceAll(".*/|-.*", "")));

        tap(folderGrid, 0);
        PhotosActivity wedding = TestSupport.next(folders, PhotosActivity.class);
        GridView photoGrid = (GridView) wedding.findViewById(R.id.gv_folder);
        LinearLayout strip = (LinearLayout) wedding.findViewById(R.id.addlay);
        TextView count = (TextView) wedding.findViewById(R.id.listtotal);
        tap(photoGrid, 0);
        tap(photoGrid, 1);
        assertEquals(2, strip.getChildCount());
        // Tapping row 0 again unpicks it, leaving one pick; closing that pick's strip entry then
        // also removes it from photos, so the count drops to (0).
        tap(photoGrid, 0);
        assertEquals("(1)", count.getText().toString());
        strip.getChildAt(0).findViewById(R.id.closetrail).performClick();
        assertEquals(0, VideoMaker_Utils.photos.size());
        assertEquals("(0)", count.getText().toString());

        tap(photoGrid, 0);
        wedding.findViewById(R.id.done).performClick();
        // A single pick is below the minimum, so Done only shows a toast and starts nothing.
        assertEquals("Add min 2 pics", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(wedding).getNextStartedActivity());
        wedding.finish();

        tap(folderGrid, 1);
        PhotosActivity family = TestSupport.next(folders, PhotosActivity.class);
        // The Family screen opens already counting the Wedding pick, because the count comes from
        // the shared list.
        assertEquals("(1)", ((TextView) family.findViewById(R.id.listtotal)).getText().toString());
        tap((GridView) family.findViewById(R.id.gv_folder), 0);
        assertEquals(2, VideoMaker_Utils.photos.size());
        family.findViewById(R.id.done).performClick();
        TestSupport.next(family, EditActivity.class);
    }
}
