/*
 * Robolectric tests that drive the video editing screen through its buttons, then check the
 * results on disk and on screen. They cover the length of the rendered temp video, the sorted and
 * filtered music list, and the pixels ffmpeg decodes from the finished video. They also cover the
 * share intents and the toasts shown when ffmpeg or the song file is missing. The static helpers
 * waitForVideo, done, failedDone and pickSong are shared steps. Each presses a control and then
 * hands TestSupport.waitFor a condition, so later assertions run only once the asynchronous work
 * has settled.
 */
package com.weltalin.app2019.weddingmoviemaker;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.weltalin.app2019.weddingmoviemaker.adapter.SongAdapter;
import com.weltalin.app2019.weddingmoviemaker.mycreation.ShareActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VideoEditTest {

    /**
     * Idles 200 ms before polling so the render can start and show the progress dialog; the wait
     * then ends once the static VideoEditActivity.progress is no longer showing.
     */
    static void waitForVideo() throws Exception {
        TestSupport.idle(200);
        TestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !VideoEditActivity.progress.isShowing();
            }
        });
    }

    /**
     * Reads the text of a TextView by id; the tests use it for the start and end time labels in
     * mm:ss form.
     */
    static String label(VideoEditActivity video, int id) {
        return ((TextView) video.findViewById(id)).getText().toString();
    }

    @Test
    public void fourSecondsAPhotoMakesTheVideoTwiceAsLongAsTwo() throws Exception {
        VideoEditActivity video = TestSupport.videoEdit();
        File temp = TestSupport.storage("Video/temp.mp4");
        // Duration in seconds of the temp video before the change, as TestSupport.probe reports
        // the format=duration entry.
        double before = Double.parseDouble(TestSupport.probe(temp, "format=duration", "v"));
        video.findViewById(R.id.frame_rate_btn).performClick();
        video.findViewById(R.id.x4img).performClick();
        waitForVideo();
        double after = Double.parseDouble(TestSupport.probe(temp, "format=duration", "v"));
        // One second of tolerance: with a before of 5.0 s, any after from 9.0 to 11.0 passes.
        assertEquals(2 * before, after, 1.0);
        // The end label shows whole seconds truncated by the int cast, so an after of 10.7 must
        // read 00:10; the fixed 00: prefix only fits videos under a minute.
        assertEquals(String.format("00:%02d", (int) after), label(video, R.id.end_time));

        video.findViewById(R.id.play_pause).performClick();
        assertTrue(VideoEditActivity.mp.isPlaying());
        // After 1.5 s of playback the start label must already read 00:01, so the position updater
        // has to run while the player plays.
        TestSupport.idle(1500);
        assertEquals("00:01", label(video, R.id.start_time));
    }

    @Test
    public void musicSearchKeepsTheMatchingTitlesInTheListsOrder() throws Exception {
        // Five empty files in Music, mixing a digit and upper and lower case first letters so the
        // expected order is pinned down; love.wav is the only non-mp3.
        for (String name : new String[]{"zeta.mp3", "b love.mp3", "Abc love.mp3", "1 love.mp3", "love.wav"}) {
            File song = new File(android.os.Environment.getExternalStorageDirectory(), "Music/" + name);
            song.getParentFile().mkdirs();
            song.createNewFile();
        }
        VideoEditActivity video = TestSupport.videoEdit();
        video.findViewById(R.id.music_btn).performClick();
        ListView list = (ListView) video.findViewById(R.id.list);
        // love.wav is absent, and the four mp3 names come out as 1, Abc, b, zeta.
        assertEquals(Arrays.asList("1 love.mp3", "Abc love.mp3", "b love.mp3", "zeta.mp3"), titles(list));
        video.findViewById(R.id.search_btn).performClick();
        EditText search = (EditText) video.findViewById(R.id.search);
        // Upper-case query against lower-case names, so the match must ignore case; zeta.mp3 drops
        // out and the other three keep the list's order.
        search.setText("LOVE");
        // Lets the text change and layout run before the bar's height and the list are measured.
        TestSupport.idle(100);
        // the typed text fits inside the search bar
        assertTrue(search.getHeight() - search.getTotalPaddingTop() - search.getTotalPaddingBottom() >= search.getLineHeight());
        assertEquals(Arrays.asList("1 love.mp3", "Abc love.mp3", "b love.mp3"), titles(list));
    }

    /**
     * Builds every row through adapter.getView with no recycled view and reads its listtext label,
     * so it sees the adapter's current, possibly filtered, contents rather than only rows laid out
     * on screen.
     */
    static List<String> titles(ListView list) {
        List<String> titles = new ArrayList<>();
        SongAdapter adapter = (SongAdapter) list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            titles.add(((TextView) adapter.getView(i, null, list).findViewById(R.id.listtext)).getText().toString());
        }
        return titles;
    }

    @Test
    public void doneBurnsTheFrameIntoTheVideoAndShareSendsIt() throws Exception {
        final VideoEditActivity video = TestSupport.videoEdit();
        video.findViewById(R.id.frame_btn).performClick();
        TestSupport.idle(100);
        ((RecyclerView) video.findViewById(R.id.frame_list)).getChildAt(1).performClick();
        video.findViewById(R.id.effect_btn).performClick();
        TestSupport.idle(100);
        ((RecyclerView) video.findViewById(R.id.effect_list)).getChildAt(1).performClick();
        TestSupport.addSticker(video);
        // One sticker view is in the frame container before Done is pressed.
        assertEquals(1, ((android.view.ViewGroup) video.findViewById(R.id.frame)).getChildCount());
        TestSupport.idle(200);
        done(video);
        ShareActivity share = TestSupport.next(video, ShareActivity.class);
        File made = TestSupport.storage("Video/temp2.mp4");
        // The share screen gets temp2.mp4 through the static video_url.
        assertEquals(made.getPath(), VideoMaker_Utils.video_url);
        assertFalse(TestSupport.temp("").exists());

        Bitmap first = picture(made, 0);
        // Five pixels in from the left edge at mid-height must be near the frame colour
        // 0xFFFFD700, so the chosen frame is drawn into the video itself.
        assertTrue(TestSupport.near(0xFFFFD700, first.getPixel(5, first.getHeight() / 2)));
        // the photo under the 40 % orange of the effect
        int middle = first.getPixel(first.getWidth() / 2, first.getHeight() / 3);
        assertFalse(TestSupport.near(Color.RED, middle) || TestSupport.near(Color.GREEN, middle));

        share.findViewById(R.id.share).performClick();
        // Share must start a chooser that wraps an ACTION_SEND whose EXTRA_STREAM is the file URI
        // of temp2.mp4.
        Intent chooser = shadowOf(share).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(Uri.fromFile(made), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    /** Presses Done and waits for the share screen to be asked for. */
    static void done(final VideoEditActivity video) throws Exception {
        video.findViewById(R.id.done).performClick();
        TestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // peekNextStartedActivity leaves the intent queued, so the caller can still take
                // it with TestSupport.next afterwards.
                return shadowOf(video).peekNextStartedActivity() != null;
            }
        });
    }

    /** The picture that the video shows at the given second, as ffmpeg decodes it. */
    static Bitmap picture(File video, double seconds) throws Exception {
        // Decodes into a fixed name beside the video; -y lets each call overwrite the previous
        // picture.
        File frame = new File(video.getParent(), "picture.png");
        // -ss before -i seeks in the input, and -frames:v 1 writes a single picture; waitFor
        // blocks until ffmpeg exits, so the file is complete before it is decoded. For example,
        // seconds 2.0 is passed as "2.0".
        new ProcessBuilder("ffmpeg", "-v", "error", "-y", "-ss", "" + seconds, "-i", video.getPath(), "-frames:v", "1", frame.getPath()).start().waitFor();
        return BitmapFactory.decodeFile(frame.getPath());
    }

    @Test
    public void doneFramesEachPhotoWholeOnItsSquareAndNeitherPage() throws Exception {
        // A red 320x160 landscape photo and a green 160x320 portrait photo, picked in that order.
        EditActivity edit = TestSupport.edit(TestSupport.solid(320, 160, Color.RED), TestSupport.solid(160, 320, Color.GREEN));
        // Square start and end pages in the temp area, blue and magenta, so each of the four slots
        // has its own colour.
        TestSupport.writeJpeg(TestSupport.temp("start.jpg"), TestSupport.solid(320, 320, Color.BLUE));
        TestSupport.writeJpeg(TestSupport.temp("en.jpg"), TestSupport.solid(320, 320, Color.MAGENTA));
        VideoEditActivity video = TestSupport.videoEdit(edit);
        video.findViewById(R.id.frame_btn).performClick();
        TestSupport.idle(100);
        ((RecyclerView) video.findViewById(R.id.frame_list)).getChildAt(1).performClick();
        TestSupport.idle(200);
        done(video);

        // 2 s a picture: start page, the two photos in pick order, end page
        File made = TestSupport.storage("Video/temp2.mp4");
        // Expected centre colour per slot; picture i is taken at 2*i seconds, that is at 0, 2, 4
        // and 6 s.
        int[] colors = {Color.BLUE, Color.RED, Color.GREEN, Color.MAGENTA};
        Bitmap[] pictures = new Bitmap[4];
        for (int i = 0; i < 4; i++) {
            pictures[i] = picture(made, 2 * i);
            assertEquals(320, pictures[i].getWidth());
            assertEquals(320, pictures[i].getHeight());
            assertTrue("picture " + i, TestSupport.near(colors[i], pictures[i].getPixel(160, 160)));
            // The frame colour at x 5 must show on pictures 1 and 2 and must not show on the start
            // or end page.
            assertEquals("frame on picture " + i, i == 1 || i == 2, TestSupport.near(0xFFFFD700, pictures[i].getPixel(5, 160)));
        }
        // each photo whole, centred on black: 320x160 from y 80 to 240, 160x320 from x 80 to 240
        assertTrue(TestSupport.near(Color.BLACK, pictures[1].getPixel(160, 50)));
        // y 50 lies above the red band from 80 to 240 and y 90 inside it, so the landscape photo
        // is letterboxed whole rather than stretched or cropped.
        assertTrue(TestSupport.near(Color.RED, pictures[1].getPixel(160, 90)));
        assertTrue(TestSupport.near(Color.BLACK, pictures[2].getPixel(50, 160)));
        // x 50 and x 90 make the same check across the width for the portrait photo's green band.
        assertTrue(TestSupport.near(Color.GREEN, pictures[2].getPixel(90, 160)));
    }

    @Test
    public void withoutFfmpegOtherSecondsAndDoneSayNoVideoWasMadeAndBackStopsTheSeekBar() throws Exception {
        VideoEditActivity video = TestSupport.videoEdit();
        // Removes the ffmpeg binary from the app's files directory before any render; assertTrue
        // also requires that it was there.
        assertTrue(new File(video.getFilesDir(), "ffmpeg").delete());
        // End label before the failed attempt; it must be unchanged afterwards.
        String length = label(video, R.id.end_time);
        video.findViewById(R.id.frame_rate_btn).performClick();
        video.findViewById(R.id.x4img).performClick();
        waitForVideo();
        assertEquals("Video not created", ShadowToast.getTextOfLatestToast());
        assertEquals(length, label(video, R.id.end_time));

        // Cleared so failedDone waits for a new toast instead of returning at once on the earlier
        // one.
        ShadowToast.reset();
        failedDone(video, "Video not created");
        // Back leaves nothing polling the player that it resets
        video.onBackPressed();
        TestSupport.idle(100);
        // hasCallbacks looks at the handler's queue, so after Back the seek runnable must no
        // longer be scheduled.
        assertFalse(video.handler.hasCallbacks(video.seekRunnable));
    }

    /** Presses Done, waits for its message and checks that no screen was asked for. */
    static void failedDone(VideoEditActivity video, String message) throws Exception {
        video.findViewById(R.id.done).performClick();
        // Ends on any toast at all, which is why callers reset ShadowToast when an earlier toast
        // exists.
        TestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowToast.getTextOfLatestToast() != null;
            }
        });
        assertEquals(message, ShadowToast.getTextOfLatestToast());
        // Nothing may have been started and the progress dialog must be closed after the failure.
        assertNull(shadowOf(video).getNextStartedActivity());
        assertFalse(VideoEditActivity.progress.isShowing());
    }

    /** Picks the first song, plays it on the music screen and accepts it. */
    static void pickSong(VideoEditActivity video) throws Exception {
        video.findViewById(R.id.music_btn).performClick();
        ListView list = (ListView) video.findViewById(R.id.list);
        // Clicks row 0 with a null view, picking the first listed song.
        list.performItemClick(null, 0, 0);
        MusicEditActivity music = TestSupport.next(video, MusicEditActivity.class);
        music.findViewById(R.id.play_pause).performClick();
        // The music screen's player must actually be playing before Done is pressed.
        assertTrue(music.player.isPlaying());
        music.findViewById(R.id.done).performClick();
        // The music screen must finish with RESULT_OK, which TestSupport.deliver then hands back
        // to the editor.
        assertEquals(android.app.Activity.RESULT_OK, shadowOf(music).getResultCode());
        TestSupport.deliver(video, music);
    }

    @Test
    public void doneWithASongWhoseFileIsGoneSaysTheMusicWasNotAdded() throws Exception {
        File song = TestSupport.song("tune.mp3", 3);
        VideoEditActivity video = TestSupport.videoEdit();
        pickSong(video);
        // The picked song's file is removed after it was chosen, so Done finds its path gone.
        assertTrue(song.delete());
        failedDone(video, "Music not added");
    }

    @Test
    public void doneWithASongMakesAVideoWithItsSound() throws Exception {
        TestSupport.song("tune.mp3", 8);
        final VideoEditActivity video = TestSupport.videoEdit();
        pickSong(video);

        // an earlier creation with music left its file
        File made = TestSupport.zeros("Video/temp11.mp4", 2048);
        done(video);
        TestSupport.next(video, ShareActivity.class);
        // A zero-filled file already sits at temp11.mp4. Done must still write its video there and
        // point video_url at it, and the probe finding an audio stream shows the old bytes were
        // replaced.
        assertEquals(made.getPath(), VideoMaker_Utils.video_url);
        assertEquals("audio", TestSupport.probe(made, "stream=codec_type", "a"));
    }
}
