/*
 * Tests for the viewer of a saved collage. Before each test, storage is mounted, a collage file is
 * made through CollageCreationListTest.collage, and the viewer is built with that path as
 * "videopath". The tests cover play, the seek bar following playback, a touch that pauses, a
 * released drag that resumes, back to CollageCreationList, delete after confirmation, and sharing
 * the file.
 */
package com.raltatec.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.visualsoftware.videocollagemaker.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ViewCreatedCollageTest {
    private File file;
    private ViewCreatedCollage viewer;

    @Before
    public void open() throws Exception {
        TestMedia.mountStorage();
        file = CollageCreationListTest.collage("shown.mp4", 10, 100);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ViewCreatedCollage.class)
                .putExtra("videopath", file.getPath());
        viewer = Robolectric.buildActivity(ViewCreatedCollage.class, intent).setup().get();
    }

    private String text(int id) {
        return ((TextView) viewer.findViewById(id)).getText().toString();
    }

    @Test
    public void playsFollowsThePositionPausesAndGoesBackToTheList() throws Exception {
        VideoView video = (VideoView) viewer.findViewById(R.id.videoView);
        View play = viewer.findViewById(R.id.btn_play);
        SeekBar bar = (SeekBar) viewer.findViewById(R.id.sbVideo);
        // A 65000 ms clip is labelled 01:05, minutes and seconds only, unlike the trim screen's
        // 00:00:10 form.
        TestMedia.prepare(video, file.getPath(), 65_000);
        assertEquals("01:05", text(R.id.right_pointer1));

        play.performClick();
        assertTrue(video.isPlaying());
        assertEquals(View.GONE, play.getVisibility());
        video.seekTo(30_000);
        // The bar only catches up when looper time passes; after 250 ms it shows 30000, labelled
        // 00:30.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        assertEquals(30_000, bar.getProgress());
        assertEquals("00:30", text(R.id.left_pointer));

        // a touch on the video pauses what the button played
        long now = SystemClock.uptimeMillis();
        // A single down event is enough to pause.
        video.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        assertFalse(video.isPlaying());
        assertEquals(View.VISIBLE, play.getVisibility());

        // releasing the dragged seek bar plays from there, and the bar follows again
        bar.setProgress(10_000);
        // setProgress alone does not end a drag, so the stop callback is invoked directly.
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        assertTrue(video.isPlaying());
        video.seekTo(40_000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        assertEquals(40_000, bar.getProgress());

        viewer.onBackPressed();
        assertEquals(CollageCreationList.class.getName(), shadowOf(viewer).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void deleteAsksThenRemovesFileAndRow() {
        shadowOf(viewer).clickMenuItem(R.id.action_delete_created_collage);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(file.exists());
        // The video table is empty afterwards, so the collage's row is gone along with its file.
        assertEquals(0, viewer.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, null, null, null).getCount());
        assertTrue(viewer.isFinishing());
    }

    @Test
    public void shareOffersTheVideo() {
        shadowOf(viewer).clickMenuItem(R.id.action_share_created_collage);
        Intent chooser = shadowOf(viewer).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("video/*", send.getType());
        assertEquals(Uri.fromFile(file), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }
}
