/*
 * Shows one button that opens the store's search for the publisher's apps.
 */
package com.raltatec.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.raltatec.utils.Utils;
import com.visualsoftware.videocollagemaker.R;

// Opened by back on the splash: offers the publisher's other apps; back leaves the app.
public class GetMoreActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_get_more);
        findViewById(R.id.btnMoreApps).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The store app handles the market scheme. The query "pub:" followed by the
                // account name lists that publisher's apps.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:" + Utils.DEV_ACC_NAME)));
            }
        });
    }
}
