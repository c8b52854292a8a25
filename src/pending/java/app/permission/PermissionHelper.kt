/*
 * Checks runtime permissions and lazily holds a PermissionFragment, together with an onResult
 * callback slot, for a screen's FragmentManager. The static checks choose the check API by device
 * SDK level and the app's target SDK, and treat any result other than PERMISSION_GRANTED as
 * denied.
 */
package app.permission

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.content.ContextCompat
import androidx.core.content.PermissionChecker
import androidx.fragment.app.FragmentManager
import com.dormelia.salad.core.permission.PermissionFragment

/**
 * 权限帮助，主要是可以注册权限回调，
 * 以及一个fragment
 */
class PermissionHelper(private val fragmentManager: FragmentManager) {

    /**
     * Created on the first read of permissionFragment, then reused for the rest of this helper's
     * life.
     */
    private val fragment = lazy { PermissionFragment() }

    val permissionFragment: PermissionFragment
        get() = fragment.value


    /**
     * Takes a Boolean and the permission names, and stays null until a caller assigns it.
     */
    var onResult: ((Boolean, Array<out String>) -> Unit)? = null

    companion object {

        /**
         * True only if both read and write storage are granted, and if read is denied, write is
         * never checked.
         */
        fun hasStoragePermissions(context: Context) = (hasPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE)
                && hasPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE))

        @SuppressLint("WrongConstant")
        fun hasPermission(context: Context, permission: String): Boolean {
            // For example, a device on API 23 takes the else branch, because the test is strictly
            // greater than M.
            return if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                // Apps targeting 23 or lower on newer devices use PermissionChecker, which can
                // also return an app-op denial, and that differs from PERMISSION_GRANTED, so it
                // counts as denied.
                if (context.applicationInfo.targetSdkVersion > 23) {
                    ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED
                } else {
                    PermissionChecker.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED
                }
            } else {
                ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED
            }
        }
    }
}
