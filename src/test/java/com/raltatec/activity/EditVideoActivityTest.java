/*
 * Robolectric tests drive the trim screen and its slice seek bar through real touch events and
 * menu clicks. open seeds the static Utils.collageData list with two cells and puts the clip in
 * the second. It then builds the activity with the same extras its caller passes, and hands the
 * VideoView a prepared player of the given length, so each test starts with a loaded clip. drag
 * sends a down, move and up sequence at y 5, and SelectedFrameAddVideosTest reuses it. The tests
 * check thumb progress, playback inside the range, the result of cut and back, and how the bar
 * clamps its thumbs.
 */
package com.raltatec.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.VideoView;

import com.raltatec.model.CollageData;
import com.raltatec.utils.Utils;
import com.visualsoftware.videocollagemaker.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class EditVideoActivityTest {

    /** A finger put down at x, moved to toX and lifted. */
    static void drag(VideoSliceSeekBar bar, float x, float toX) {
        // All three events share one timestamp and only their action and x differ, so the bar sees
        // a press at x and a release at toX.
        long now = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 5, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, toX, 5, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, toX, 5, 0));
    }

    /** The trim screen as SelectedFrameAddVideos opens it for the second cell, the clip prepared. */
    static EditVideoActivity open(String path, int durationMs) throws Exception {
        // Utils.collageData is static and outlives each test, so it is cleared and rebuilt with
        // exactly two cells; frmpos 1 then indexes the second one.
        Utils.collageData.clear();
        Utils.collageData.add(new CollageData());
        Utils.collageData.add(new CollageData());
        Utils.collageData.get(1).setVideoUrl(path);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditVideoActivity.class)
                .putExtra("videopath", path).putExtra("frmpos", 1);
        EditVideoActivity edit = Robolectric.buildActivity(EditVideoActivity.class, intent).setup().get();
        // Until the prepared listener runs, the activity knows no duration, so the bar's range and
        // the right-hand label would not be set.
        TestMedia.prepare((VideoView) edit.findViewById(R.id.videoView), path, durationMs);
        return edit;
    }

    @Test
    public void trimPreviewsTheRangeAndCutStoresIt() throws Exception {
        EditVideoActivity edit = open("/sdcard/clip.mp4", 10_000);
        VideoSliceSeekBar bar = (VideoSliceSeekBar) edit.findViewById(R.id.seek_bar);
        VideoView video = (VideoView) edit.findViewById(R.id.videoView);
        // The right thumb starts at the whole clip, 10000 ms, which the label shows as 00:00:10.
        assertEquals(0, bar.getLeftProgress());
        assertEquals(10_000, bar.getRightProgress());
        assertEquals("00:00:10", ((TextView) edit.findViewById(R.id.right_pointer1)).getText().toString());

        // Dragging from x 0 to half the width puts the left thumb near half of 10000 ms. The 4000
        // to 6000 window allows for an inexact mapping from pixels to milliseconds.
        drag(bar, 0, bar.getWidth() / 2f);
        int left = bar.getLeftProgress();
        assertTrue(left > 4_000 && left < 6_000);
        // Moving the left thumb also seeks the video to it.
        assertEquals(left, video.getCurrentPosition());
        assertEquals(EditVideoActivity.getTimeForTrackFormat(left, true),
                ((TextView) edit.findViewById(R.id.left_pointer)).getText().toString());

        edit.findViewById(R.id.btn_play).performClick();
        assertTrue(video.isPlaying());
        // Seeking to 10000 ms reaches the right thumb. Within 100 ms of looper time the activity
        // pauses, rewinds to the left thumb and shows the play button again.
        video.seekTo(10_000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertFalse(video.isPlaying());
        assertEquals(left, video.getCurrentPosition());
        assertEquals(View.VISIBLE, edit.findViewById(R.id.btn_play).getVisibility());

        // The cut finishes off the main thread, so waitUntil keeps idling the looper until the
        // activity is finishing.
        shadowOf(edit).clickMenuItem(R.id.action_cut);
        TestMedia.waitUntil(edit::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        assertEquals(1, shadowOf(edit).getResultIntent().getIntExtra("frmpos", -1));
        // The trim is stored in whole seconds, the start as a string and the duration as an int.
        // For example, left at 5200 ms gives start "5" and duration 10 - 5 = 5.
        assertEquals(String.valueOf(left / 1000), Utils.collageData.get(1).getStartTime());
        assertEquals(10 - left / 1000, Utils.collageData.get(1).getDurationTime());
    }

    @Test
    public void backClearsTheCell() throws Exception {
        EditVideoActivity edit = open("/sdcard/clip.mp4", 10_000);
        // Backing out cancels and clears the video of the cell being trimmed.
        edit.onBackPressed();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(edit).getResultCode());
        assertNull(Utils.collageData.get(1).getVideoUrl());
    }

    @Test
    public void thumbsStayInBoundsApartAndStillWhileBlocked() {
        // The bar is built without an activity. A 1000 px layout with a max of 1000 makes pixels
        // and progress roughly match.
        VideoSliceSeekBar bar = new VideoSliceSeekBar(RuntimeEnvironment.getApplication(), null);
        bar.layout(0, 0, 1000, 40);
        bar.setMaxValue(1000);
        bar.setLeftProgress(0);
        bar.setRightProgress(1000);
        bar.setProgressMinDiff(100);

        // Dragging the left thumb past the end stops it at the minimum gap before the right thumb:
        // 1000 - 100 = 900.
        drag(bar, 0, 2000);
        assertEquals(900, bar.getLeftProgress());
        // Dragging the right thumb beyond the width clamps it at the max, 1000.
        drag(bar, 1000, 1100);
        assertEquals(1000, bar.getRightProgress());
        // After this drag the left thumb is back at 0, the low bound.
        drag(bar, 0, -500);
        assertEquals(0, bar.getLeftProgress());
        // Dragging the right thumb far left stops it at the left thumb plus the gap: 0 + 100 =
        // 100.
        drag(bar, 1000, -500);
        assertEquals(100, bar.getRightProgress());

        // Reporting playback progress blocks the slice, so the next drag leaves the right thumb at
        // 100. Only after setSliceBlocked(false) does the drag move it to 1000.
        bar.videoPlayingProgress(50);
        drag(bar, 1000, 1000);
        assertEquals(100, bar.getRightProgress());
        bar.setSliceBlocked(false);
        drag(bar, 1000, 1000);
        assertEquals(1000, bar.getRightProgress());
    }
}
