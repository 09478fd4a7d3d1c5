/*
 * Stand-in for SwipeRevealLayout's ViewBinderHelper (com.chauthai.swipereveallayout, not served
 * by Maven Central). It remembers, per row id, whether the row's SwipeRevealLayout is open, so a
 * recycled layout shows the state of the row it is bound to; with setOpenOnlyOne(true), opening a
 * row closes the others.
 */
package com.chauthai.swipereveallayout

class ViewBinderHelper {
    private val openIds = HashSet<String>()
    private val layouts = HashMap<String, SwipeRevealLayout>()
    private var openOnlyOne = false

    fun setOpenOnlyOne(openOnlyOne: Boolean) {
        this.openOnlyOne = openOnlyOne
    }

    /** Binds a (possibly recycled) layout to the row id and gives it that row's state. */
    fun bind(layout: SwipeRevealLayout, id: String) {
        layouts.values.remove(layout)
        layouts[id] = layout
        layout.stateListener = { open ->
            if (open) {
                if (openOnlyOne) {
                    openIds.filter { it != id }.forEach { other -> closeLayout(other) }
                }
                openIds.add(id)
            } else {
                openIds.remove(id)
            }
        }
        if (openIds.contains(id)) layout.open(false) else layout.close(false)
    }

    /** Closes the row's layout with animation. */
    fun closeLayout(id: String) {
        openIds.remove(id)
        layouts[id]?.close(true)
    }
}
