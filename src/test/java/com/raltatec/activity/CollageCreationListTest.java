/*
 * Robolectric tests of the collage list screen. Each test mounts storage, seeds files and
 * MediaStore rows through the TestMedia helper, opens the list and waits for its loading dialog to
 * close. It then checks the rows, the empty views or the effects of a delete.
 */
package com.raltatec.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.visualsoftware.videocollagemaker.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class CollageCreationListTest {

    @Before
    public void storage() {
        TestMedia.mountStorage();
    }

    /**
     * Creates a file of the given size in the app's folder and a video row for it with that name
     * and date added, then returns the file.
     */
    static File collage(String name, int bytes, long dateAdded) throws Exception {
        File file = TestMedia.file("Video Collage Maker/" + name, bytes);
        TestMedia.add(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, file, name, dateAdded);
        return file;
    }

    /** The list once its loading dialog is gone. */
    private static CollageCreationList open() throws Exception {
        CollageCreationList list = Robolectric.buildActivity(CollageCreationList.class).setup().get();
        // The list counts as loaded once the latest dialog stops showing.
        TestMedia.waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        return list;
    }

    private static View row(CollageCreationList list, int position) {
        // findViewHolderForAdapterPosition answers null for a position that is not laid out, so
        // only rows on screen can be read.
        return ((RecyclerView) list.findViewById(R.id.rvVideoAlbum)).findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Counts every row of the external video table, with no filter.
     */
    private static int mediaRows() {
        return RuntimeEnvironment.getApplication().getContentResolver()
                .query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, null, null, null).getCount();
    }

    @Test
    public void listsTheAppsCollagesNewestFirstAndOpensOne() throws Exception {
        // Of four rows, only the two non-empty files in the app's folder are expected, newest date
        // added first. new.mp4 (200) precedes old.mp4 (100), and the zero-byte file and the one
        // under Movies are left out.
        collage("old.mp4", 10, 100);
        collage("new.mp4", 10, 200);
        collage("empty.mp4", 0, 300);
        TestMedia.add(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, TestMedia.file("Movies/other.mp4", 10), "other", 400);
        CollageCreationList list = open();
        RecyclerView videos = (RecyclerView) list.findViewById(R.id.rvVideoAlbum);
        assertEquals(2, videos.getAdapter().getItemCount());
        assertEquals(2, ((GridLayoutManager) videos.getLayoutManager()).getSpanCount());
        assertEquals(View.GONE, list.findViewById(R.id.llNoDatavideo).getVisibility());
        assertEquals("new.mp4", ((TextView) row(list, 0).findViewById(R.id.tvVideoTitle)).getText().toString());
        assertEquals("old.mp4", ((TextView) row(list, 1).findViewById(R.id.tvVideoTitle)).getText().toString());

        // Tapping old.mp4's thumbnail should start an activity with that file's path as the
        // videopath extra.
        row(list, 1).findViewById(R.id.ivVideoThumb).performClick();
        assertEquals(collage("old.mp4", 10, 100).getPath(), shadowOf(list).getNextStartedActivity().getStringExtra("videopath"));
    }

    @Test
    public void deleteAsksThenRemovesFileRowAndItem() throws Exception {
        File file = collage("only.mp4", 10, 100);
        CollageCreationList list = open();
        row(list, 0).findViewById(R.id.btnDelete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work posted by the confirmation before the file, the media row and the views
        // are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(file.exists());
        assertEquals(0, mediaRows());
        // After a delete, list_empty replaces the list, whereas an empty first load shows
        // llNoDatavideo.
        assertEquals(View.VISIBLE, list.findViewById(R.id.list_empty).getVisibility());
        assertEquals(View.GONE, list.findViewById(R.id.rvVideoAlbum).getVisibility());
    }

    @Test
    public void noCollagesShowTheEmptyView() throws Exception {
        CollageCreationList list = open();
        assertEquals(View.VISIBLE, list.findViewById(R.id.llNoDatavideo).getVisibility());
    }
}
