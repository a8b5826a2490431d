/*
 * Lists audio files from the external and internal media stores so the user can pick one, and
 * returns the chosen file's path and title to the caller. onCreate reads the storage state and,
 * only if external storage is mounted writable, builds a SimpleCursorAdapter over
 * createCursor(""). createCursor builds a LIKE selection and its arguments in matching order, runs
 * it on both stores and merges the results. A tap moves the adapter's cursor to that row, and
 * startRingdroidEditor reads the row into the result before finishing.
 */
package com.raltatec.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MergeCursor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.visualsoftware.videocollagemaker.R;

import java.util.ArrayList;

// Select a recorded audio (music, alarm, ringtone, etc.) to edit.
@TargetApi(Build.VERSION_CODES.LOLLIPOP_MR1)
public class RingdroidSelectActivity extends AppCompatActivity {

    private static final int REQUEST_CODE_EDIT = 1;
    /**
     * The first nine entries match EXTERNAL_COLUMNS in the same order, so rows from either store
     * read alike through the merged cursor; for example index 2 is TITLE in both, which
     * startRingdroidEditor relies on.
     */
    private static final String[] INTERNAL_COLUMNS = new String[]{
            MediaStore.Audio.Media._ID,
            MediaStore.Audio.Media.DATA,
            MediaStore.Audio.Media.TITLE,
            MediaStore.Audio.Media.ARTIST,
            MediaStore.Audio.Media.ALBUM,
            MediaStore.Audio.Media.IS_RINGTONE,
            MediaStore.Audio.Media.IS_ALARM,
            MediaStore.Audio.Media.IS_NOTIFICATION,
            MediaStore.Audio.Media.IS_MUSIC,
            "\"" + MediaStore.Audio.Media.INTERNAL_CONTENT_URI.toString() + "\""
    };
    /**
     * Keep this order aligned with INTERNAL_COLUMNS, because rows are read by index as well as by
     * name.
     */
    private static final String[] EXTERNAL_COLUMNS = new String[]{
            MediaStore.Audio.Media._ID,
            MediaStore.Audio.Media.DATA,
            MediaStore.Audio.Media.TITLE,
            MediaStore.Audio.Media.ARTIST,
            MediaStore.Audio.Media.ALBUM,
            MediaStore.Audio.Media.IS_RINGTONE,
            MediaStore.Audio.Media.IS_ALARM,
            MediaStore.Audio.Media.IS_NOTIFICATION,
            MediaStore.Audio.Media.IS_MUSIC,
            "\"" + MediaStore.Audio.Media.EXTERNAL_CONTENT_URI.toString() + "\""
    };
    Toolbar toolbarFromSelectMusic;
    ListView list;
    /**
     * When false, createCursor keeps only the supported extensions; when true, it matches every
     * path.
     */
    private boolean mShowAll;
    private TextView mFilter;
    ArrayList<String> sSupportedExtensions = new ArrayList<String>();
    private String externalStorageState;
    private SimpleCursorAdapter mAdapter;

    /**
     * Sorted by TITLE_KEY, so this store's rows come back in title order.
     */
    private Cursor getExternalAudioCursor(String selection, String[] selectionArgs) {
        return getContentResolver().query(
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                EXTERNAL_COLUMNS,
                selection,
                selectionArgs, MediaStore.Audio.Media.TITLE_KEY);
    }

    /**
     * Gets the same selection and argument array as the external query, so every placeholder must
     * suit both stores.
     */
    private Cursor getInternalAudioCursor(String selection, String[] selectionArgs) {
        return getContentResolver().query(
                MediaStore.Audio.Media.INTERNAL_CONTENT_URI,
                INTERNAL_COLUMNS,
                selection,
                selectionArgs, MediaStore.Audio.Media.TITLE_KEY);
    }

    /**
     * changeCursor also closes the cursor it replaces.
     */
    private void refreshListView() {
        mAdapter.changeCursor(createCursor(mFilter.getText().toString()));
    }

