/*
 * Lets the user choose a start and end point in one video with a two-thumb VideoSliceSeekBar,
 * preview only that range, and save the choice into Utils.collageData for the frame given by the
 * "frmpos" extra. The seek bar listener records each thumb change in milliseconds. The play button
 * and performVideoViewClick start and pause playback, and StateObserver checks the position every
 * 50 ms to update the time label and stop at the right thumb. The cut action saves the start in
 * seconds and the duration, then returns RESULT_OK. Back clears the frame's video URL and returns
 * RESULT_CANCELED. The screen is kept on with a window flag, plus a dim wake lock held between
 * onResume and onPause.
 */
package com.raltatec.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.foldergallery.view.VideoPlayerState;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.raltatec.utils.ContentUtill;
import com.raltatec.utils.Utils;
import com.visualsoftware.videocollagemaker.R;

import java.io.File;
import java.text.ParseException;
import java.util.ArrayList;

@SuppressLint({"NewApi", "ClickableViewAccessibility", "HandlerLeak", "ShowToast"})
public class EditVideoActivity extends ActionBarActivity {

    Toolbar toolbar;
    VideoView vvScreen;
    Bundle intentDetail;
    Button btnPlay;
    // Index into Utils.collageData, read from the "frmpos" extra. Bundle.getInt gives 0 when the
    // extra is missing.
    int framePosition;
    private int position;
    String videoName;
    private TextView textViewLeft;
    private TextView textViewRight;
    VideoSliceSeekBar videoSliceSeekBar;
    // Left thumb position in milliseconds. performVideoViewClick compares the current position
    // against it to choose where playback resumes.
    int startvalue;
    // Right thumb position in milliseconds, set only by the seek bar listener.
    int endVTime;
    // Start of the selection in milliseconds. Pausing also overwrites it with the pause position,
    // and the cut task saves whatever value it holds.
    int startVTime = 0;
    int value;
    TextView toolbar_title;
    CheckBox cb_audio;
    Spinner spinner;
    private VideoPlayerState videoPlayerState;
    String endTime;
    String startTime;
    private StateObserver videoStateObserver;
    // True while playback has been requested. The play button, touch, completion and observer
    // handlers all flip it.
    Boolean playRequested;
    PopupWindow pwindo;
    PopupWindow pop;
    int VideoDurInt;
    ProgressDialog pd;
    String Videoduration;
    String outputFile, videoPath;
    Boolean isPlay;
    Handler handler;
    ArrayAdapter<String> listAdapter;
    Toolbar toolbarCutVideo;
    ArrayList<Integer> durationarray;

    private PowerManager pm;
    // Acquired in onResume and released in onPause, so each acquire is matched by one release.
    private PowerManager.WakeLock wl;
    String VideoDuration;
    String inputFile;

    // Splits milliseconds into unpadded hours, minutes and seconds. For example, 3725000 gives 1
    // hour, 62 % 60 = 2 minutes and 3725 % 60 = 5 seconds, so "1:2:5".
    public static String formatTimeUnit(long timeInMilliseconds) throws ParseException {
        int hours = (int) (timeInMilliseconds / 3600000);
        int minutes = (int) ((timeInMilliseconds / 60000) % 60);
        int seconds = (int) ((timeInMilliseconds / 1000) % 60);

        return (hours + ":" + minutes + ":" + seconds);

    }


    // Pauses any playback and drops the keep-screen-on flag. It then clears this frame's video
    // URL, so the caller sees RESULT_CANCELED and a frame with no video.
    @Override
    public void onBackPressed() {
        if (vvScreen!=null && vvScreen.isPlaying()){
            vvScreen.pause();
        }
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        Utils.collageData.get(framePosition).setVideoUrl(null);
        Intent returnIntent = new Intent(EditVideoActivity.this, SelectedFrameAddVideos.class);
        setResult(RESULT_CANCELED, returnIntent);
        finish();
    }


    @Override
    protected void onDestroy() {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onDestroy();
    }

