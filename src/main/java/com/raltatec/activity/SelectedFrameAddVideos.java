/*
 * The chosen frame: a square of cells, each taking a picked video that EditVideoActivity trims
 * into Utils.collageData. An optional song comes from RingdroidSelectActivity. Save renders the
 * cells' trimmed ranges into one video laid out as the frame, into the app's folder on external
 * storage, registers it in MediaStore and opens it in ViewCreatedCollage.
 */
package com.raltatec.activity;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.arthenica.mobileffmpeg.FFmpeg;
import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.raltatec.model.CollageData;
import com.raltatec.utils.Utils;
import com.visualsoftware.videocollagemaker.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Cell i on screen pairs with entry i of Utils.collageData and row i of the chosen frame in
 * FRAMES. Picking, trimming and rendering all rely on that shared index.
 */
public class SelectedFrameAddVideos extends AppCompatActivity {
    /**
     * Request codes that tell onActivityResult which step is returning: picking a clip, trimming
     * it or choosing a song.
     */
    private static final int REQUEST_PICK_VIDEO = 1;
    private static final int REQUEST_TRIM_VIDEO = 2;
    private static final int REQUEST_MUSIC = 3;
    // Side of the rendered square, in pixels.
    static final int CANVAS_SIZE = 480;
    // The cells of each frame by frame id: left, top, width and height as fractions of the square.
    static final float[][][] FRAMES = {
            {},
            {{0, 0, .5f, 1}, {.5f, 0, .5f, 1}},
            {{0, 0, 1, .5f}, {0, .5f, 1, .5f}},
            {{0, 0, .5f, 1}, {.5f, 0, .5f, .5f}, {.5f, .5f, .5f, .5f}},
            {{0, 0, 1 / 3f, 1}, {1 / 3f, 0, 1 / 3f, 1}, {2 / 3f, 0, 1 / 3f, 1}},
            {{0, 0, .5f, .5f}, {.5f, 0, .5f, .5f}, {0, .5f, .5f, .5f}, {.5f, .5f, .5f, .5f}},
            {{0, 0, 1, .5f}, {0, .5f, 1 / 3f, .5f}, {1 / 3f, .5f, 1 / 3f, .5f}, {2 / 3f, .5f, 1 / 3f, .5f}},
    };