    /**
     * Back and outside taps can't dismiss this dialog, so OK is the only way out, and OK finishes
     * the activity.
     */
    private void showFinalAlert(CharSequence message) {
        new AlertDialog.Builder(this)
                .setTitle(getResources().getText(R.string.alert_title_failure))
                .setMessage(message)
                .setPositiveButton(
                        R.string.ok,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                finish();
                            }
                        })
                .setCancelable(false)
                .show();
    }

    /**
     * Reads the row the adapter's cursor is on, the tapped one, and returns its DATA path as the result Uri.
     * The title goes in the "audioname" extra.
     */
    private void startRingdroidEditor() {
        Cursor c = mAdapter.getCursor();

        // Runs before the try block, so a missing DATA column throws instead of showing the alert.
        String filename = c.getString(c.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA));

        try {
            Intent result = new Intent();
            // The Uri comes straight from the DATA path string, not from the content URI and _ID.
            result.setData(Uri.parse(filename));
            result.putExtra("audioname", c.getString(2));
            setResult(RESULT_OK, result);
            finish();

        } catch (Exception e) {
            // The exception text becomes the alert message.
            showFinalAlert(e.toString());
        }
    }

    public void afterTextChanged(Editable s) {
        refreshListView();
    }

    /**
     * Each ? binds to the argument at the same position. With mShowAll false, six extensions give
     * "((_DATA LIKE ?) OR ... OR (_DATA LIKE ?)) AND (_DATA NOT LIKE ?)" and seven arguments:
     * "%.wav" through "%.amr", then "%espeak-data/scratch%".
     */
    Cursor createCursor(String filter) {

        ArrayList<String> cursorArgs = new ArrayList<String>();


        String where;

        if (!mShowAll) {
            // The length check puts OR only before the second and later terms, and the "))" below
            // closes both this parenthesis and the outer one.
            String filetype = "(";
            for (String ext : getSupportedExtensions()) {
                cursorArgs.add("%." + ext);
                if (filetype.length() > 1)
                    filetype += " OR ";
                filetype += "(_DATA LIKE ?)";
            }
            where = "(" + filetype + ")) AND (" + "_DATA NOT LIKE ?)";
            cursorArgs.add("%espeak-data/scratch%");
        } else {
            where = "(_DATA LIKE ?)";
            cursorArgs.add("%");
        }

        // The text filter is added only when isCorruptedFile returns true for the where string. A
        // filter of "rock" becomes "%rock%" and is bound three times, once each for title, artist
        // and album.
        if (isCorruptedFile(where)) {
            filter = "%" + filter + "%";
            where = "(" + where + " AND ((TITLE LIKE ?) OR (ARTIST LIKE ?) OR (ALBUM LIKE ?)))";
            cursorArgs.add(filter);
            cursorArgs.add(filter);
            cursorArgs.add(filter);
        }

        String[] cursorArgsArray = cursorArgs.toArray(new String[cursorArgs.size()]);
        // Each part is sorted on its own, so the list shows external titles in order, followed by
        // internal titles in order.
        MergeCursor mergeCursor = new MergeCursor(new Cursor[]{
                getExternalAudioCursor(where, cursorArgsArray),
                getInternalAudioCursor(where, cursorArgsArray)
        });

        // The activity now manages this cursor's lifecycle.
        startManagingCursor(mergeCursor);
        return mergeCursor;
    }

    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    /**
     * Six extensions in this order; createCursor gives each one its own LIKE term, bound as
     * "%.wav" and so on.
     */
    public String[] getSupportedExtensions() {

        sSupportedExtensions = new ArrayList<>();
        sSupportedExtensions.add("wav");
        sSupportedExtensions.add("mp3");
        sSupportedExtensions.add("m4a");
        sSupportedExtensions.add("3gpp");
        sSupportedExtensions.add("3gp");
        sSupportedExtensions.add("amr");
        return sSupportedExtensions.toArray(new String[sSupportedExtensions.size()]);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent dataIntent) {
        // Any result other than RESULT_OK goes upward as RESULT_CANCELED with no data; RESULT_OK
        // forwards the child's intent as it is.
        if (requestCode == REQUEST_CODE_EDIT) {
            if (resultCode != RESULT_OK) {
                setResult(RESULT_CANCELED);
                finish();
                return;
            }
            setResult(RESULT_OK, dataIntent);
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // The intent only travels as result data; nothing is started.
        Intent intent = new Intent(RingdroidSelectActivity.this, SelectedFrameAddVideos.class);
        setResult(RESULT_CANCELED, intent);
        finish();
    }


    @Override
    @SuppressLint("NewApi")
    public void onCreate(Bundle icicle) {
        // init and bindView must run before addListener, which reads the storage state, toolbar
        // and list.
        super.onCreate(icicle);
        setContentView(R.layout.media_select);

        loadAd();
        init();
        bindView();
        addListener();
    }

    private void loadAd() {
        AdView mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
    }

    private void init() {
        mShowAll = false;
        externalStorageState = Environment.getExternalStorageState();
    }

    private void bindView() {
        toolbarFromSelectMusic = (Toolbar) findViewById(R.id.toolbarFromSelectMusic);
        list = (ListView) findViewById(R.id.list);
    }

    private void addListener() {
        setSupportActionBar(toolbarFromSelectMusic);
        setTitle(R.string.add_video_to_frame);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            final Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.press));
        }
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Each failed check shows the alert and returns before the adapter is built. Only
        // MEDIA_MOUNTED passes, and any state not named here gets the no-card message.
        if (externalStorageState.equals(Environment.MEDIA_MOUNTED_READ_ONLY)) {
            // SD card available but read only
            showFinalAlert(getResources().getText(R.string.sdcard_readonly));
            return;
        }
        if (externalStorageState.equals(Environment.MEDIA_SHARED)) {
            // SD card unavailable because it's being shared via USB storage
            showFinalAlert(getResources().getText(R.string.sdcard_shared));
            return;
        }
        if (externalStorageState.equals(Environment.MEDIA_MOUNTED)) {
            // SD card is present.
        } else {
            showFinalAlert(getResources().getText(R.string.no_sdcard));
            return;
        }

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Set up the ListView with its adapter
        String[] displayFields = new String[]{MediaStore.Audio.Media.TITLE};
        int[] displayViews = new int[]{R.id.row_title};
        // Starts with an empty filter, and the rows show only TITLE.
        mAdapter = new SimpleCursorAdapter
                (this, R.layout.media_select_row, createCursor(""), displayFields, displayViews);
        list.setAdapter(mAdapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // startRingdroidEditor reads whatever row the cursor is on, so it must be moved
                // first.
                mAdapter.getCursor().moveToPosition(position);
                startRingdroidEditor();
            }
        });
    }

    /**
     * Returns true only when opening the string as a Uri, reading the duration or parsing it
     * throws; for example, a null duration makes Integer.parseInt throw NumberFormatException. Any
     * duration that parses gives false.
     */
    public boolean isCorruptedFile(String filePath) {
        boolean isCurrepted = false;
        try {
            Uri uri = Uri.parse(filePath);
            MediaMetadataRetriever mmr = new MediaMetadataRetriever();
            mmr.setDataSource(RingdroidSelectActivity.this, uri);
            String durationStr = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            mmr.release();
            int millSecond = Integer.parseInt(durationStr);
            if (millSecond > 0) {
                isCurrepted = false;
            }
        } catch (Exception ex) {
            isCurrepted = true;
        }

        return isCurrepted;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow goes through onBackPressed, so it also reports RESULT_CANCELED.
        boolean retVal = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            default:
                retVal = super.onOptionsItemSelected(item);
                break;
        }
        return retVal;
    }

    @Override
    protected void onDestroy() {
        // Clears the keep-screen-on flag that addListener set.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onDestroy();
    }

}
