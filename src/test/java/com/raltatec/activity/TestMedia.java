package com.raltatec.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.VideoView;

import com.android.providers.media.MediaProvider;
import com.arthenica.mobileffmpeg.FFmpeg;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The host's part in the tests: the media database, a user's files, the video player, time. */
final class TestMedia {

    static void mountStorage() {
        Robolectric.setupContentProvider(MediaProvider.class, "media");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    /** A file on external storage, with the given bytes or none. */
    static File file(String path, int bytes) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), path);
        file.getParentFile().mkdirs();
        java.nio.file.Files.write(file.toPath(), new byte[bytes]);
        return file;
    }

    /** Registers a file in a MediaStore table, as the media scanner would. */
    static Uri add(Uri table, File file, String title, long dateAdded) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, file.getPath());
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, file.getName());
        values.put(MediaStore.MediaColumns.TITLE, title);
        values.put(MediaStore.Audio.AudioColumns.TITLE_KEY, MediaStore.Audio.keyFor(title));
        values.put(MediaStore.MediaColumns.SIZE, file.length());
        values.put(MediaStore.MediaColumns.DATE_ADDED, dateAdded);
        return RuntimeEnvironment.getApplication().getContentResolver().insert(table, values);
    }

    /** Makes a media file on external storage with ffmpeg from lavfi sources. */
    static File ffmpeg(String path, String... sources) throws Exception {
        File out = file(path, 0);
        List<String> arguments = new ArrayList<>(List.of("-loglevel", "error", "-y"));
        for (String source : sources) {
            arguments.addAll(List.of("-f", "lavfi", "-i", source));
        }
        arguments.addAll(List.of("-pix_fmt", "yuv420p", out.getPath()));
        assertEquals(0, FFmpeg.execute(arguments.toArray(new String[0])));
        return out;
    }

    /** What the platform does once the clip is loaded: prepares the player and tells the view. */
    static void prepare(VideoView view, String path, int durationMs) throws Exception {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(durationMs, 0));
        MediaPlayer player = new MediaPlayer();
        player.setDataSource(path);
        player.prepare();
        shadowOf(view).setDuration(durationMs);
        shadowOf(view).getOnPreparedListener().onPrepared(player);
    }

    /** Runs the main looper until background work has led to the condition. */
    static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 60_000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
