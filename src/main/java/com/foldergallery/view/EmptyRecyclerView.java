/*
 * Swaps visibility between the list and a separate empty view, based on the adapter's item count.
 * The check runs when an adapter or an empty view is set, and again on a full data change, so
 * either setter may be called first.
 */
package com.foldergallery.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

// A RecyclerView that shows its empty view instead of itself while its adapter has no items.
public class EmptyRecyclerView extends RecyclerView {
    private View emptyView;

    /**
     * Only onChanged is overridden. notifyDataSetChanged updates the views, but item-range
     * notifications such as notifyItemRemoved do not.
     */
    private final AdapterDataObserver observer = new AdapterDataObserver() {
        @Override
        public void onChanged() {
            checkIfEmpty();
        }
    };

    public EmptyRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // Nothing changes until an adapter is set.
    private void checkIfEmpty() {
        if (emptyView != null && getAdapter() != null) {
            boolean empty = getAdapter().getItemCount() == 0;
            emptyView.setVisibility(empty ? VISIBLE : GONE);
            setVisibility(empty ? GONE : VISIBLE);
        }
    }

    @Override
    public void setAdapter(Adapter adapter) {
        Adapter oldAdapter = getAdapter();
        if (oldAdapter != null) {
            // Detaching the observer keeps a replaced adapter from toggling the views later.
            oldAdapter.unregisterAdapterDataObserver(observer);
        }
        super.setAdapter(adapter);
        if (adapter != null) {
            adapter.registerAdapterDataObserver(observer);
        }
        checkIfEmpty();
    }

    public void setEmptyView(View emptyView) {
        this.emptyView = emptyView;
        checkIfEmpty();
    }
}
