/*
 * Plays one saved collage video whose path arrives in the "videopath" intent extra, with a seek
 * bar, elapsed and total time labels, a play button and toolbar actions to delete or share the
 * file. onCreate keeps the screen on, loads a banner ad, then binds views, builds the playback
 * state and wires listeners, in that order, since init and addListener use the views that bindView
 * finds. Position is kept in milliseconds throughout: the prepared callback sets the seek bar
 * maximum to the duration, and a runnable posted on the handler copies the current position into
 * the bar and label every 200 ms while the video plays. Play, pause, seek, completion and the menu
 * actions all start or cancel that same runnable.
 */
package com.raltatec.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.ParseException;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.visualsoftware.videocollagemaker.R;

import java.io.File;
import java.util.concurrent.TimeUnit;

@SuppressLint({ "ClickableViewAccessibility", "DefaultLocale", "ShowToast" })
@TargetApi(Build.VERSION_CODES.LOLLIPOP_MR1)
public class ViewCreatedCollage extends AppCompatActivity {


    VideoView vvScreen;
    SeekBar seekVideo;
    Button btnPlay;
    // File path of the video, read once from the intent and used for playback, deletion and
    // sharing.
    private String videoPath;
    TextView tvStartVideo,tvEndVideo;
    PowerManager pm;

