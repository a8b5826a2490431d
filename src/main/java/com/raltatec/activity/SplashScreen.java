/*
 * Acts as the home screen: it loads a banner and an interstitial ad, spins four promoted-app icons
 * and sends every tap through one onClick. For the gallery and creations buttons, the button id is
 * stored; if the interstitial is loaded it is shown, and when it closes the listener opens the
 * matching screen and loads a fresh ad. If no ad is loaded, the screen opens directly once
 * Utility.checkPermission returns true. The other views open the store, the share sheet or the
 * browser, and back leaves through GetMoreActivity.
 */
package com.raltatec.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.raltatec.utils.Utility;
import com.raltatec.utils.Utils;
import com.visualsoftware.videocollagemaker.R;

@TargetApi(Build.VERSION_CODES.LOLLIPOP_MR1)
public class SplashScreen extends Activity implements View.OnClickListener {

    boolean checkPermission = false;
    /**
     * Holds the last tapped button, which onAdClosed uses to pick the screen. It must be set
     * before the interstitial is shown.
     */
    private int id;
    private Animation rotateAnimation;
    /**
     * The package id read from the tapped app icon's view tag.
     */
    private String tag;
    private InterstitialAd interstitial;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);

        // The result is ignored here; onClick checks again before opening a screen directly.
        Utility.checkPermission(SplashScreen.this);

        loadAd();
        init();
        bindView();
    }

    private void init() {
        // The status bar colour needs Lollipop APIs.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            final Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.press));
        }
    }

    private void bindView() {
        //animate the app icons
        rotateAnimation= AnimationUtils.loadAnimation(this, R.anim.rotate_my);
        findViewById(R.id.imgApp1).startAnimation(rotateAnimation);
        findViewById(R.id.imgApp2).startAnimation(rotateAnimation);
        findViewById(R.id.imgApp3).startAnimation(rotateAnimation);
        findViewById(R.id.imgApp4).startAnimation(rotateAnimation);

        // Every clickable view uses onClick, which dispatches on the view id.
        findViewById(R.id.imgShare).setOnClickListener(SplashScreen.this);
        findViewById(R.id.btnGallery).setOnClickListener(SplashScreen.this);
        findViewById(R.id.btnViewCreations).setOnClickListener(SplashScreen.this);
        findViewById(R.id.tvPolicy).setOnClickListener(SplashScreen.this);
        findViewById(R.id.tvLikeUs).setOnClickListener(SplashScreen.this);
        findViewById(R.id.tvRateUs).setOnClickListener(SplashScreen.this);
        findViewById(R.id.tvInvite).setOnClickListener(SplashScreen.this);
        findViewById(R.id.tvMoreApps).setOnClickListener(SplashScreen.this);
        findViewById(R.id.imgApp1).setOnClickListener(SplashScreen.this);
        findViewById(R.id.imgApp2).setOnClickListener(SplashScreen.this);
        findViewById(R.id.imgApp3).setOnClickListener(SplashScreen.this);
        findViewById(R.id.imgApp4).setOnClickListener(SplashScreen.this);
    }

    private void loadAd() {
        AdView mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        // Created once; the listener below loads a new ad after each close, because a shown
        // interstitial can't be shown again.
        interstitial = new InterstitialAd(SplashScreen.this);
        interstitial.setAdUnitId(getString(R.string.admob_inter));
        AdRequest adRequest1 = new AdRequest.Builder().build();
        interstitial.loadAd(adRequest1);

        interstitial.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Only the gallery and creations taps set id to one of these values, so any other
                // id opens nothing.
                switch (id) {
                    case R.id.btnGallery:loadSelectFrameActivity();
                        break;
                    case R.id.btnViewCreations:loadCollageCreationList();
                        break;
                }
                requestNewInterstial();
            }
        });
    }

    private void requestNewInterstial() {
        AdRequest adRequest1 = new AdRequest.Builder().build();
        interstitial.loadAd(adRequest1);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgShare:loadShare();
                break;
            case R.id.btnGallery:id = R.id.btnGallery;
                // With no ad loaded, the screen opens only when the permission check passes.
                if (interstitial != null && interstitial.isLoaded()) {
                    interstitial.show();
                } else if (Utility.checkPermission(SplashScreen.this)) {
                    loadSelectFrameActivity();
                }
                break;
            case R.id.btnViewCreations:id = R.id.btnViewCreations;
                if (interstitial != null && interstitial.isLoaded()) {
                    interstitial.show();
                } else if (Utility.checkPermission(SplashScreen.this)) {
                    loadCollageCreationList();
                }
                break;
            case R.id.tvPolicy:loadPrivacy();
                break;
            case R.id.imgApp1:
            case R.id.imgApp2:
            case R.id.imgApp3:
            // Each icon's tag must be a String holding a package id, which goes into a market
            // details URI. If no app can open that URI, a toast is shown.
            case R.id.imgApp4:tag = (String) v.getTag();
                final Intent intentR = new Intent(Intent.ACTION_VIEW);
                intentR.setData(Uri.parse("market://details?id=" + tag));
                try {
                    startActivity(intentR);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(SplashScreen.this, " unable to find market app", Toast.LENGTH_LONG).show();
                }
                break;
            // Like us, rate us and invite all open this app's own store page.
            case R.id.tvLikeUs:loadRateUs();
                break;
            case R.id.tvRateUs:loadRateUs();
                break;
            case R.id.tvInvite:loadRateUs();
                break;
            case R.id.tvMoreApps:loadGetMore();
                break;
        }
    }

    private void loadCollageCreationList() {
        Intent addFrame = new Intent(SplashScreen.this, CollageCreationList.class);
        startActivity(addFrame);
    }

    private void loadSelectFrameActivity() {
        Intent addFrame = new Intent(SplashScreen.this, SelectFrameActivity.class);
        startActivity(addFrame);
    }

    private void loadRateUs() {
        // getPackageName makes this this app's own store page.
        Uri uri = Uri.parse("market://details?id=" + getPackageName());
        Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, uri);
        try {
            startActivity(myAppLinkToMarket);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(SplashScreen.this, " unable to find market app", Toast.LENGTH_LONG).show();
        }
    }

    private void loadPrivacy() {
        final Intent intentR = new Intent(Intent.ACTION_VIEW);
        intentR.setData(Uri.parse("https://privacy.example/policy"));
        startActivity(intentR);
    }

    private void loadGetMore() {
        final Intent intentG = new Intent(Intent.ACTION_VIEW);
        // Searches the store for apps from the publisher named in Utils.DEV_ACC_NAME.
        intentG.setData(Uri.parse("market://search?q=pub:" + Utils.DEV_ACC_NAME));
        startActivity(intentG);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates the collage_creation menu, and onOptionsItemSelected passes every item to the
        // superclass.
        getMenuInflater().inflate(R.menu.collage_creation, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void loadShare() {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name));
        String shareMessage = "\nCreate " + getString(R.string.app_name) + " with ..\n\n";
        // The share text is the app name line followed by the store web link for this package.
        shareMessage = shareMessage + "https://play.google.com/store/apps/details?id=" + getPackageName() + " \n\n";
        intent.putExtra(Intent.EXTRA_TEXT, shareMessage);
        startActivity(Intent.createChooser(intent, "Share Application"));
    }

    @Override
    public void onBackPressed() {
        Intent getMore = new Intent(getApplicationContext(), GetMoreActivity.class);
        // Instead of leaving directly, back opens GetMoreActivity with clear flags and finishes
        // this screen.
        getMore.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(getMore);

        finish();
    }
}
