package com.weltalin.app2019.weddingmoviemaker.mycreation;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.VideoView;

import com.weltalin.app2019.weddingmoviemaker.R;
import com.weltalin.app2019.weddingmoviemaker.VideoMaker_Utils;

import java.io.File;

/**
 * Plays the made video at VideoMaker_Utils.video_url with play/pause, and shares it as
 * FragmentDownload does.
 */
public class ShareActivity extends Activity {
    VideoView videoView;
    ImageView playPauseButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        videoView = (VideoView) findViewById(R.id.video);
        // setVideoPath only loads the video. Playback begins on the first tap of the play button.
        videoView.setVideoPath(VideoMaker_Utils.video_url);
        playPauseButton = (ImageView) findViewById(R.id.play_pause);
        playPauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (videoView.isPlaying()) {
                    videoView.pause();
                    playPauseButton.setImageResource(R.drawable.play);
                } else {
                    videoView.start();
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
        findViewById(R.id.share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // As in FragmentDownload, a file Uri is shared, which needs the default VM policy.
                StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
                // ACTION_SEND with EXTRA_STREAM carries one file to the receiving app.
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("video/*");
                intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(VideoMaker_Utils.video_url)));
                // createChooser shows the app picker on every share, with this title, instead of
                // reusing a default app.
                startActivity(Intent.createChooser(intent, "Share Video using"));
            }
        });
    }
}
