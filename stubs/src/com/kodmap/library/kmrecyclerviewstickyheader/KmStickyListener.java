/*
 * Stand-in for com.kodmap.library.kmrecyclerviewstickyheader.KmStickyListener of the kodmap
 * sticky-header RecyclerView library (not served by any registry): what an adapter tells
 * KmHeaderItemDecoration about its header rows.
 */
package com.kodmap.library.kmrecyclerviewstickyheader;

import android.view.View;

public interface KmStickyListener {

    /** Adapter position of the header of the section the given row belongs to. */
    Integer getHeaderPositionForItem(Integer itemPosition);

    /** Layout resource the header at that position is drawn with. */
    Integer getHeaderLayout(Integer headerPosition);

    /** Fills the inflated header view with the data of the header at that position. */
    void bindHeaderData(View header, Integer headerPosition);

    Boolean isHeader(Integer itemPosition);
}
