/*
 * Lists the app's saved videos and GIFs from external storage in a two-column grid, lets the user
 * play, share or delete them, and loads an interstitial ad. onCreate clears the static videoPaths
 * list, fills it by scanning the app's Video folder, orders it and hands that same list to
 * DownloadAdapter. Adapter taps come back here as indices into videoPaths, and delete removes from
 * that list before asking the adapter to rebind. A progress overlay covers the screen until the ad
 * loads, fails or a timeout passes.
 */
package com.weltalin.app2019.weddingmoviemaker.mycreation;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.StrictMode;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.weltalin.app2019.splashexit.activity.BaseActivity;
import com.weltalin.app2019.weddingmoviemaker.R;
import com.weltalin.app2019.weddingmoviemaker.gallery.FolderActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

public class FragmentDownload extends BaseActivity implements DownloadAdapter.OnrvgalleyItemClick {
    String appName;
    private DownloadAdapter downloadAdapter;
    private GridLayoutManager gridLayoutManager;
    /**
     * Static, so it outlives this activity and is shared with the adapter; onCreate clears it
     * before each scan so entries are not doubled when the screen opens again.
     */
    public static ArrayList<String> videoPaths = new ArrayList<>();
    private ImageView iv_back;
    private RecyclerView rv_mycreation;
    private LinearLayout newstart ;

    private LinearLayout createnewvideo;

