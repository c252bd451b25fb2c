package com.utils.swipelayout

/**
 * Keeps the open/closed and locked state of SwipeRevealLayout rows by item id, so a recycled row
 * shows the state of the item it is bound to.
 */
class ViewBinderHelper {
    private val openIds = HashSet<String>()
    private val lockedIds = HashSet<String>()
    private val layouts = HashMap<String, SwipeRevealLayout>()
    private var openOnlyOne = false

    /**
     * Binds layout to the item id and restores that item's state without animation.
     */
    fun bind(layout: SwipeRevealLayout, id: String) {
        layouts.entries.removeAll { it.value === layout }
        layouts[id] = layout
        layout.stateListener = { view, open ->
            if (open) {
                if (openOnlyOne) {
                    openIds.clear()
                    layouts.forEach { (otherId, other) -> if (otherId != id && other !== view) other.close(true) }
                }
                openIds.add(id)
            } else {
                openIds.remove(id)
            }
        }
        if (openIds.contains(id)) layout.open(false) else layout.close(false)
        layout.isDragLocked = lockedIds.contains(id)
    }

    /**
     * When true, opening one row closes every other open row.
     */
    fun setOpenOnlyOne(openOnlyOne: Boolean) {
        this.openOnlyOne = openOnlyOne
    }

    fun lockSwipe(vararg id: String) {
        id.forEach {
            lockedIds.add(it)
            layouts[it]?.isDragLocked = true
        }
    }

    fun unlockSwipe(vararg id: String) {
        id.forEach {
            lockedIds.remove(it)
            layouts[it]?.isDragLocked = false
        }
    }
}
