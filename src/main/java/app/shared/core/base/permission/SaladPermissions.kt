/*
 * Asks for runtime permissions at any point in an activity's life by registering a one-off
 * launcher for each request. The result comes back through a callback as an overall flag plus the
 * refused permissions. Request keys come from a counter shared by all instances, so every request
 * gets its own registry entry.
 */
package app.shared.core.base.permission

import android.Manifest
import android.content.Context
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.FragmentActivity
import androidx.core.content.ContextCompat
import android.content.pm.PackageManager

/**
 * Runtime permission requests for an activity: `from(activity).request(permissions) { granted, denied -> }`.
 */
class SaladPermissions private constructor(private val activity: FragmentActivity) {

    companion object {
        @JvmStatic
        fun hasStoragePermission(context: Context): Boolean =
            arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE).all {
                // Both read and write must be granted; if either is missing the check gives false.
                ContextCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED
            }

        @JvmStatic
        fun from(activity: FragmentActivity) = SaladPermissions(activity)

        private var requestCount = 0
    }

    /**
     * [callback] gets true when every permission was granted, and the permissions refused.
     */
    fun request(permissions: Array<String>, callback: (Boolean, Array<String>) -> Unit) {
        val key = "salad_permissions_${requestCount++}"
        // Declared before registration because the result callback refers to it to unregister
        // itself.
        var launcher: androidx.activity.result.ActivityResultLauncher<Array<String>>? = null
        // Registered without a lifecycle owner, so it can be launched at any time, but it stays in
        // the registry until it is unregistered.
        launcher = activity.activityResultRegistry.register(
            key, ActivityResultContracts.RequestMultiplePermissions()
        ) { result ->
            launcher?.unregister()
            // A permission absent from the result map counts as refused, so an empty result
            // refuses every requested permission.
            val denied = permissions.filter { result[it] != true }.toTypedArray()
            callback(denied.isEmpty(), denied)
        }
        launcher.launch(permissions)
    }
}
