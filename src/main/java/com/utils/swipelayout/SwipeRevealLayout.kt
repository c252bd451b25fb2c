/*
 * A ViewDragHelper moves only the main view, between left 0 (closed) and minus the secondary
 * view's width (open); the secondary view never moves. open and close set isOpened, then slide or
 * jump the main view. notifySettled reports each change of settled state once to both the
 * SwipeListener and stateListener. onLayout places the main view from isOpened, so a row opened
 * before its first layout still appears open.
 */
package com.utils.swipelayout

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.core.view.ViewCompat
import androidx.customview.widget.ViewDragHelper

/**
 * A row with two children: the first is the secondary view lying at the right edge behind, the
 * second is the main view in front. Dragging the main view to the left reveals the secondary
 * view; on release the row settles open or closed, whichever is nearer.
 */
class SwipeRevealLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : ViewGroup(context, attrs) {

    interface SwipeListener {
        fun onClosed(view: SwipeRevealLayout)
        fun onOpened(view: SwipeRevealLayout)
        fun onSlide(view: SwipeRevealLayout, slideOffset: Float)
    }

    private var swipeListener: SwipeListener? = null

    /**
     * Told by ViewBinderHelper when the row settles open (true) or closed (false).
     */
    internal var stateListener: ((SwipeRevealLayout, Boolean) -> Unit)? = null

    /**
     * A locked row does not follow the finger.
     */
    internal var isDragLocked = false

    /**
     * Whether the row is (or is settling) open.
     */
    internal var isOpened = false
        private set

    /**
     * The state last reported by notifySettled; comparing against it keeps listeners from hearing
     * the same state twice.
     */
    private var isSettledOpen = false

    /**
     * Child order matters: index 1 is the main view and index 0 the secondary one. With a single
     * child there is no main view and nothing drags.
     */
    private val mainView: View? get() = if (childCount > 1) getChildAt(1) else null
    private val secondaryView: View? get() = if (childCount > 0) getChildAt(0) else null

    /**
     * Lazy because dragCallback is declared below; the first read comes after both properties are
     * initialised.
     */
    private val dragHelper: ViewDragHelper by lazy { ViewDragHelper.create(this, 1.0f, dragCallback) }

    private val dragCallback = object : ViewDragHelper.Callback() {
        override fun tryCaptureView(child: View, pointerId: Int): Boolean {
            // Only the main view can be grabbed, and not while the row is locked.
            return !isDragLocked && child === mainView
        }

        override fun clampViewPositionHorizontal(child: View, left: Int, dx: Int): Int {
            // With a 200 px secondary view, a drag to -260 stops at -200 and a drag to 30 stops at
            // 0.
            return left.coerceIn(-revealWidth(), 0)
        }

        override fun getViewHorizontalDragRange(child: View): Int = revealWidth()

        override fun onViewPositionChanged(changedView: View, left: Int, top: Int, dx: Int, dy: Int) {
            val range = revealWidth()
            // The offset runs from 0 when closed to 1 when open: left -50 of 200 gives 0.25. A
            // zero width gives 0 instead of dividing by zero.
            swipeListener?.onSlide(this@SwipeRevealLayout, if (range == 0) 0f else -left.toFloat() / range)
            ViewCompat.postInvalidateOnAnimation(this@SwipeRevealLayout)
        }

        override fun onViewReleased(releasedChild: View, xvel: Float, yvel: Float) {
            // A fling faster than minVelocity decides by direction: left opens, right closes.
            // Otherwise the row opens when more than half is revealed; with a width of 200, left
            // -101 opens and -100 closes.
            val open = when {
                xvel < -dragHelper.minVelocity -> true
                xvel > dragHelper.minVelocity -> false
                else -> -releasedChild.left > revealWidth() / 2
            }
            if (open) open(true) else close(true)
        }

        override fun onViewDragStateChanged(state: Int) {
            // The state is reported only once a drag or settle animation has fully stopped.
            if (state == ViewDragHelper.STATE_IDLE) notifySettled()
        }
    }

    fun setSwipeListener(listener: SwipeListener?) {
        swipeListener = listener
    }

