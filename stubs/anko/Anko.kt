/*
 * Stand-in for Anko's common helpers (org.jetbrains.anko, not served by Maven Central):
 * Context.startActivity<T>(extras) and the write-only View.backgroundResource.
 */
package org.jetbrains.anko

import android.app.Activity
import android.content.Context
import android.view.View
import app.ui.launch.internal.ActivityLauncher

/** Starts the activity T from this context, with the given extras. */
inline fun <reified T : Activity> Context.startActivity(vararg params: Pair<String, Any?>) =
    ActivityLauncher.startActivity(this, T::class.java, params)

/** Sets the view's background to a drawable resource; it has no getter. */
var View.backgroundResource: Int
    @Deprecated("backgroundResource has no getter", level = DeprecationLevel.ERROR)
    get() = throw UnsupportedOperationException("backgroundResource has no getter")
    set(value) = setBackgroundResource(value)
