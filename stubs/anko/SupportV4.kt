/*
 * Stand-in for Anko's fragment helpers (org.jetbrains.anko.support.v4, not served by Maven
 * Central), on AndroidX fragments: Fragment.startActivity<T>(extras).
 */
package org.jetbrains.anko.support.v4

import android.app.Activity
import androidx.fragment.app.Fragment
import app.ui.launch.internal.ActivityLauncher

/** Starts the activity T from the fragment's activity, with the given extras. */
inline fun <reified T : Activity> Fragment.startActivity(vararg params: Pair<String, Any?>) =
    ActivityLauncher.startActivity(requireActivity(), T::class.java, params)
