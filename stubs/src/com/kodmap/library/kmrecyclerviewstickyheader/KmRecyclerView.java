/*
 * Stand-in for com.kodmap.library.kmrecyclerviewstickyheader.KmRecyclerView of the kodmap
 * sticky-header RecyclerView library (not served by any registry). A RecyclerView that, when given
 * an adapter that is a KmStickyListener, keeps one KmHeaderItemDecoration for it, so the current
 * section's header stays drawn at the top.
 */
package com.kodmap.library.kmrecyclerviewstickyheader;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

public class KmRecyclerView extends RecyclerView {

    private KmHeaderItemDecoration headerDecoration;

    public KmRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setAdapter(Adapter adapter) {
        super.setAdapter(adapter);
        if (headerDecoration != null) {
            removeItemDecoration(headerDecoration);
            headerDecoration = null;
        }
        if (adapter instanceof KmStickyListener) {
            headerDecoration = new KmHeaderItemDecoration((KmStickyListener) adapter);
            addItemDecoration(headerDecoration);
        }
    }
}
