/*
 * End-to-end and unit tests for the screen that fills a frame's cells. fill runs one cell through
 * the whole chain: tap, answer the gallery pick with a MediaStore uri, build EditVideoActivity
 * from the intent the screen starts next, prepare and optionally trim, cut, then feed the trim
 * result back. The save test then picks a song through RingdroidSelectActivity and encodes for
 * real, reading the output with the host's ffprobe. Another test checks the exact ffmpeg arguments
 * for frame 3. A third checks that saving is refused while cells are empty.
 */
package com.raltatec.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.bumptech.glide.request.Request;
import com.raltatec.model.CollageData;
import com.raltatec.utils.Utils;
import com.visualsoftware.videocollagemaker.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SelectedFrameAddVideosTest {

    @Before
    public void storage() {
        TestMedia.mountStorage();
    }

    /** The screen as a tap on frame `id` in the grid opens it. */
    private static SelectedFrameAddVideos open(int id) {
        // Clearing the shared list first keeps cells from an earlier test out of this frame.
        Utils.collageData.clear();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SelectedFrameAddVideos.class).putExtra("position", id);
        return Robolectric.buildActivity(SelectedFrameAddVideos.class, intent).setup().get();
    }

    /** Taps a cell, picks the video from the gallery and cuts it, its left thumb dragged to the middle if trim. */
    private static void fill(SelectedFrameAddVideos frame, int cell, Uri video, int durationMs, boolean trim) throws Exception {
        FrameLayout cells = (FrameLayout) frame.findViewById(R.id.flFrame);
        cells.getChildAt(cell).performClick();
        // Tapping a cell has to start ACTION_PICK. The next line answers it as a gallery would,
        // with the chosen uri as data.
        Intent pick = shadowOf(frame).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(frame).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(video));

        // The screen reacts by starting the trim screen. That one intent both builds
        // EditVideoActivity and serves as the request key in receiveResult.
        Intent cut = shadowOf(frame).getNextStartedActivity();
        EditVideoActivity edit = Robolectric.buildActivity(EditVideoActivity.class, cut).setup().get();
        TestMedia.prepare((VideoView) edit.findViewById(R.id.videoView), cut.getStringExtra("videopath"), durationMs);
        if (trim) {
            VideoSliceSeekBar bar = (VideoSliceSeekBar) edit.findViewById(R.id.seek_bar);
            EditVideoActivityTest.drag(bar, 0, bar.getWidth() / 2f);
        }
        shadowOf(edit).clickMenuItem(R.id.action_cut);
        TestMedia.waitUntil(edit::isFinishing);
        // The trim screen's real result code and intent are passed back, so the frame handles
        // exactly what a finished cut returns.
        shadowOf(frame).receiveResult(cut, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        // Glide tags the view it loads into with its Request, so this shows the cell began loading
        // an image.
        assertTrue(cells.getChildAt(cell).getTag() instanceof Request);
    }

    private static String run(String... command) throws Exception {
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        // Reads stdout and stderr together until the stream ends, with no check of the exit code.
        return new String(process.getInputStream().readAllBytes());
    }

    @Test
    public void savesTheFrameAsOneVideoWithTheSong() throws Exception {
        // The first clip is 3 s at 160x120, the second 2 s at 120x160, and the song 10 s. Their
        // DATE_ADDED values are 1, 2 and 3.
        Uri first = TestMedia.add(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                TestMedia.ffmpeg("DCIM/first.mp4", "testsrc=size=160x120:rate=10:duration=3"), "first", 1);
        Uri second = TestMedia.add(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                TestMedia.ffmpeg("DCIM/second.mp4", "testsrc2=size=120x160:rate=10:duration=2"), "second", 2);
        TestMedia.add(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                TestMedia.ffmpeg("Music/tune.m4a", "sine=frequency=440:duration=10"), "Tune", 3);
        SelectedFrameAddVideos frame = open(1);
        // Trimming the first clip from the middle puts the left thumb near 1500 ms. That gives
        // start "1" and duration 3 - 1 = 2, checked below.
        fill(frame, 0, first, 3000, true);
        fill(frame, 1, second, 2000, false);
        assertEquals("1", Utils.collageData.get(0).getStartTime());
        assertEquals(2, Utils.collageData.get(0).getDurationTime());

        frame.findViewById(R.id.btnMusic).performClick();
        Intent music = shadowOf(frame).getNextStartedActivity();
        RingdroidSelectActivity select = Robolectric.buildActivity(RingdroidSelectActivity.class, music).setup().get();
        ((ListView) select.findViewById(R.id.list)).performItemClick(null, 0, 0);
        shadowOf(frame).receiveResult(music, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
        assertEquals("Tune", ((TextView) frame.findViewById(R.id.tvMusicName)).getText().toString());

        frame.findViewById(R.id.btnSave).performClick();
        // Saving encodes in the background, so the looper is idled until the screen starts the
        // next activity.
        TestMedia.waitUntil(() -> shadowOf(frame).peekNextStartedActivity() != null);
        Intent view = shadowOf(frame).getNextStartedActivity();
        assertEquals(ViewCreatedCollage.class.getName(), view.getComponent().getClassName());
        File output = new File(view.getStringExtra("videopath"));
        assertEquals(new File(Environment.getExternalStorageDirectory(), "Video Collage Maker"), output.getParentFile());
        String probe = run("ffprobe", "-v", "error", "-show_entries", "stream=codec_type,width,height:format=duration",
                "-of", "default=nw=1", output.getPath());
        // The output is a 480x480 square with an audio stream.
        assertTrue(probe, probe.contains("width=480\nheight=480") && probe.contains("codec_type=audio"));
        // Its length is near 2 s although the song is 10 s, because the output lasts as long as
        // the longest cell: max(2, 2) = 2.
        assertTrue(probe, probe.contains("duration=2."));
        // The saved file must be registered in MediaStore exactly once.
        try (Cursor row = frame.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null,
                MediaStore.Video.Media.DATA + " = ?", new String[]{output.getPath()}, null)) {
            assertEquals(1, row.getCount());
        }
    }

    @Test
    public void ffmpegArgumentsPlaceEachCellAndMapTheSong() {
        List<CollageData> cells = new ArrayList<>();
        // Each row holds a path, a start in seconds and a duration in seconds.
        String[][] clips = {{"/v/0.mp4", "1", "4"}, {"/v/1.mp4", "0", "2"}, {"/v/2.mp4", "3", "6"}};
        for (String[] clip : clips) {
            CollageData cell = new CollageData();
            cell.setVideoUrl(clip[0]);
            cell.setStartTime(clip[1]);
            cell.setDurationTime(Integer.parseInt(clip[2]));
            cells.add(cell);
        }
        // Each clip input has its own -ss and -t. The song is input 3, after the clips, hence -map
        // 3:a. Frame 3 lays a black 480x480 canvas, places cell 0 at 240x480 on the left, then
        // cells 1 and 2 at 240x240 on the top and bottom right. The overlays chain from b0 to b3,
        // and b3 is mapped. The final -t 6 is the largest of the durations 4, 2 and 6.
        assertEquals("-loglevel error -ss 1 -t 4 -i /v/0.mp4 -ss 0 -t 2 -i /v/1.mp4 -ss 3 -t 6 -i /v/2.mp4"
                        + " -i /m/song.m4a -map 3:a -filter_complex color=c=black:s=480x480[b0]"
                        + ";[0:v]scale=240:480,setsar=1[c0];[b0][c0]overlay=0:0[b1]"
                        + ";[1:v]scale=240:240,setsar=1[c1];[b1][c1]overlay=240:0[b2]"
                        + ";[2:v]scale=240:240,setsar=1[c2];[b2][c2]overlay=240:240[b3]"
                        + " -map [b3] -t 6 -pix_fmt yuv420p -y /out.mp4",
                String.join(" ", SelectedFrameAddVideos.ffmpegArguments(cells, SelectedFrameAddVideos.FRAMES[3], "/m/song.m4a", "/out.mp4")));
        // Without a song, neither an audio map nor any ":a" reference appears.
        assertFalse(String.join(" ", SelectedFrameAddVideos.ffmpegArguments(cells, SelectedFrameAddVideos.FRAMES[3], null, "/out.mp4"))
                .contains(":a"));
    }

    @Test
    public void saveWantsEveryCellFilled() {
        SelectedFrameAddVideos frame = open(5);
        // Frame 5 has four cells. Saving with none filled only shows a toast and starts nothing.
        assertEquals(4, ((FrameLayout) frame.findViewById(R.id.flFrame)).getChildCount());
        frame.findViewById(R.id.btnSave).performClick();
        assertEquals("Add a video to every frame first", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(frame).getNextStartedActivity());
    }
}
