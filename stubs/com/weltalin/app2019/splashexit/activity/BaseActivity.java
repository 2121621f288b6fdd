// Stand-in for the app's ad module (AdMob interstitial and native ads, an ad service not rebuilt
// here): an AppCompatActivity whose ad calls show no ad.
package com.weltalin.app2019.splashexit.activity;

import android.support.v7.app.AppCompatActivity;
import android.widget.LinearLayout;

public class BaseActivity extends AppCompatActivity {
    public void initAdmobInterstitial() {
    }

    public void loadAdmobInterstitial() {
    }

    public void showAdmobIntrestitial() {
    }

    public void showAdmobAdvanceSmall(LinearLayout container) {
    }
}
