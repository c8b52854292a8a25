/*
 * Gives lazy, shared access to the private SharedPreferences file "scenery_shot_temp", opened
 * through PrefsProvider on the first getPrefs call. The default lazy is synchronized, so
 * concurrent first calls get the same instance.
 */
package app.common

import android.content.Context
import android.content.SharedPreferences

object SceneryShotPrefs {
    private val prefsLazy by lazy(PrefsProvider)
    fun getPrefs() = prefsLazy

    private object PrefsProvider : Function0<SharedPreferences> {
        override fun invoke() = AppContextHolder.appContext.getSharedPreferences("scenery_shot_temp", Context.MODE_PRIVATE)
    }
}
