/*
 * Grid of the two-cell frames, ids 1 and 2, with their thumbnails.
 */
package com.raltatec.fragments;

import com.visualsoftware.videocollagemaker.R;

public class TwoFrameFragment extends FrameGridFragment {

    public TwoFrameFragment() {
        super(new int[]{R.drawable.frame1, R.drawable.frame2}, new int[]{1, 2});
    }
}