    // Set true whenever playback is started from the button or the seek bar; the touch listener
    // reads and flips it to decide whether a tap pauses.
    boolean isPlay;
    // Total length in milliseconds, known only once the player is prepared and zero until then.
    int duration;
    Handler handler;
    Runnable seekrunnable;
    Toolbar toolbarViewVideo;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_created_collage);
        // Cleared again in onDestroy.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        pm = (PowerManager) getSystemService(POWER_SERVICE);
        loadAd();
        bindView();
        init();
        addListener();
    }

    private void init() {
        videoPath=getIntent().getStringExtra("videopath");
        Log.d("tagCollage", "log" + videoPath);
        vvScreen.setVideoPath(videoPath);
        // Positions the player at 100 ms before any playback is started.
        vvScreen.seekTo(100);
        isPlay=false;
        duration=0;
        handler=new Handler();
        // Runs on the main thread through handler. Each run copies the position into the seek bar
        // and start label and reposts itself 200 ms later; removing pending copies first keeps at
        // most one in the queue. Once the video is no longer playing the check fails, nothing is
        // reposted, and updates stop until another caller posts the runnable again.
        seekrunnable=new Runnable() {
            @Override
            public void run() {
                if (vvScreen!=null && vvScreen.isPlaying()) {
                    int curPos = vvScreen.getCurrentPosition();
                    seekVideo.setProgress(curPos);
                    try {
                        tvStartVideo.setText(formatTimeUnit(curPos));
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    handler.removeCallbacks(seekrunnable);
                    handler.postDelayed(seekrunnable, 200);
                }
            }
        };
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.view_created_collage, menu);
        return true;
    }
    private void bindView() {
        toolbarViewVideo= (Toolbar) findViewById(R.id.toolbarViewVideo);
        vvScreen = (VideoView) findViewById(R.id.videoView);
        btnPlay = (Button) findViewById(R.id.btn_play);
        seekVideo = (SeekBar) findViewById(R.id.sbVideo);
        tvStartVideo = (TextView) findViewById(R.id.left_pointer);
        tvEndVideo = (TextView) findViewById(R.id.right_pointer1);
    }
    private void loadAd(){
        // Load Banner ads
        AdView ad = (AdView)findViewById(R.id.adView);
        AdRequest request = new AdRequest.Builder().build();
        ad.loadAd(request);

    }
    @SuppressLint("ShowToast")
    private void addListener() {
        // The toolbar becomes the action bar with an up arrow, which onOptionsItemSelected treats
        // as back.
        setSupportActionBar(toolbarViewVideo);
        setTitle(R.string.view_video);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Status bar colour can only be set from Lollipop on, so older versions keep the default.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(this.getResources().getColor(R.color.press));
        }
        // Only the end of a drag acts: the video jumps to the chosen millisecond, resumes playing,
        // hides the play button and restarts the position updater.
        seekVideo.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                int progress=seekBar.getProgress();
                vvScreen.seekTo(progress);
                try {
                    tvStartVideo.setText(formatTimeUnit(progress));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                vvScreen.start();
                btnPlay.setVisibility(View.GONE);
                handler.postDelayed(seekrunnable, 200);
                isPlay=true;
                if(!isPlay){
                    btnPlay.setVisibility(View.VISIBLE);
                    btnPlay.setBackgroundResource(R.drawable.play);
                    handler.postDelayed(seekrunnable, 200);
                    isPlay=false;
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
            }
        });
        // Returning false leaves the touch unconsumed. A tap while isPlay is true pauses, stops
        // the updater and shows the button; every tap then flips isPlay.
        vvScreen.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (isPlay){
                    vvScreen.pause();
                    handler.removeCallbacks(seekrunnable);
                    btnPlay.setVisibility(View.VISIBLE);
                }
                isPlay=!isPlay;
                return false;
            }
        });
        // Returning true marks the error as handled, so the VideoView shows no dialog of its own
        // and does not go on to the completion listener.
        vvScreen.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {

                Toast.makeText(getApplicationContext(),"Video Player Not Supproting",Toast.LENGTH_SHORT).show();
                return true;
            }});
        vvScreen.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                // Duration is in milliseconds, so using it as the seek bar maximum lets progress
                // values go straight to seekTo.
                duration=vvScreen.getDuration();
                seekVideo.setMax(duration);
                tvStartVideo.setText("00:00");
                try {
                    tvEndVideo.setText(formatTimeUnit(duration));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }

        });
        // Rewinds to the start, resets bar and label and cancels the updater, leaving the play
        // button visible for a replay.
        vvScreen.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer arg0) {
                btnPlay.setBackgroundResource(R.drawable.play);
                btnPlay.setVisibility(View.VISIBLE);
                vvScreen.seekTo(0);
                seekVideo.setProgress(0);
                tvStartVideo.setText("00:00");
                handler.removeCallbacks(seekrunnable);
            }
        });
        btnPlay.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Toggles on the player's own state rather than isPlay: pausing keeps the button
                // visible with the play image, while starting hides it and restarts the updater.
                if (vvScreen != null) {
                    if (vvScreen.isPlaying()) {
                        vvScreen.pause();
                        btnPlay.setBackgroundResource(R.drawable.play);
                        handler.removeCallbacks(seekrunnable);
                    } else {
                        vvScreen.start();
                        btnPlay.setVisibility(View.GONE);
                        handler.postDelayed(seekrunnable, 200);
                        isPlay = true;
                    }
                }
            }
        });
    }
    @Override
    protected void onDestroy() {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // suspend releases the underlying media player.
        if (vvScreen != null) {
            vvScreen.suspend();
            vvScreen.destroyDrawingCache();
        }
        super.onDestroy();
    }
    // Formats milliseconds as zero-padded minutes and seconds, where seconds are total seconds
    // minus whole minutes. For example 125000 ms gives 2 minutes and 125 - 120 = 5 seconds, so
    // "02:05". Minutes are not wrapped into hours: 3725000 ms gives "62:05".
    public static String formatTimeUnit(long timeinmillisec) throws ParseException {
        return String.format("%02d:%02d", TimeUnit.MILLISECONDS.toMinutes(timeinmillisec),TimeUnit.MILLISECONDS.toSeconds(timeinmillisec) -TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(timeinmillisec)));
    }
    public void Delete() {

        // Asks for confirmation. Cancel or dismissing does nothing, while OK deletes the file and
        // the MediaStore row whose DATA column equals the path.
        new AlertDialog.Builder(this, R.style.MyAlertDialogAppCompatStyle)
                .setTitle(R.string.delete)
                .setMessage(R.string.are_you_sure_you_want_to_delete_collage_)
                .setPositiveButton(R.string.ok,
                        new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int whichButton) {
                                File f = new File(videoPath);
                                // The MediaStore row is removed, and the toast shown, only when
                                // the file was deleted.
                                if (f.delete()){
                                    getContentResolver().
                                            delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                                                    MediaStore.Video.Media.DATA + " =?",
                                                    new String[] { videoPath  });
                                    Toast.makeText(ViewCreatedCollage.this, "Video Deleted Successfully", Toast.LENGTH_SHORT).show();
                                }
                                // The activity closes after OK whether or not the file could be
                                // deleted.
                                finish();
                            }
                        }).setNegativeButton(R.string.cancel,new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        }).setCancelable(true).show();
    }
    @Override
    public void onBackPressed() {
        // super finishes this activity, and the list screen is then started explicitly.
        super.onBackPressed();
        Intent intent=new Intent(ViewCreatedCollage.this,CollageCreationList.class);
        startActivity(intent);
        finish();
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        else if (id == R.id.action_delete_created_collage) {
            // Playback and the updater are stopped before the dialog opens.
            if (vvScreen.isPlaying()) {
                vvScreen.pause();
                handler.removeCallbacks(seekrunnable);
                btnPlay.setVisibility(View.VISIBLE);
            }
            Delete();
            return true;
        }
        else if (id == R.id.action_share_created_collage) {
            if (vvScreen.isPlaying()) {
                vvScreen.pause();
                btnPlay.setBackgroundResource(R.drawable.play);
                handler.removeCallbacks(seekrunnable);
            }
            // Shares the file as a file URI with a generic video MIME type through a chooser; this
            // branch then falls through to the superclass result.
            Intent sharingIntent = new Intent(Intent.ACTION_SEND);
            sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "MultiPartVideo");
            sharingIntent.setType("video/*");
            sharingIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(videoPath)));
            sharingIntent.putExtra(Intent.EXTRA_TEXT, "video");
            startActivity(Intent.createChooser(sharingIntent, "Where to Share?"));

        }
        return super.onOptionsItemSelected(item);
    }

}
