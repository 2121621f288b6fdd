/*
 * Robolectric tests for the arrange step. The first drives a real drag in the grid and checks the
 * frame files and the made video. The second checks Done when the video cannot be made, and the
 * third calls reorderItems directly on a GalleryAdapter. The first two start from an EditActivity,
 * reach ArrangeImageActivity through its Done button, and use TestSupport.waitFor to wait until
 * the background result appears.
 */
package com.weltalin.app2019.weddingmoviemaker;

import android.graphics.Color;
import android.view.View;

import com.weltalin.app2019.weddingmoviemaker.adapter.GalleryAdapter;
import com.weltalin.app2019.weddingmoviemaker.gridview.DynamicGridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ArrangeTest {

    static float[] centre(View cell) {
        // The cell's centre in grid coordinates is used as the touch point.
        return new float[]{(cell.getLeft() + cell.getRight()) / 2f, (cell.getTop() + cell.getBottom()) / 2f};
    }

    @Test
    public void movedPhotoComesAfterTheStartPageInTheFirstVideo() throws Exception {
        EditActivity edit = TestSupport.edit(TestSupport.solid(320, 240, Color.RED),
                TestSupport.solid(320, 240, Color.GREEN), TestSupport.solid(320, 240, Color.BLUE));
        // start.jpg is written before Done, so writeFrames puts it first among the frames.
        TestSupport.writeJpeg(TestSupport.temp("start.jpg"), TestSupport.solid(320, 240, EditPhotoTest.YELLOW));
        edit.findViewById(R.id.done).performClick();
        final ArrangeImageActivity arrange = TestSupport.next(edit, ArrangeImageActivity.class);
        assertSame(arrange, ArrangeImageActivity.mActivity);

        // a long press on the third photo, dropped on the first
        DynamicGridView grid = (DynamicGridView) arrange.findViewById(R.id.grid);
        // The third cell is picked up and the first is the drop target.
        float[] from = centre(grid.getChildAt(2)), to = centre(grid.getChildAt(0));
        long start = android.os.SystemClock.uptimeMillis();
        grid.dispatchTouchEvent(android.view.MotionEvent.obtain(start, start, android.view.MotionEvent.ACTION_DOWN, from[0], from[1], 0));
        // The pause between the down and the next event is what lets the long press fire and start
        // the drag.
        TestSupport.idle(1000);
        // The move and the release both land on the first cell, so the drop calls reorderItems(2,
        // 0).
        grid.dispatchTouchEvent(android.view.MotionEvent.obtain(start, start + 1100, android.view.MotionEvent.ACTION_MOVE, to[0], to[1], 0));
        grid.dispatchTouchEvent(android.view.MotionEvent.obtain(start, start + 1200, android.view.MotionEvent.ACTION_UP, to[0], to[1], 0));

        arrange.findViewById(R.id.done).performClick();
        TestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(arrange).peekNextStartedActivity() != null;
            }
        });
        // A successful run ends with VideoEditActivity started from the arrange screen.
        assertEquals(VideoEditActivity.class.getName(), shadowOf(arrange).getNextStartedActivity().getComponent().getClassName());
        assertFalse(ArrangeImageActivity.progress.isShowing());

        // Expected frame colours: the yellow start page, then blue, moved from third to first,
        // then red and green in their original order.
        int[] expected = {EditPhotoTest.YELLOW, Color.BLUE, Color.RED, Color.GREEN};
        for (int i = 0; i < 4; i++) {
            assertTrue("d" + (i + 1), TestSupport.near(expected[i], TestSupport.pixel(TestSupport.temp("d" + (i + 1) + ".jpg"), 160, 120)));
        }
        File video = TestSupport.storage("Video/temp.mp4");
        assertEquals(VideoMaker_Utils.video_url, video.getPath());
        // Four frames at 2 s each give about 8 s, checked to within 1 s.
        assertEquals(8.0, Double.parseDouble(TestSupport.probe(video, "format=duration", "v")), 1.0);
    }

    @Test
    public void withoutFfmpegDoneSaysNoVideoWasMadeAndOpensNoEditor() throws Exception {
        EditActivity edit = TestSupport.edit(TestSupport.solid(320, 240, Color.RED), TestSupport.solid(320, 240, Color.GREEN));
        edit.findViewById(R.id.done).performClick();
        final ArrangeImageActivity arrange = TestSupport.next(edit, ArrangeImageActivity.class);
        // The assertion also proves the ffmpeg file was there before it is removed from the app's
        // files directory.
        assertTrue(new File(arrange.getFilesDir(), "ffmpeg").delete());
        arrange.findViewById(R.id.done).performClick();
        TestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowToast.getTextOfLatestToast() != null;
            }
        });
        assertEquals("Video not created", ShadowToast.getTextOfLatestToast());
        // null means no activity was started after the failed run.
        assertNull(shadowOf(arrange).getNextStartedActivity());
        assertFalse(ArrangeImageActivity.progress.isShowing());
    }

    @Test
    public void droppedCellTakesThePlaceItIsDroppedOn() {
        GalleryAdapter adapter = new GalleryAdapter(RuntimeEnvironment.getApplication(), Arrays.asList("a", "b", "c", "d"), 2);
        // Removing a from index 0 leaves [b, c, d], and inserting it at index 2 gives [b, c, a,
        // d].
        adapter.reorderItems(0, 2);
        assertEquals(Arrays.<Object>asList("b", "c", "a", "d"), adapter.getItems());
        // Removing d from index 3 leaves [b, c, a], and inserting it at index 1 gives [b, d, c,
        // a].
        adapter.reorderItems(3, 1);
        assertEquals(Arrays.<Object>asList("b", "d", "c", "a"), adapter.getItems());
        // Moving an item to its own index leaves the order unchanged.
        adapter.reorderItems(2, 2);
        assertEquals(Arrays.<Object>asList("b", "d", "c", "a"), adapter.getItems());
    }
}
