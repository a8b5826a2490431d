/*
 * Grid of the three-cell frames, ids 3 and 4, with their thumbnails.
 */
package com.raltatec.fragments;

import com.visualsoftware.videocollagemaker.R;

public class ThreeFrameFragment extends FrameGridFragment {

    public ThreeFrameFragment() {
        super(new int[]{R.drawable.frame3, R.drawable.frame4}, new int[]{3, 4});
    }
}
