/*
 * Inflates a grid and fills it with a FrameListAdapter built from a subclass's thumbnail and frame
 * id arrays.
 */
package com.raltatec.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.raltatec.adapter.FrameListAdapter;
import com.visualsoftware.videocollagemaker.R;

// A grid of frames: thumbnails and the frame ids that SelectedFrameAddVideos.FRAMES holds.
public abstract class FrameGridFragment extends Fragment {
    private final int[] thumbnails;
    private final int[] frameIds;

    /**
     * Package-private because the system rebuilds fragments through a public no-argument
     * constructor, which each subclass supplies with fixed arrays. The two arrays are parallel.
     */
    FrameGridFragment(int[] thumbnails, int[] frameIds) {
        this.thumbnails = thumbnails;
        this.frameIds = frameIds;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container.
        GridView grid = (GridView) inflater.inflate(R.layout.fragment_frame_grid, container, false);
        grid.setAdapter(new FrameListAdapter(getActivity(), thumbnails, frameIds));
        return grid;
    }
}
