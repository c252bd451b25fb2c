/*
 * Stand-in for com.kodmap.library.kmrecyclerviewstickyheader.KmHeaderItemDecoration of the kodmap
 * sticky-header RecyclerView library (not served by any registry). Draws the header of the section
 * shown at the top of the list over the list, pushed up by the next section's header as it arrives.
 */
package com.kodmap.library.kmrecyclerviewstickyheader;

import android.graphics.Canvas;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

public class KmHeaderItemDecoration extends RecyclerView.ItemDecoration {

    private final KmStickyListener listener;
    private View header;
    private int headerLayout;

    public KmHeaderItemDecoration(KmStickyListener listener) {
        this.listener = listener;
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDrawOver(c, parent, state);
        View top = parent.getChildAt(0);
        if (top == null) {
            return;
        }
        int topPosition = parent.getChildAdapterPosition(top);
        if (topPosition == RecyclerView.NO_POSITION) {
            return;
        }
        Integer headerPosition = listener.getHeaderPositionForItem(topPosition);
        View currentHeader = headerView(parent, headerPosition);
        listener.bindHeaderData(currentHeader, headerPosition);
        layOut(parent, currentHeader);

        // The row under the header's bottom edge; when it starts the next section, the current
        // header is pushed up by it.
        View inContact = childAt(parent, currentHeader.getBottom());
        float offset = 0f;
        if (inContact != null && inContact != top) {
            int position = parent.getChildAdapterPosition(inContact);
            if (position != RecyclerView.NO_POSITION && Boolean.TRUE.equals(listener.isHeader(position))) {
                offset = inContact.getTop() - currentHeader.getHeight();
            }
        }
        c.save();
        c.translate(parent.getPaddingLeft(), offset);
        currentHeader.draw(c);
        c.restore();
    }

    private View headerView(RecyclerView parent, Integer headerPosition) {
        int layout = listener.getHeaderLayout(headerPosition);
        if (header == null || headerLayout != layout) {
            header = LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
            headerLayout = layout;
        }
        return header;
    }

    private void layOut(RecyclerView parent, View view) {
        int widthSpec = View.MeasureSpec.makeMeasureSpec(parent.getWidth(), View.MeasureSpec.EXACTLY);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(parent.getHeight(), View.MeasureSpec.UNSPECIFIED);
        ViewGroup.LayoutParams params = view.getLayoutParams();
        int childWidth = ViewGroup.getChildMeasureSpec(widthSpec,
                parent.getPaddingLeft() + parent.getPaddingRight(), params.width);
        int childHeight = ViewGroup.getChildMeasureSpec(heightSpec,
                parent.getPaddingTop() + parent.getPaddingBottom(), params.height);
        view.measure(childWidth, childHeight);
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
    }

    private View childAt(RecyclerView parent, int y) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (child.getBottom() > y && child.getTop() <= y) {
                return child;
            }
        }
        return null;
    }
}
