package com.dormelia.salad.core.sp

import android.content.Context
import android.content.SharedPreferences
import app.common.AppContextHolder
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * Base of the preference objects: each subclass names its preferences file in getSpName and
 * declares its values as delegated properties. A null key means the property's own name. With
 * commit the write is synchronous, otherwise it is applied in the background.
 */
abstract class SpCache {

    abstract fun getSpName(): String

    val prefs: SharedPreferences
        get() = AppContextHolder.appContext.getSharedPreferences(getSpName(), Context.MODE_PRIVATE)

    private inline fun <T> pref(
        key: String?,
        commit: Boolean,
        crossinline read: SharedPreferences.(String) -> T,
        crossinline write: SharedPreferences.Editor.(String, T) -> SharedPreferences.Editor
    ): ReadWriteProperty<Any, T> = object : ReadWriteProperty<Any, T> {
        override fun getValue(thisRef: Any, property: KProperty<*>): T =
            prefs.read(key ?: property.name)

        override fun setValue(thisRef: Any, property: KProperty<*>, value: T) {
            val editor = prefs.edit().write(key ?: property.name, value)
            if (commit) editor.commit() else editor.apply()
        }
    }

    fun spBoolean(default: Boolean = false, key: String? = null, commit: Boolean = false) =
        pref(key, commit, { getBoolean(it, default) }, { k, v -> putBoolean(k, v) })

    fun spInt(default: Int = 0, key: String? = null, commit: Boolean = false) =
        pref(key, commit, { getInt(it, default) }, { k, v -> putInt(k, v) })

    fun spLong(default: Long = 0L, key: String? = null, commit: Boolean = false) =
        pref(key, commit, { getLong(it, default) }, { k, v -> putLong(k, v) })

    fun spString(default: String = "", key: String? = null, commit: Boolean = false) =
        pref(key, commit, { getString(it, default) ?: default }, { k, v -> putString(k, v) })

    fun spNullableString(default: String? = null, key: String? = null, commit: Boolean = false) =
        pref(key, commit, { getString(it, default) }, { k, v -> putString(k, v) })

    fun spStringSet(key: String? = null, commit: Boolean = false) =
        pref<MutableSet<String>>(key, commit, { getStringSet(it, null)?.toMutableSet() ?: mutableSetOf() },
            { k, v -> putStringSet(k, v) })
}
