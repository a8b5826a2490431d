package com.raltatec.utils;

import android.database.Cursor;
import android.provider.MediaStore;

public class ContentUtill {
    // Set while a clip is being trimmed.
    public static boolean is_triming;

    // The current row's _ID, as the path segment of its content uri.
    public static String getLong(Cursor cursor) {
        return String.valueOf(cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns._ID)));
    }
}
