/*
 * Persists terminal settings in one private SharedPreferences file and exposes each as a property
 * of a process-wide singleton. Simple values use string, int and boolean delegates from prefs.
 * Structured values use inline delegates that turn the object into JSON with Gson on write and
 * parse the stored string again on every read. Writes go through apply(), so the in-memory value
 * changes at once while the disk write happens in the background.
 */
package com.oblenix.terminal_base.utils.prefs

import android.content.Context
import android.content.SharedPreferences

import com.oblenix.terminal_base.application.BaseApplication
import com.oblenix.terminal_base.bean.OssBeans
import com.oblenix.terminal_base.bean.TaskBean
import com.oblenix.terminal_base.bean.TerminalConfig
import com.google.gson.Gson

import java.util.LinkedList

import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

object PrefsHelper {
    /**
     * This is resolved when the object is first touched. The !! throws if BaseApplication.context
     * is still null at that point, so no property may be read before the application context is
     * set.
     */
    val prefs: SharedPreferences =
        BaseApplication.context!!.getSharedPreferences("PrefsDefault", Context.MODE_PRIVATE)

    // Stored as JSON; a blank stored value yields the default instance
    var config: TerminalConfig by object : ReadWriteProperty<Any, TerminalConfig> {
        private val gson = Gson()
        // This same instance is returned on every blank read. Changes made to it without calling
        // the setter show up in later blank reads but are never stored.
        private val defaultValue = TerminalConfig()

        override fun getValue(thisRef: Any, property: KProperty<*>): TerminalConfig {
            val string = prefs.getString("config", "")!!
            return if (string.isBlank()) defaultValue else gson.fromJson(string, TerminalConfig::class.java)
        }

        override fun setValue(thisRef: Any, property: KProperty<*>, value: TerminalConfig) {
            prefs.edit().putString("config", gson.toJson(value)).apply()
        }
    }
    var verName by prefs.string("verName")
    var mac by prefs.string("mac")
    var ossBean: OssBeans by object : ReadWriteProperty<Any, OssBeans> {
        private val gson = Gson()
        private val defaultValue = OssBeans()

        override fun getValue(thisRef: Any, property: KProperty<*>): OssBeans {
            val string = prefs.getString("ossBean", "")!!
            return if (string.isBlank()) defaultValue else gson.fromJson(string, OssBeans::class.java)
        }

        override fun setValue(thisRef: Any, property: KProperty<*>, value: OssBeans) {
            prefs.edit().putString("ossBean", gson.toJson(value)).apply()
        }
    }
    var picList: LinkedList<String> by object : ReadWriteProperty<Any, LinkedList<String>> {
        private val gson = Gson()
        private val defaultValue = LinkedList<String>()

        @Suppress("UNCHECKED_CAST")
        override fun getValue(thisRef: Any, property: KProperty<*>): LinkedList<String> {
            val string = prefs.getString("picList", "")!!
            // Gson gets only the raw LinkedList class, so element types are not checked, and the
            // cast to LinkedList<String> is unchecked.
            return if (string.isBlank()) defaultValue
            else gson.fromJson(string, LinkedList::class.java) as LinkedList<String>
        }

        override fun setValue(thisRef: Any, property: KProperty<*>, value: LinkedList<String>) {
            prefs.edit().putString("picList", gson.toJson(value)).apply()
        }
    }
    /**
     * The key differs from the property name; when it is absent the value defaults to 19200.
     */
    var baudRate by prefs.int("ptlll", 19200)
    var registOk by prefs.boolean("registOk", true)
    var updateBean: TaskBean by object : ReadWriteProperty<Any, TaskBean> {
        private val gson = Gson()
        private val defaultValue = TaskBean()

        override fun getValue(thisRef: Any, property: KProperty<*>): TaskBean {
            // The key differs from the property name, so changing it would orphan tasks already
            // stored.
            val string = prefs.getString("updataTask", "")!!
            return if (string.isBlank()) defaultValue else gson.fromJson(string, TaskBean::class.java)
        }

        override fun setValue(thisRef: Any, property: KProperty<*>, value: TaskBean) {
            prefs.edit().putString("updataTask", gson.toJson(value)).apply()
        }
    }
}
