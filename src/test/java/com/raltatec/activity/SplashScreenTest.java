/*
 * Tests for the launcher screen. The manifest's launch intent must resolve to SplashScreen.
 * Without storage permission, the screen asks for it at launch and again on each gallery tap; once
 * granted, the gallery opens SelectFrameActivity. Other checks cover the store links, the share
 * chooser, the toast when no store app resolves, and back, which starts GetMoreActivity as the
 * screen finishes. launch optionally grants the permission before building, and click returns the
 * next started intent or null.
 */
package com.raltatec.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.visualsoftware.videocollagemaker.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** The launcher activity, started as the manifest names it, with or without storage permission. */
    private SplashScreen launch(boolean permitted) {
        if (permitted) {
            // Granted before the activity is built, so the permission is in place from creation.
            shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(SplashScreen.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(SplashScreen.class, intent).setup().get();
    }

    private Intent click(SplashScreen splash, int id) {
        splash.findViewById(id).performClick();
        return shadowOf(splash).getNextStartedActivity();
    }

    private void assertAsksForStorage(SplashScreen splash, Intent started) {
        // Robolectric records a permission request as a started activity with this action, and
        // keeps the requested names apart.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, started.getAction());
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                shadowOf(splash).getLastRequestedPermission().requestedPermissions[0]);
    }

    @Test
    public void launchAsksForStoragePermission() {
        SplashScreen splash = launch(false);
        assertAsksForStorage(splash, shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void galleryAsksAgainUntilPermittedThenOpensFrames() {
        SplashScreen splash = launch(false);
        // the user denies
        shadowOf(splash).receiveResult(shadowOf(splash).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        assertAsksForStorage(splash, click(splash, R.id.btnGallery));
        // The denied tap only repeats the request; no other activity is started.
        assertNull(shadowOf(splash).getNextStartedActivity());
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Once the permission is granted, the same button opens the frame chooser.
        assertEquals(SelectFrameActivity.class.getName(), click(splash, R.id.btnGallery).getComponent().getClassName());
    }

    @Test
    public void creationsOpenTheList() {
        assertEquals(CollageCreationList.class.getName(), click(launch(true), R.id.btnViewCreations).getComponent().getClassName());
    }

    @Test
    public void shareOffersTheAppAndItsStoreLink() {
        Intent chooser = click(launch(true), R.id.imgShare);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("Video Collage Maker"));
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("details?id=com.visualsoftware.videocollagemaker"));
    }

    @Test
    public void storeLinksOpenTheStoreOrSayThereIsNone() {
        SplashScreen splash = launch(true);
        // Rate and like both open the app's own store page. Other buttons point to other ids or to
        // a publisher search.
        assertEquals("market://details?id=com.visualsoftware.videocollagemaker", click(splash, R.id.tvRateUs).getDataString());
        assertEquals("market://details?id=com.visualsoftware.videocollagemaker", click(splash, R.id.tvLikeUs).getDataString());
        assertEquals("market://details?id=com.example.app3", click(splash, R.id.imgApp3).getDataString());
        assertEquals("market://search?q=pub:Example Publisher", click(splash, R.id.tvMoreApps).getDataString());
        // The policy button opens a VIEW intent; its address is not checked here.
        assertEquals(Intent.ACTION_VIEW, click(splash, R.id.tvPolicy).getAction());

        // With activity checking on, an intent that no activity resolves is not started. The
        // screen instead shows a toast, and click returns null.
        shadowOf(app).checkActivities(true);
        assertNull(click(splash, R.id.tvInvite));
        // The toast text begins with a space.
        assertEquals(" unable to find market app", ShadowToast.getTextOfLatestToast());
        // Resetting keeps the next check from passing on the earlier toast.
        ShadowToast.reset();
        assertNull(click(splash, R.id.imgApp1));
        assertEquals(" unable to find market app", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backOffersMoreAppsAndLeaves() {
        SplashScreen splash = launch(true);
        // Back both finishes the splash screen and starts GetMoreActivity.
        splash.onBackPressed();
        assertTrue(splash.isFinishing());
        Intent more = shadowOf(splash).getNextStartedActivity();
        assertEquals(GetMoreActivity.class.getName(), more.getComponent().getClassName());

        GetMoreActivity getMore = Robolectric.buildActivity(GetMoreActivity.class, more).setup().get();
        getMore.findViewById(R.id.btnMoreApps).performClick();
        assertEquals("market://search?q=pub:Example Publisher", shadowOf(getMore).getNextStartedActivity().getDataString());
        getMore.onBackPressed();
        assertTrue(getMore.isFinishing());
    }
}