    internal fun open(animated: Boolean) {
        isOpened = true
        moveTo(-revealWidth(), animated)
    }

    internal fun close(animated: Boolean) {
        isOpened = false
        moveTo(0, animated)
    }

    private fun moveTo(left: Int, animated: Boolean) {
        val main = mainView ?: return
        // isLaidOut is false before the first layout, so the move is then applied at once instead
        // of animated.
        if (animated && isLaidOut) {
            // smoothSlideViewTo returns false when the view is already at the target, so no
            // settling will follow and the state is reported now.
            if (dragHelper.smoothSlideViewTo(main, left, main.top)) {
                ViewCompat.postInvalidateOnAnimation(this)
            } else {
                notifySettled()
            }
        } else {
            dragHelper.abort()
            // A zero width means the child has not been laid out yet; onLayout then places it from
            // isOpened.
            if (main.width > 0) main.offsetLeftAndRight(left - main.left)
            notifySettled()
        }
    }

    private fun notifySettled() {
        val main = mainView ?: return
        // Before the first layout the position is not known yet; onLayout places it by isOpened.
        val open = if (main.width == 0) isOpened else main.left != 0
        if (open == isSettledOpen) return
        isSettledOpen = open
        if (open) swipeListener?.onOpened(this) else swipeListener?.onClosed(this)
        stateListener?.invoke(this, open)
    }

    private fun revealWidth(): Int = secondaryView?.width ?: 0

    override fun computeScroll() {
        // Advances the settle animation one frame and asks for another frame until ViewDragHelper
        // finishes.
        if (dragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this)
        }
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        if (isDragLocked) return super.onInterceptTouchEvent(ev)
        val intercept = dragHelper.shouldInterceptTouchEvent(ev)
        // Once this row takes the gesture, a scrolling parent such as a list must not steal the
        // rest of it.
        if (intercept) parent?.requestDisallowInterceptTouchEvent(true)
        return intercept
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (isDragLocked) return super.onTouchEvent(event)
        dragHelper.processTouchEvent(event)
        if (dragHelper.viewDragState == ViewDragHelper.STATE_DRAGGING) {
            parent?.requestDisallowInterceptTouchEvent(true)
        }
        // Returns true so the later events of the gesture keep arriving here.
        return true
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        var width = 0
        var height = 0
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            measureChild(child, widthMeasureSpec, heightMeasureSpec)
            // The row wraps the widest and tallest child plus padding; both children are then
            // measured again with exact sizes.
            width = maxOf(width, child.measuredWidth)
            height = maxOf(height, child.measuredHeight)
        }
        setMeasuredDimension(
            resolveSize(width + paddingLeft + paddingRight, widthMeasureSpec),
            resolveSize(height + paddingTop + paddingBottom, heightMeasureSpec)
        )
        // Both children take the row's height, so the revealed buttons fill it.
        val childHeight = MeasureSpec.makeMeasureSpec(measuredHeight - paddingTop - paddingBottom, MeasureSpec.EXACTLY)
        secondaryView?.let {
            // The secondary view keeps its own measured width; only its height is forced.
            it.measure(MeasureSpec.makeMeasureSpec(it.measuredWidth, MeasureSpec.EXACTLY), childHeight)
        }
        // The main view fills the row's inner width, so it hides the secondary view when closed.
        mainView?.measure(
            MeasureSpec.makeMeasureSpec(measuredWidth - paddingLeft - paddingRight, MeasureSpec.EXACTLY),
            childHeight
        )
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        val right = r - l - paddingRight
        secondaryView?.let {
            // The secondary view sits flush against the inner right edge.
            it.layout(right - it.measuredWidth, paddingTop, right, paddingTop + it.measuredHeight)
        }
        mainView?.let {
            // The open offset is applied again on every layout, because layout resets any offset
            // made by dragging.
            val offset = if (isOpened) -revealWidth() else 0
            it.layout(paddingLeft + offset, paddingTop, paddingLeft + offset + it.measuredWidth, paddingTop + it.measuredHeight)
        }
    }
}
