/*
 * Maps Kotlin properties onto SharedPreferences entries: a subclass picks the file, and each spX
 * call returns a delegate whose getter reads one key and whose setter writes it through the shared
 * pref helper. Nothing is held in memory: every get reads the preferences again and every set
 * opens a new editor. String sets come back wrapped, so changing the set writes the whole set
 * back.
 */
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

    /**
     * This is looked up on every access through the application context, so getSpName must return
     * the same name each time for a property to keep its value.
     */
    val prefs: SharedPreferences
        get() = AppContextHolder.appContext.getSharedPreferences(getSpName(), Context.MODE_PRIVATE)

    /**
     * read and write are the typed getter and putter. The key falls back to the delegated
     * property's name on every call, so renaming a property that has no explicit key moves its
     * value to a new entry.
     */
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

    /**
     * A null from getString falls back to default, which keeps the property type non-null.
     */
    fun spString(default: String = "", key: String? = null, commit: Boolean = false) =
        pref(key, commit, { getString(it, default) ?: default }, { k, v -> putString(k, v) })

    fun spNullableString(default: String? = null, key: String? = null, commit: Boolean = false) =
        pref(key, commit, { getString(it, default) }, { k, v -> putString(k, v) })

    /** The set writes itself back to the preferences when it is changed. */
    fun spStringSet(key: String? = null, commit: Boolean = false) =
        pref<MutableSet<String>>(key, commit, { k ->
            val set = getStringSet(k, null)?.toMutableSet() ?: mutableSetOf()
            // The set from getStringSet is copied above because it must not be modified. A fresh
            // HashSet copy is stored on each change, so the preferences never hold the live set.
            StoredSet(set) { edit().putStringSet(k, HashSet(it)).apply { if (commit) commit() else apply() } }
        }, { k, v -> putStringSet(k, v) })

    /**
     * Only these five mutators store. Removing through the iterator, or calling retainAll, changes
     * the set without writing it, and every store writes the whole set.
     */
    private class StoredSet(val set: MutableSet<String>, val store: (Set<String>) -> Unit) : MutableSet<String> by set {
        override fun add(element: String) = set.add(element).also { store(set) }
        override fun addAll(elements: Collection<String>) = set.addAll(elements).also { store(set) }
        override fun remove(element: String) = set.remove(element).also { store(set) }
        override fun removeAll(elements: Collection<String>) = set.removeAll(elements).also { store(set) }
        override fun clear() = set.clear().also { store(set) }
    }
}
