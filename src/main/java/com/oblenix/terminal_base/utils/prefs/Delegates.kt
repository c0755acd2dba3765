/*
 * Turns SharedPreferences keys into Kotlin property delegates: reading the property reads the key
 * with its default, and assigning writes it through apply, which saves in the background.
 */
package com.oblenix.terminal_base.utils.prefs

import android.content.SharedPreferences
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

private fun <T> SharedPreferences.delegate(
    get: SharedPreferences.() -> T,
    put: SharedPreferences.Editor.(T) -> SharedPreferences.Editor
) = object : ReadWriteProperty<Any, T> {
    override fun getValue(thisRef: Any, property: KProperty<*>) = get()
    override fun setValue(thisRef: Any, property: KProperty<*>, value: T) = edit().put(value).apply()
}

fun SharedPreferences.string(key: String, default: String = "") =
    delegate({ getString(key, default)!! }, { putString(key, it) })

fun SharedPreferences.int(key: String, default: Int = 0) = delegate({ getInt(key, default) }, { putInt(key, it) })

fun SharedPreferences.boolean(key: String, default: Boolean = false) =
    delegate({ getBoolean(key, default) }, { putBoolean(key, it) })
