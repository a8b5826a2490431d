/*
 * Grid of the four-cell frames, ids 5 and 6, with their thumbnails.
 */
package com.raltatec.fragments;

import com.visualsoftware.videocollagemaker.R;

public class FourFrameFragment extends FrameGridFragment {

    public FourFrameFragment() {
        super(new int[]{R.drawable.frame5, R.drawable.frame6}, new int[]{5, 6});
    }
}
