/*
 * Previews one audio file before it is accepted. A MediaPlayer is prepared synchronously in
 * onCreate from the path in VideoMaker_Utils.music_url. One button toggles between start and pause
 * and swaps its own icon to show what the next tap will do. Only the result code is returned, and
 * the chosen song stays in the shared static field.
 */
package com.weltalin.app2019.weddingmoviemaker;

import android.app.Activity;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;

/**
 * Plays the song at VideoMaker_Utils.music_url with play/pause. Done returns RESULT_OK so the
 * video takes it; back returns RESULT_CANCELED. The player is released when the screen closes.
 */
public class MusicEditActivity extends Activity {
    MediaPlayer player;
    ImageView playPauseButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_music_edit);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        ((TextView) findViewById(R.id.title)).setText(new File(VideoMaker_Utils.music_url).getName());
        player = new MediaPlayer();
        try {
            player.setDataSource(this, Uri.parse(VideoMaker_Utils.music_url));
            // prepare blocks until the file is ready, so a later tap can call start with no
            // waiting.
            player.prepare();
        } catch (Exception e) {
            // On failure the error is only logged and the screen still opens with the player
            // unprepared.
            Log.e("Music : ", "Failed " + e);
        }

        playPauseButton = (ImageView) findViewById(R.id.play_pause);
        playPauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The icon always shows the next action: play while paused or stopped, pause while
                // playing.
                if (player.isPlaying()) {
                    player.pause();
                    playPauseButton.setImageResource(R.drawable.play);
                } else {
                    player.start();
                    playPauseButton.setImageResource(R.drawable.pause);
                }
            }
        });
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        findViewById(R.id.done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setResult(RESULT_OK);
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Both Back and Done finish the screen and lead here, so the player is released whichever
        // way it closes.
        player.release();
        super.onDestroy();
    }
}
