/*
 * A Runnable singleton whose run method does nothing.
 */
package com.sybelio.views.fragment

internal object ClickCategoryRunnable : Runnable {
    override fun run() {
    }
}
