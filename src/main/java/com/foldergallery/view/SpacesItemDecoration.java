/*
 * Gives every item the same inset on all four sides.
 */
package com.foldergallery.view;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

// Leaves the given spacing, in pixels, around each item.
public class SpacesItemDecoration extends RecyclerView.ItemDecoration {
    private final int spacing;

    public SpacesItemDecoration(int spacing) {
        this.spacing = spacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Each neighbour adds its own inset. With spacing 8, two items sit 16 pixels apart and the
        // outer edge gets 8.
        outRect.set(spacing, spacing, spacing, spacing);
    }
}
