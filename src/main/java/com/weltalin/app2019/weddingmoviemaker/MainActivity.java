/*
 * Each of the two buttons starts one activity with an explicit Intent built on the application
 * context. Neither passes extras or waits for a result, so this screen stays beneath the started
 * one and comes back when it closes.
 */
package com.weltalin.app2019.weddingmoviemaker;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.weltalin.app2019.weddingmoviemaker.gallery.FolderActivity;
import com.weltalin.app2019.weddingmoviemaker.mycreation.FragmentDownload;

/**
 * The launcher screen: "Create video" opens the gallery, "My creations" lists the made videos.
 */
public class MainActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        findViewById(R.id.create_video).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // FolderActivity is where making a new video begins.
                startActivity(new Intent(getApplicationContext(), FolderActivity.class));
            }
        });
        findViewById(R.id.my_creations).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getApplicationContext(), FragmentDownload.class));
            }
        });
    }
}
