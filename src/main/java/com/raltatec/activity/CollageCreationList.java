/*
 * Finds device videos whose stored file path contains the app's name, newest first, and shows them
 * in a two-column grid. onCreate loads the banner ad, binds the views, and then calls addListener,
 * which sets up the toolbar and grid and starts loadCursordata. That task fills videoDataList in
 * the background and attaches the adapter on the UI thread once it finishes. callIntent takes a
 * position in that same list and opens ViewCreatedCollage for the chosen video.
 */
package com.raltatec.activity;

import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.foldergallery.view.EmptyRecyclerView;
import com.foldergallery.view.SpacesItemDecoration;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.raltatec.adapter.MyVideoCursorAdapter;
import com.raltatec.model.VideoData;
import com.raltatec.utils.ContentUtill;
import com.visualsoftware.videocollagemaker.R;

import java.util.ArrayList;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class CollageCreationList extends AppCompatActivity {
    private Toolbar toolbarMyCreation;
    /**
     * Filled only by loadCursordata. The adapter is built from this same list, so adapter
     * positions are the indexes that callIntent uses.
     */
    ArrayList<VideoData> videoDataList;
    private MyVideoCursorAdapter mVideoAlbumAdapter;
    EmptyRecyclerView rvVideoAlbum;
    GridLayoutManager gridLayoutManager;
    ProgressDialog pd;
    LinearLayout llNoDatavideo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_creation_list);
        loadAd();
        bindView();
        addListener();
    }

    private void bindView() {
        toolbarMyCreation = (Toolbar) findViewById(R.id.toolbarMyCreation);
        rvVideoAlbum = (EmptyRecyclerView) findViewById(R.id.rvVideoAlbum);
        llNoDatavideo = (LinearLayout) findViewById(R.id.llNoDatavideo);

    }

    /**
     * Must run after bindView, because it configures the toolbar and grid that bindView looked up.
     */
    private void addListener() {
        setSupportActionBar(toolbarMyCreation);
        setTitle(R.string.video_collage_maker);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.press));
        }
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        gridLayoutManager = new GridLayoutManager(this, 2);
        rvVideoAlbum.setLayoutManager(gridLayoutManager);
        rvVideoAlbum.setEmptyView(findViewById(R.id.list_empty));
        rvVideoAlbum.setItemAnimator(new DefaultItemAnimator());
        int spacingInPixels = getResources().getDimensionPixelSize(R.dimen.spacing);
        rvVideoAlbum.addItemDecoration(new SpacesItemDecoration(spacingInPixels));
        // A fresh empty list is created just before the task starts, so the task only ever appends
        // to an empty list.
        videoDataList = new ArrayList<VideoData>();
        new loadCursordata().execute();
    }

    private void loadAd() {
        AdView ad = (AdView) findViewById(R.id.adView);
        AdRequest request = new AdRequest.Builder().build();
        ad.loadAd(request);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;

        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * pos must be a valid index into videoDataList. The full file path is passed under the key
     * "videopath", and this screen finishes so it is not left behind the viewer.
     */
    public void callIntent(int pos) {
        Intent returnIntent = new Intent(getApplicationContext(), ViewCreatedCollage.class);
        Bundle b = new Bundle();
        b.putString("videopath", videoDataList.get(pos).getVideoFullPath());
        returnIntent.putExtras(b);
        finish();
        startActivity(returnIntent);

    }

    /**
     * Back always opens SplashScreen and closes this screen, rather than returning to whatever
     * screen came before.
     */
    @Override
    public void onBackPressed() {
        Intent refresh = new Intent(CollageCreationList.this, SplashScreen.class);
        startActivity(refresh);
        finish();
    }

    class loadCursordata extends AsyncTask<Void, Void, Boolean> {
        /**
         * Kept as a field because onPostExecute checks the row count again after the background
         * work, and then closes it.
         */
        Cursor ecursor = null;
        ProgressDialog pd = null;


        @Override
        protected Boolean doInBackground(Void... arg0) {
            String[] proj = {MediaStore.Video.Media._ID, MediaStore.Video.Media.DATA, MediaStore.Video.Media.DISPLAY_NAME, MediaStore.Video.Media.DURATION, MediaStore.Video.Media.DATE_ADDED, MediaStore.Video.Media.SIZE};
            // The pattern "%" + app name + "%" matches any path that contains the app name
            // anywhere, for example a file inside a folder of that name. Rows are sorted by
            // date_added, newest first.
            ecursor = getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, proj, "_data like ? ", new String[]{"%" + getResources().getString(R.string.app_name) + "%"}, "date_added DESC ");
            // Views are changed on the UI thread only.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    rvVideoAlbum.setVisibility(View.VISIBLE);
                    // With no matching rows, the placeholder layout is shown and the grid is hidden.
                    // This only happens if the placeholder is currently gone.
                    if (ecursor.getCount() == 0) {
                        if (llNoDatavideo.getVisibility() == View.GONE) {
                            llNoDatavideo.setVisibility(View.VISIBLE);
                            rvVideoAlbum.setVisibility(View.GONE);
                        }
                    }
                }
            });
            ecursor.moveToFirst();
            // Rows are walked by count, and the cursor moves forward once at the end of each pass.
            for (int i = 0; i < ecursor.getCount(); i++) {
                // The content URI for each row is built by appending the value that
                // ContentUtill.getLong reads from the current row to the external video URI.
                Uri uri = Uri.withAppendedPath(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, ContentUtill.getLong(ecursor));
                VideoData videoData;
                String videoName = ecursor.getString(ecursor.getColumnIndexOrThrow(MediaStore.Video.Media.DISPLAY_NAME));
                String videoPath = ecursor.getString(ecursor.getColumnIndex(MediaStore.Video.Media.DATA));
                // Every item is given a duration of 0. The queried DURATION column is not read.
                long Duration = 0;
                long recordedVideoFileSize = ecursor.getLong(ecursor.getColumnIndexOrThrow(MediaStore.Video.Media.SIZE));
                Log.e("", "==  Byte ==" + recordedVideoFileSize);
                // Skip empty files
                if (recordedVideoFileSize > 0) {
                    videoData = new VideoData(videoName, uri.toString(), videoPath, Duration);
                    videoDataList.add(videoData);
                }

                ecursor.moveToNext();
            }
            // The adapter is created here but attached only in onPostExecute.
            mVideoAlbumAdapter = new MyVideoCursorAdapter(CollageCreationList.this, videoDataList);

            return true;
        }

        @Override
        protected void onPostExecute(Boolean b) {
            // The adapter is attached only when the query returned rows. If every row was skipped
            // for having zero size, the adapter gets an empty list. The dialog is dismissed in
            // every case.
            ecursor.moveToFirst();
            if (ecursor.getCount() > 0) {
                if (llNoDatavideo.getVisibility() == View.VISIBLE) {
                    llNoDatavideo.setVisibility(View.GONE);
                }
                rvVideoAlbum.setAdapter(mVideoAlbumAdapter);
            }
            ecursor.close();
            if (pd != null) {
                if (pd.isShowing()) {
                    pd.dismiss();
                }
            }

        }

        @Override
        protected void onPreExecute() {
            // The dialog cannot be cancelled, so it stays up until onPostExecute dismisses it. It
            // is stored in the task's own pd field, which hides the activity's pd.
            pd = new ProgressDialog(CollageCreationList.this, R.style.MyAlertDialogAppCompatStyle);
            pd.setMessage("Loading Video...");
            pd.setCancelable(false);
            pd.show();
        }
    }

}