    Toolbar toolbarAddVideos;
    FrameLayout flFrame;
    TextView tvMusicName;
    /**
     * One image per cell, in the order of the frame's rows. Each shows a still of its clip once
     * trimming succeeds.
     */
    ImageView[] cells;
    // The cell whose video is being picked and trimmed.
    int cellIndex;
    /**
     * File path of the chosen song, or null when none was picked. ffmpegArguments adds an audio
     * input only when it is set.
     */
    String audioPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_selected_frame_add_videos);
        // Order matters: init and addListener use the views that bindView finds.
        loadAd();
        bindView();
        init();
        addListener();
    }

    private void loadAd() {
        AdView ad = (AdView) findViewById(R.id.adView);
        ad.loadAd(new AdRequest.Builder().build());
    }

    private void bindView() {
        toolbarAddVideos = (Toolbar) findViewById(R.id.toolbarAddVideos);
        flFrame = (FrameLayout) findViewById(R.id.flFrame);
        tvMusicName = (TextView) findViewById(R.id.tvMusicName);
    }

    // Places one empty cell a rectangle of the frame in a square as wide as the screen.
    private void init() {
        // The frame id arrives as an extra and defaults to 1. It is kept in Utils so
        // SaveCollageTask renders the same frame.
        Utils.position = getIntent().getIntExtra("position", 1);
        float[][] frame = FRAMES[Utils.position];
        // The square is as wide as the screen, and flFrame's height is set to that width.
        int side = getResources().getDisplayMetrics().widthPixels;
        int gap = getResources().getDimensionPixelSize(R.dimen.spacing);
        flFrame.getLayoutParams().height = side;
        cells = new ImageView[frame.length];
        for (int i = 0; i < frame.length; i++) {
            // Entry i holds the data of cell i. That pairing holds only when Utils.collageData is
            // empty on entry.
            Utils.collageData.add(new CollageData());
            // Each cell is its fractional rectangle scaled to the square, shrunk by the gap and
            // shifted by half of it. With side 1080, gap 8 and frame 3, cell 0 is 532 by 1072 at
            // (4, 4) and cell 1 is 532 by 532 at (544, 4).
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    Math.round(frame[i][2] * side) - gap, Math.round(frame[i][3] * side) - gap);
            params.leftMargin = Math.round(frame[i][0] * side) + gap / 2;
            params.topMargin = Math.round(frame[i][1] * side) + gap / 2;
            cells[i] = new ImageView(this);
            cells[i].setBackgroundColor(getResources().getColor(R.color.cell));
            cells[i].setScaleType(ImageView.ScaleType.CENTER_CROP);
            // A final copy of i for the listener, which records the cell that the pick and trim
            // results belong to.
            final int index = i;
            cells[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    cellIndex = index;
                    startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Video.Media.EXTERNAL_CONTENT_URI), REQUEST_PICK_VIDEO);
                }
            });
            flFrame.addView(cells[i], params);
        }
    }

    private void addListener() {
        setSupportActionBar(toolbarAddVideos);
        setTitle(R.string.add_video_to_frame);
        // The up arrow arrives as android.R.id.home in onOptionsItemSelected, which treats it as
        // back.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        findViewById(R.id.btnMusic).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(SelectedFrameAddVideos.this, RingdroidSelectActivity.class), REQUEST_MUSIC);
            }
        });
        findViewById(R.id.btnSave).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rendering needs a clip in every cell. The first empty one stops the save with a
                // message.
                for (CollageData cell : Utils.collageData) {
                    if (cell.getVideoUrl() == null) {
                        Toast.makeText(SelectedFrameAddVideos.this, R.string.fill_every_frame, Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
                new SaveCollageTask().execute();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_PICK_VIDEO && resultCode == RESULT_OK) {
            // Turns the picked content uri into a file path through the DATA column, since the
            // trimmer and ffmpeg take paths.
            Cursor cursor = getContentResolver().query(data.getData(), new String[]{MediaStore.Video.Media.DATA}, null, null, null);
            // A query with no row leaves the path null.
            String videoPath = cursor.moveToFirst() ? cursor.getString(0) : null;
            cursor.close();
            // The path is stored before trimming. EditVideoActivity receives it along with the
            // cell index as frmpos.
            Utils.collageData.get(cellIndex).setVideoUrl(videoPath);
            Intent intent = new Intent(this, EditVideoActivity.class);
            intent.putExtra("videopath", videoPath);
            intent.putExtra("frmpos", cellIndex);
            startActivityForResult(intent, REQUEST_TRIM_VIDEO);
        } else if (requestCode == REQUEST_TRIM_VIDEO && resultCode == RESULT_OK) {
            // The trimmer returns which cell it trimmed. Without that extra, the cell from the
            // pick is used.
            int frmpos = data.getIntExtra("frmpos", cellIndex);
            // Glide draws a still of the cell's clip file into its image.
            Glide.with(this).load(Uri.fromFile(new File(Utils.collageData.get(frmpos).getVideoUrl()))).into(cells[frmpos]);
        } else if (requestCode == REQUEST_TRIM_VIDEO) {
            // Trimming was cancelled, so the cell's image is cleared.
            cells[cellIndex].setImageDrawable(null);
        } else if (requestCode == REQUEST_MUSIC && resultCode == RESULT_OK) {
            // The song's path is taken from the returned uri, and its display name from the
            // audioname extra.
            audioPath = data.getData().getPath();
            tvMusicName.setText(data.getStringExtra("audioname"));
        }
    }

    /**
     * Per cell "-ss start -t duration -i video", each scaled into its rectangle of a black square
     * canvas; the song, when there is one, is the audio. The output lasts as long as the longest
     * clip, which also cuts the song.
     */
    static String[] ffmpegArguments(List<CollageData> collage, float[][] frame, String audioPath, String output) {
        // Output options must follow all inputs. The list grows in this order: log level, one
        // input per cell, the optional song, then the filter, maps and output settings.
        List<String> args = new ArrayList<>();
        Collections.addAll(args, "-loglevel", "error");
        // An endless black canvas labelled b0, which every cell is laid over.
        StringBuilder filter = new StringBuilder(String.format(Locale.US, "color=c=black:s=%dx%d[b0]", CANVAS_SIZE, CANVAS_SIZE));
        // Longest trimmed duration in seconds, used to end the otherwise endless output.
        int longest = 0;
        for (int i = 0; i < collage.size(); i++) {
            CollageData cell = collage.get(i);
            // -ss and -t placed before -i apply to that input, so each clip is read from its start
            // time for its duration only.
            Collections.addAll(args, "-ss", cell.getStartTime(), "-t", String.valueOf(cell.getDurationTime()), "-i", cell.getVideoUrl());
            longest = Math.max(longest, cell.getDurationTime());
            // Cell i is scaled to its rectangle as c_i and laid over b_i, giving b_(i+1). For
            // frame 1 this gives scale=240:480 placed at 0:0, then scale=240:480 placed at 240:0,
            // ending at b2.
            filter.append(String.format(Locale.US, ";[%d:v]scale=%d:%d,setsar=1[c%d];[b%d][c%d]overlay=%d:%d[b%d]",
                    i, Math.round(frame[i][2] * CANVAS_SIZE), Math.round(frame[i][3] * CANVAS_SIZE), i,
                    i, i, Math.round(frame[i][0] * CANVAS_SIZE), Math.round(frame[i][1] * CANVAS_SIZE), i + 1));
        }
        // Videos take inputs 0 to n-1, so the song is input n. With two cells it is mapped as
        // "2:a".
        if (audioPath != null) {
            Collections.addAll(args, "-i", audioPath, "-map", collage.size() + ":a");
        }
        // Once any -map is given, ffmpeg writes only mapped streams. The clips' own sound is
        // dropped, and the only audio is the song.
        Collections.addAll(args, "-filter_complex", filter.toString(), "-map", "[b" + collage.size() + "]");
        // -t caps the output at the longest clip, yuv420p is a widely playable pixel format, and
        // -y overwrites an existing file.
        Collections.addAll(args, "-t", String.valueOf(longest), "-pix_fmt", "yuv420p", "-y", output);
        return args.toArray(new String[args.size()]);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    // Renders the collage in the background; answers the output path, or null when ffmpeg failed.
    private class SaveCollageTask extends AsyncTask<Void, Void, String> {
        /**
         * Shown from onPreExecute until onPostExecute. It is not cancellable, so nothing else can
         * be started while ffmpeg runs.
         */
        ProgressDialog pd;

        @Override
        protected void onPreExecute() {
            pd = new ProgressDialog(SelectedFrameAddVideos.this, R.style.MyAlertDialogAppCompatStyle);
            pd.setMessage(getString(R.string.saving_collage));
            pd.setCancelable(false);
            pd.show();
        }

        @Override
        protected String doInBackground(Void... params) {
            // The folder sits at the root of external storage and is named by the Folder_Name
            // string. Each file takes the same name plus the current time in milliseconds.
            String folderName = getString(R.string.Folder_Name);
            File folder = new File(Environment.getExternalStorageDirectory(), folderName);
            folder.mkdirs();
            File output = new File(folder, folderName + "_" + System.currentTimeMillis() + ".mp4");
            // FFmpeg.execute blocks this background thread until rendering ends and returns 0 on
            // success. Any other result answers null.
            if (FFmpeg.execute(ffmpegArguments(Utils.collageData, FRAMES[Utils.position], audioPath, output.getPath())) != 0) {
                return null;
            }
            // Registers the file in MediaStore so media queries list it. DATE_ADDED is in seconds,
            // hence the division by 1000.
            ContentValues values = new ContentValues();
            values.put(MediaStore.Video.Media.DATA, output.getPath());
            values.put(MediaStore.Video.Media.DISPLAY_NAME, output.getName());
            values.put(MediaStore.Video.Media.TITLE, output.getName());
            values.put(MediaStore.Video.Media.SIZE, output.length());
            values.put(MediaStore.Video.Media.DATE_ADDED, System.currentTimeMillis() / 1000);
            values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
            getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
            return output.getPath();
        }

        @Override
        protected void onPostExecute(String output) {
            pd.dismiss();
            if (output == null) {
                Toast.makeText(SelectedFrameAddVideos.this, R.string.collage_failed, Toast.LENGTH_SHORT).show();
                return;
            }
            Intent intent = new Intent(SelectedFrameAddVideos.this, ViewCreatedCollage.class);
            // The viewer receives the file path as the videopath extra.
            intent.putExtra("videopath", output);
            startActivity(intent);
        }
    }
}
