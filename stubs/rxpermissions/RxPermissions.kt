/*
 * Stand-in for RxPermissions 0.10 (com.tbruyelle.rxpermissions2, not served by Maven Central),
 * over RxJava 2. It asks Android for the permissions that are not granted yet, through a headless
 * fragment of the activity, and reports each result: request() one Boolean (all granted),
 * requestEach() one Permission per name, in the order asked.
 */
package com.tbruyelle.rxpermissions2

import android.content.pm.PackageManager
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import io.reactivex.Observable
import io.reactivex.subjects.AsyncSubject

class RxPermissions private constructor(private val fragmentManager: () -> FragmentManager) {

    constructor(activity: FragmentActivity) : this({ activity.supportFragmentManager })

    constructor(fragment: Fragment) : this({ fragment.childFragmentManager })

    /** Emits true once when every permission is granted, false when any is denied. */
    fun request(vararg permissions: String): Observable<Boolean> =
        requestEach(*permissions).toList().map { list -> list.all { it.granted } }.toObservable()

    /** Emits one Permission for each name, then completes. */
    fun requestEach(vararg permissions: String): Observable<Permission> = Observable.defer {
        val fragment = permissionsFragment()
        val missing = ArrayList<String>()
        val results = permissions.map { name ->
            if (fragment.isGranted(name)) {
                Observable.just(Permission(name, true))
            } else {
                missing.add(name)
                AsyncSubject.create<Permission>().also { fragment.pending[name] = it }
            }
        }
        if (missing.isNotEmpty()) {
            fragment.requestPermissions(missing.toTypedArray(), RxPermissionsFragment.REQUEST_CODE)
        }
        Observable.concat(results)
    }

    fun isGranted(permission: String): Boolean = permissionsFragment().isGranted(permission)

    private fun permissionsFragment(): RxPermissionsFragment {
        val manager = fragmentManager()
        val found = manager.findFragmentByTag(TAG) as RxPermissionsFragment?
        if (found != null) return found
        val fragment = RxPermissionsFragment()
        manager.beginTransaction().add(fragment, TAG).commitNow()
        return fragment
    }

    companion object {
        private const val TAG = "RxPermissions"
    }
}

/** The headless fragment that asks for the permissions and receives Android's answer. */
class RxPermissionsFragment : Fragment() {
    internal val pending = HashMap<String, AsyncSubject<Permission>>()

    internal fun isGranted(permission: String): Boolean =
        ContextCompat.checkSelfPermission(requireContext(), permission) == PackageManager.PERMISSION_GRANTED

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode != REQUEST_CODE) return
        for (i in permissions.indices) {
            val subject = pending.remove(permissions[i]) ?: continue
            val granted = i < grantResults.size && grantResults[i] == PackageManager.PERMISSION_GRANTED
            subject.onNext(
                Permission(permissions[i], granted, !granted && shouldShowRequestPermissionRationale(permissions[i]))
            )
            subject.onComplete()
        }
    }

    companion object {
        internal const val REQUEST_CODE = 42
    }
}