    // The order matters: the layout must be set before bindView, and bindView must run before
    // init, because init calls initVideoView, which uses vvScreen and the buttons.
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_video);
        ContentUtill.is_triming = true;
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // The lock is only created here. It is first held in onResume.
        wl = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "My Tag");
        loadAd();
        bindView();
        init();
        addListener();
    }

    private void loadAd() {
        AdView ad = (AdView) findViewById(R.id.adView);
        AdRequest request = new AdRequest.Builder().build();
        ad.loadAd(request);

    }

    private void addListener() {
        setSupportActionBar(toolbarCutVideo);
        setTitle(R.string.cut_video);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.press));
        }
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    private void init() {
        // The extras must not be null and should carry "videopath", which initVideoView reads
        // right after.
        intentDetail = getIntent().getExtras();
        videoPath = intentDetail.getString("videopath");
        framePosition = intentDetail.getInt("frmpos");
        position = Utils.position;
        Log.d("tagVideo", " frame no " + position + "PATHHHH" + videoPath);
        initVideoView();
        durationarray = new ArrayList<Integer>();
        isPlay = false;
        videoStateObserver = new StateObserver();
        videoPlayerState = new VideoPlayerState();
        startTime = "00";
        playRequested = false;
        handler = new Handler();
    }

    private void bindView() {
        vvScreen = (VideoView) findViewById(R.id.videoView);
        btnPlay = (Button) findViewById(R.id.btn_play);
        textViewLeft = (TextView) findViewById(R.id.left_pointer);
        textViewRight = (TextView) findViewById(R.id.right_pointer1);
        videoSliceSeekBar = (VideoSliceSeekBar) findViewById(R.id.seek_bar);
        toolbarCutVideo = (Toolbar) findViewById(R.id.toolbarCutVideo);
    }

    private void initVideoView() {
        try {
            vvScreen.setVideoPath(videoPath);
        } catch (Exception e) {
            Log.d("tagVideo", "error:" + e);
        }
        // Seeks 100 ms in before playback starts.
        vvScreen.seekTo(100);
        // Returning true marks the error as handled, so MediaPlayer does not go on to call the
        // completion listener.
        vvScreen.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                Toast.makeText(getApplicationContext(), "Video Player Not Supproting", Toast.LENGTH_SHORT).show();
                return true;
            }
        });

        vvScreen.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                vvScreen.pause();
                playRequested = false;
                btnPlay.setBackgroundResource(R.drawable.play);
                btnPlay.setVisibility(View.VISIBLE);
            }
        });

        // Touching the video pauses it only while playback is requested. The event is always
        // consumed.
        vvScreen.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (playRequested) {
                    vvScreen.pause();
                    playRequested = false;
                    btnPlay.setVisibility(View.VISIBLE);
                }
                return true;
            }
        });
        // Most setup waits for onPrepared, because the real duration is known only after
        // preparation.
        vvScreen.setOnPreparedListener(new prepared());
        // A first value only; onPrepared recomputes endTime from the player's duration.
        endTime = getTimeForTrackFormat(vvScreen.getDuration(), true);
    }


    // Toggles playback. When playing, it pauses and stores the position in startVTime so the next
    // play resumes there. When paused, it starts from value if that equals the left thumb,
    // otherwise from startVTime. For example, with the left thumb at 2000 and a pause at 5000, the
    // next play seeks to 5000. Each start also begins StateObserver polling.
    private void performVideoViewClick() {
        value = vvScreen.getCurrentPosition();
        if (vvScreen.isPlaying()) {
            vvScreen.pause();
            startVTime = vvScreen.getCurrentPosition();
            value = vvScreen.getCurrentPosition();
            videoSliceSeekBar.setSliceBlocked(false);
            videoSliceSeekBar.removeVideoStatusThumb();
        } else {
            if (value == startvalue) {
                vvScreen.seekTo(value);
                vvScreen.start();
                btnPlay.setVisibility(View.GONE);
                videoSliceSeekBar.videoPlayingProgress(value);
                videoStateObserver.startVideoProgressObserving();
            } else {
                vvScreen.seekTo(startVTime);
                vvScreen.start();
                btnPlay.setVisibility(View.GONE);
                videoSliceSeekBar.videoPlayingProgress(startVTime);
                videoStateObserver.startVideoProgressObserving();
            }
        }
    }

    // Converts milliseconds to h:mm:ss, with optional zero padding on hours and minutes; seconds
    // are always padded. For example, 3725000 gives hours 1, minutes 62 % 60 = 2 and seconds
    // (3725000 - 3720000) / 1000 = 5, so "01:02:05" with padding or "1:2:05" without.
    public static String getTimeForTrackFormat(long timeInMills, boolean display2DigitsInMinsSection) {

        long hours = timeInMills / 3600000;
        long minutes = timeInMills / 60000;
        long seconds = (timeInMills - 60 * minutes * 1000) / 1000;
        String formattedTime = "";
        if (display2DigitsInMinsSection && (hours < 10)) {
            formattedTime += "0";
        }
        formattedTime += hours + ":";

        if (display2DigitsInMinsSection && (minutes % 60 < 10)) {
            formattedTime += "0";
        }
        formattedTime += (minutes % 60 + ":");

        if (seconds < 10) {
            formattedTime += "0";
        }
        formattedTime += seconds;
        return formattedTime;

    }

    @Override
    protected void onResume() {
        // Sets the trimming flag again on every resume, and takes the wake lock that onPause
        // releases.
        ContentUtill.is_triming = true;
        wl.acquire();
        super.onResume();
    }

    @Override
    protected void onPause() {
        wl.release();
        super.onPause();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.edit_video, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            // Playback is paused and the play button shown before the task saves the range.
            case R.id.action_cut: {
                if (vvScreen.isPlaying()) {
                    vvScreen.pause();
                    playRequested = false;
                    btnPlay.setVisibility(View.VISIBLE);
                }
                new CompressTrimTask().execute();
            }
            break;
        }
        return super.onOptionsItemSelected(item);
    }

    // Builds a path inside a temp folder under the app folder on external storage, and creates the
    // temp folder if it is missing. mkdir creates only the last folder level. For example,
    // "/a/clip.mp4" gives ".../temp_clip.mp4".
    String getTempFileName(String orgvideopath) {
        Log.d("tag2", "go in this condition");
        String FolderName = Environment.getExternalStorageDirectory() + "/" + getResources().getString(R.string.Folder_Name) + "/" + getResources().getString(R.string.Temp_Name);
        File ftemp = new File(FolderName);
        if (ftemp.exists() == false) {
            ftemp.mkdir();
        }
        return FolderName + "/temp_" + new File(orgvideopath).getName();
    }

    // Does no video processing. It writes the selected range into the frame's entry in
    // Utils.collageData and finishes with RESULT_OK.
    @SuppressLint("NewApi")
    private class CompressTrimTask extends AsyncTask<Void, Void, Boolean> {
        @Override
        protected void onPreExecute() {
            pd = new ProgressDialog(EditVideoActivity.this, R.style.MyAlertDialogAppCompatStyle);
            pd.setMessage("Cutting Video...");
            pd.setCancelable(false);
            pd.show();
        }

        @Override
        protected Boolean doInBackground(Void... urls) {

            // Store the selected range in seconds for this frame
            Utils.collageData.get(framePosition).setStartTime(startVTime / 1000 + "");
            // Both ends are cut to whole seconds before subtracting. For example, start 2500 and
            // end 9900 store start "2" and duration 9 - 2 = 7.
            Utils.collageData.get(framePosition).setDurationTime((endVTime / 1000) - (startVTime / 1000));

            Intent returnIntent = new Intent(EditVideoActivity.this, SelectedFrameAddVideos.class);
            // frmpos is returned so the caller knows which frame received the range.
            returnIntent.putExtra("frmpos", framePosition);
            setResult(RESULT_OK, returnIntent);
            pd.dismiss();
            finish();

            return true;

        }
    }


    // A Handler built on the main thread in init, which drives a polling loop while the video
    // plays. handleMessage runs observerWork again every 50 ms until the position reaches the
    // right thumb or playback stops. At that point it pauses, seeks back to the left thumb, and
    // unblocks the slice.
    private class StateObserver extends Handler {

        /**
         * Stops a second message from being queued while one is already pending. handleMessage
         * resets it so the next poll can be scheduled.
         */
        private boolean alreadyStarted = false;

        private Runnable observerWork = new Runnable() {
            public void run() {
                // Each poll also updates value and the left time label from the current playback
                // position.
                value = vvScreen.getCurrentPosition();
                textViewLeft.setText(getTimeForTrackFormat(value, true));
                startVideoProgressObserving();
            }
        };

        private void startVideoProgressObserving() {
            if (!alreadyStarted) {
                alreadyStarted = true;
                sendEmptyMessage(0);
            }
        }

        public void handleMessage(Message msg) {
            alreadyStarted = false;
            videoSliceSeekBar.videoPlayingProgress(vvScreen.getCurrentPosition());
            if (vvScreen.isPlaying()) {
                // Reaching the right thumb ends the preview and rewinds to the left thumb, so the
                // next play starts at the selection start.
                if (vvScreen.getCurrentPosition() >= videoSliceSeekBar.getRightProgress()) {
                    if (vvScreen.isPlaying()) {
                        vvScreen.pause();
                        value = vvScreen.getCurrentPosition();
                        vvScreen.seekTo(videoSliceSeekBar.getLeftProgress());
                        playRequested = false;
                        btnPlay.setBackgroundResource(R.drawable.play);
                        btnPlay.setVisibility(View.VISIBLE);
                    }
                    videoSliceSeekBar.setSliceBlocked(false);
                    videoSliceSeekBar.removeVideoStatusThumb();
                } else {
                    postDelayed(observerWork, 50);
                }
            } else {
                if (vvScreen.isPlaying()) {
                    vvScreen.pause();
                    value = vvScreen.getCurrentPosition();
                    vvScreen.seekTo(videoSliceSeekBar.getLeftProgress());
                    playRequested = false;
                    btnPlay.setBackgroundResource(R.drawable.play);
                }
                videoSliceSeekBar.setSliceBlocked(false);
                videoSliceSeekBar.removeVideoStatusThumb();
            }

        }
    }

    // Finishes setup once the duration is known. Thumbs are placed at 0 and the full duration,
    // with no minimum gap between them. The play button gets its click listener only here, so it
    // does nothing before preparation.
    class prepared implements MediaPlayer.OnPreparedListener {

        @Override
        public void onPrepared(MediaPlayer mp) {

            videoSliceSeekBar.setSeekBarChangeListener(new seekBarChange());
            endTime = getTimeForTrackFormat(mp.getDuration(), true);
            videoSliceSeekBar.setMaxValue(mp.getDuration());
            videoSliceSeekBar.setLeftProgress(0);
            videoSliceSeekBar.setRightProgress(mp.getDuration());
            videoSliceSeekBar.setProgressMinDiff(0);
            btnPlay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // playRequested is flipped before performVideoViewClick, which decides between
                    // play and pause from the player's own state.
                    if (playRequested) {
                        btnPlay.setBackgroundResource(R.drawable.play);
                        playRequested = false;
                    } else {
                        btnPlay.setVisibility(View.GONE);
                        playRequested = true;
                    }
                    performVideoViewClick();
                }
            });
        }

        /**
         * Called on every thumb change with both positions in milliseconds. It resets all start
         * values to the left thumb, so the next play begins at the new start. It also refreshes
         * both time labels and VideoPlayerState.
         */
        class seekBarChange implements VideoSliceSeekBar.SeekBarChangeListener {

            @Override
            public void SeekBarValueChanged(long leftThumb, long rightThumb) {

                // When getSelectedThumb returns 1, the video is moved to the left progress
                // position.
                if (videoSliceSeekBar.getSelectedThumb() == 1) {
                    vvScreen.seekTo(videoSliceSeekBar.getLeftProgress());
                }
                startvalue = (int) leftThumb;
                value = (int) leftThumb;
                startVTime = (int) leftThumb;
                endVTime = (int) rightThumb;
                textViewLeft.setText(getTimeForTrackFormat(leftThumb, true));
                textViewRight.setText(getTimeForTrackFormat(rightThumb, true));
                startTime = getTimeForTrackFormat(leftThumb, true);
                videoPlayerState.setStart(leftThumb);
                endTime = getTimeForTrackFormat(rightThumb, true);
                videoPlayerState.setStop(rightThumb);

            }
        }
    }
}
