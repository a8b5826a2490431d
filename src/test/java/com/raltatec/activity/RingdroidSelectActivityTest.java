/*
 * Tests for the song picker. Before each test, storage is mounted and six audio rows are
 * registered with the media provider: two internal and four external. One external row is a .txt
 * file and another lies under espeak-data/scratch. The tests check which rows the list shows and
 * in what order, what a tapped row or back returns, and the alert shown for each unmounted storage
 * state.
 */
package com.raltatec.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.ListView;
import android.widget.TextView;

import com.visualsoftware.videocollagemaker.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class RingdroidSelectActivityTest {

    @Before
    public void songs() throws Exception {
        TestMedia.mountStorage();
        // The internal rows are only registered with the media provider; nothing here writes them
        // to disk. The last argument, DATE_ADDED, is 1 for all six rows, so it cannot order them.
        TestMedia.add(MediaStore.Audio.Media.INTERNAL_CONTENT_URI, new File("/system/media/audio/Bell.ogg"), "Bell", 1);
        TestMedia.add(MediaStore.Audio.Media.INTERNAL_CONTENT_URI, new File("/system/media/audio/Chime.wav"), "Chime", 1);
        // External files are written as 10 zero bytes, so each one exists and has a size.
        TestMedia.add(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, TestMedia.file("Music/Summer.mp3", 10), "Summer", 1);
        TestMedia.add(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, TestMedia.file("Music/Notes.txt", 10), "Notes", 1);
        TestMedia.add(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, TestMedia.file("espeak-data/scratch/Say.wav", 10), "Say", 1);
        TestMedia.add(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, TestMedia.file("Music/Autumn.m4a", 10), "Autumn", 1);
    }

    /**
     * The row is rendered through the adapter's getView with no recycled view, and its title text
     * is read.
     */
    private static String title(ListView list, int row) {
        return ((TextView) list.getAdapter().getView(row, null, list).findViewById(R.id.row_title)).getText().toString();
    }

    @Test
    public void listsSupportedAudioExternalFirstAndLeavesOutScratch() {
        ListView list = (ListView) Robolectric.buildActivity(RingdroidSelectActivity.class).setup().get().findViewById(R.id.list);
        // Three of the six rows remain; Notes, Say and Bell are not listed. The external rows come
        // first, Autumn before Summer, and the internal Chime comes last.
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("Autumn", title(list, 0));
        assertEquals("Summer", title(list, 1));
        assertEquals("Chime", title(list, 2));
    }

    @Test
    public void aRowReturnsItsPathAndTitle() {
        RingdroidSelectActivity select = Robolectric.buildActivity(RingdroidSelectActivity.class).setup().get();
        ListView list = (ListView) select.findViewById(R.id.list);
        // Given the order above, row 1 is Summer. The result carries its file path as data and its
        // title under "audioname".
        list.performItemClick(null, 1, list.getAdapter().getItemId(1));
        assertEquals(Activity.RESULT_OK, shadowOf(select).getResultCode());
        assertEquals(new File(Environment.getExternalStorageDirectory(), "Music/Summer.mp3").getPath(),
                shadowOf(select).getResultIntent().getData().getPath());
        assertEquals("Summer", shadowOf(select).getResultIntent().getStringExtra("audioname"));

        // A fresh activity is used, so the back press is checked apart from the earlier result.
        RingdroidSelectActivity back = Robolectric.buildActivity(RingdroidSelectActivity.class).setup().get();
        back.onBackPressed();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(back).getResultCode());
    }

    @Test
    public void storageThatIsNotMountedShowsItsAlert() {
        // Each pair holds a storage state and the message it should show.
        String[][] cases = {
                {Environment.MEDIA_MOUNTED_READ_ONLY, "The SD card is mounted read-only."},
                {Environment.MEDIA_SHARED, "The SD card is shared over USB."},
                {Environment.MEDIA_REMOVED, "No SD card found."}};
        for (String[] state : cases) {
            // This overrides the mounted state set in @Before, one state per loop.
            ShadowEnvironment.setExternalStorageState(state[0]);
            RingdroidSelectActivity select = Robolectric.buildActivity(RingdroidSelectActivity.class).setup().get();
            AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals(state[1], shadowOf(alert).getMessage().toString());
            // The positive button's effect only lands after the looper runs, so the idle call
            // comes before the isFinishing check.
            alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(select.isFinishing());
        }
    }
}
