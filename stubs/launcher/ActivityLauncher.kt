/*
 * Stand-in for the activity launcher of the renamed package app.ui.launch.internal: starts an
 * activity by class, with optional extras given as name/value pairs.
 */
package app.ui.launch.internal

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import java.io.Serializable

object ActivityLauncher {

    fun startActivity(
        context: Context,
        activity: Class<*>,
        params: Array<out Pair<String, Any?>> = emptyArray()
    ) {
        val intent = Intent(context, activity)
        for ((name, value) in params) {
            when (value) {
                null -> intent.putExtra(name, null as Serializable?)
                is Int -> intent.putExtra(name, value)
                is Long -> intent.putExtra(name, value)
                is Boolean -> intent.putExtra(name, value)
                is Float -> intent.putExtra(name, value)
                is Double -> intent.putExtra(name, value)
                is Short -> intent.putExtra(name, value)
                is Byte -> intent.putExtra(name, value)
                is Char -> intent.putExtra(name, value)
                is String -> intent.putExtra(name, value)
                is CharSequence -> intent.putExtra(name, value)
                is Bundle -> intent.putExtra(name, value)
                is Parcelable -> intent.putExtra(name, value)
                is Serializable -> intent.putExtra(name, value)
                else -> throw IllegalArgumentException("Extra $name has an unsupported type: ${value.javaClass.name}")
            }
        }
        context.startActivity(intent)
    }
}
