/*
 * Draws a thin divider under each row of a vertical RecyclerView except the last. getItemOffsets
 * reserves a gap of height pixels below each qualifying row, and onDraw paints a rectangle of the
 * same height into that gap across the list's inner width. Both methods skip the same rows.
 */
package com.sybelio.utility

import android.content.Context
import android.content.res.Resources
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * A 1 dp grey line under every row of a vertical list except the last.
 */
open class RecyclerViewDivider(context: Context?) : RecyclerView.ItemDecoration() {

    /**
     * Converts 1 dp to pixels and truncates the result, with a floor of 1. At density 0.75 the
     * value truncates to 0 and becomes 1; at density 3 it is 3. With no context, the system
     * resources' density is used.
     */
    private val height: Int =
        maxOf(1, (1 * (context?.resources ?: Resources.getSystem()).displayMetrics.density).toInt())

    private val paint = Paint().apply { color = Color.parseColor("#DDDDDD") }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        // A row with NO_POSITION and the last adapter item get no gap. With 5 items, only
        // positions 0 to 3 get one.
        if (position != RecyclerView.NO_POSITION && position < state.itemCount - 1) {
            outRect.set(0, 0, 0, height)
        } else {
            outRect.set(0, 0, 0, 0)
        }
    }

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        val left = parent.paddingLeft
        val right = parent.width - parent.paddingRight
        for (i in 0 until parent.childCount) {
            val child = parent.getChildAt(i)
            val position = parent.getChildAdapterPosition(child)
            if (position == RecyclerView.NO_POSITION || position >= state.itemCount - 1) continue
            // The line starts below the child's bottom margin, so it fills the gap reserved above.
            val top = child.bottom + (child.layoutParams as RecyclerView.LayoutParams).bottomMargin
            c.drawRect(left.toFloat(), top.toFloat(), right.toFloat(), (top + height).toFloat(), paint)
        }
    }
}