    // Ads..........................
    private FrameLayout adMobView;
    private InterstitialAd interstitialAd;
    private RelativeLayout ll_Ad_Progress;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_download);

        showAdmobAdvanceSmall((LinearLayout) findViewById(R.id.native_ad_container));
        ll_Ad_Progress = (RelativeLayout) findViewById(R.id.ll_Ad_Progress);

        // The overlay is hidden after 5 seconds at the latest even if the ad never reports back;
        // onAdLoaded or onError may hide it sooner.
        ll_Ad_Progress.setVisibility(View.VISIBLE);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                ll_Ad_Progress.setVisibility(View.GONE);
            }
        }, 5000);
        showFbFullAd();

        appName = getResources().getString(R.string.app_name);

        newstart = (LinearLayout)findViewById(R.id.newstart);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
        videoPaths.clear();

        // Scans a Video subfolder inside a folder named after the app_name string, at the root of
        // external storage.
        listAllImages(new File(Environment.getExternalStorageDirectory(), appName + "/Video"));

        rv_mycreation = (RecyclerView) findViewById(R.id.rv_mycreation);
        rv_mycreation.setHasFixedSize(true);
        gridLayoutManager = new GridLayoutManager(this, 2, GridLayoutManager.VERTICAL, false);
        rv_mycreation.setLayoutManager(gridLayoutManager);

        if (videoPaths.size() > 0) {
            newstart.setVisibility(View.GONE);
            rv_mycreation.setVisibility(View.VISIBLE);
        } else {
            newstart.setVisibility(View.VISIBLE);
            rv_mycreation.setVisibility(View.GONE);
        }
        createnewvideo = (LinearLayout)findViewById(R.id.createnewvideo);
        createnewvideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(FragmentDownload.this,
                        FolderActivity.class));
                finish();
            }
        });

        // Sort then reverse gives descending string order of full paths, e.g. [.../a.mp4,
        // .../b.mp4, .../c.gif] becomes [.../c.gif, .../b.mp4, .../a.mp4]; this must happen before
        // the adapter is built, since it binds row i to videoPaths.get(i).
        Collections.sort(videoPaths);
        Collections.reverse(videoPaths);
        downloadAdapter = new DownloadAdapter(this, this, videoPaths);
        rv_mycreation.setAdapter(downloadAdapter);

    }

    /**
     * Adds entries found directly inside the folder, with no recursion; listFiles returns null for
     * a missing or unreadable folder, and that case only prints a message.
     */
    private void listAllImages(File file) {
        File[] listFiles = file.listFiles();
        if (listFiles != null) {
            for (int index = listFiles.length - 1; index >= 0; index--) {
                String filePath = listFiles[index].toString();
                File videoFile = new File(filePath);
                Log.d("" + videoFile.length(), "" + videoFile.length());
                // Entries of 1024 bytes or fewer are left out of the list and stay on disk; the
                // rest need ".mp4" or ".gif" anywhere in the path, not only at the end.
                if (videoFile.length() <= 1024) {
                    Log.e("Invalid Image", "Delete Image");
                } else if (videoFile.toString().contains(".mp4") || videoFile.toString().contains(".gif")) {
                    videoPaths.add(filePath);
                    Collections.sort(videoPaths);
                }
                System.out.println(filePath);
            }
            return;
        }
        System.out.println("Empty Folder");
    }
    @Override
    public void OnGalleyImageItemClick(int i) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            try {
                StrictMode.class.getMethod("disableDeathOnFileUriExposure").invoke(null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        // i indexes the shared videoPaths list, which matches the adapter rows as long as every
        // delete notifies the adapter.
        intent.setDataAndType(Uri.fromFile(new File(videoPaths.get(i))), "video/*");
        startActivity(intent);
    }

    @Override
    public void OnGalleyShareItemClick(int i) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("video/*");
        intent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.app_name) + " Create By : https://play.google.com/store/apps/details?id=" + getPackageName());
        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(videoPaths.get(i))));
        startActivity(Intent.createChooser(intent, "Share Video using"));
    }
    @Override
    public void OnGalleyDeleteItemClick(final int position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Confirm Delete...");
        builder.setMessage("Are you sure you want delete this?");
        builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialogInterface, int i) {
                File file = new File(videoPaths.get(position));
                if (file.exists()) {
                    file.delete();
                }

                // Removing by index shifts later entries down one; notifyDataSetChanged rebinds
                // every row so the positions their listeners captured match the new indices.
                videoPaths.remove(position);
                downloadAdapter.notifyDataSetChanged();
                // After the last delete the empty-state panel replaces the grid, the same choice
                // onCreate makes for an empty scan.
                if (videoPaths.size() == 0) {
                    newstart.setVisibility(View.VISIBLE);
                    rv_mycreation.setVisibility(View.GONE);
                    Toast.makeText(FragmentDownload.this, "No Video Found..", Toast.LENGTH_SHORT).show();
                }

            }
        });
        builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.cancel();
            }
        });
        builder.show();
    }

    /**
     * Loads the interstitial once; the listener shows it as soon as it loads, with no user action.
     */
    private void showFbFullAd() {
        interstitialAd = new InterstitialAd(this, getString(R.string.fb_inter));

         interstitialAd.setAdListener(new InterstitialAdListener() {
             @Override
             public void onInterstitialDisplayed(Ad ad) {

                 // Interstitial displayed callback
             }

             @Override
             public void onInterstitialDismissed(Ad ad) {
                 // Interstitial dismissed callback
             }

             @Override
             public void onError(Ad ad, AdError adError) {

                 Log.e("hr", "onError:n " + adError.getErrorCode() + " " + adError.getErrorMessage());

                 // On error the overlay is hidden 2 seconds later, separately from the 5-second
                 // timer set in onCreate.
                 new Handler().postDelayed(new Runnable() {
                     @Override
                     public void run() {
                         ll_Ad_Progress.setVisibility(View.GONE);
                     }
                 }, 2000);


                 // Ad error callback
             }

             @Override
             public void onAdLoaded(Ad ad) {
                 // Interstitial ad is loaded and ready to be displayed
                 if (interstitialAd != null && interstitialAd.isAdLoaded()) {

                     ll_Ad_Progress.setVisibility(View.GONE);
                     interstitialAd.show();
                     // Show the ad
                 }
             }

             @Override
             public void onAdClicked(Ad ad) {
                 // Ad clicked callback
             }

             @Override
             public void onLoggingImpression(Ad ad) {
                 // Ad impression logged callback
             }
         });

        interstitialAd.loadAd();

    }

}
