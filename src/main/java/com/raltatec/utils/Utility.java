/*
 * Checks permission to write external storage and asks for it when missing.
 */
package com.raltatec.utils;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

public class Utility {
    /**
     * Request code handed back to the activity's onRequestPermissionsResult for this request.
     */
    public static final int REQUEST_WRITE_EXTERNAL_STORAGE = 123;

    // True when external storage may be written; otherwise asks for it and answers false.
    public static boolean checkPermission(Activity activity) {
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        // The request is asynchronous, so a false answer means the caller must wait for that
        // result before writing.
        ActivityCompat.requestPermissions(activity,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_WRITE_EXTERNAL_STORAGE);
        return false;
    }
}
