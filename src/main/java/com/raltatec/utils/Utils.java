package com.raltatec.utils;

import com.raltatec.model.CollageData;

import java.util.ArrayList;

public class Utils {
    // Publisher name searched for in the store (a placeholder).
    public static final String DEV_ACC_NAME = "Example Publisher";
    // One entry a cell of the chosen frame: the clip and its trimmed range.
    public static ArrayList<CollageData> collageData = new ArrayList<CollageData>();
    // Id of the chosen frame.
    public static int position;
}
