/*
 * Every request is a JSON POST to the server URL joined with a path, and Gson parses the answer
 * into the requested class. A parse exception, a null parse result or a failed request all end in
 * onError, so callers see one failure path.
 */
package com.oblenix.terminal_base.utils.networkutils

import com.github.kittinunf.fuel.Fuel
import com.github.kittinunf.fuel.core.extensions.jsonBody
import com.google.gson.Gson
import com.oblenix.terminal_base.bean.AttendanceInfoBean
import com.oblenix.terminal_base.bean.OssBeans
import com.oblenix.terminal_base.bean.TerminalConfig
import com.oblenix.terminal_base.bean.UserResponse
import timber.log.Timber

/** JSON requests to the config and data servers; the answers come back through the callbacks. */
object FuelHelper {
    private val gson = Gson()

    private fun <T> post(url: String?, path: String, body: String, type: Class<T>, onSuccess: (T) -> Unit, onError: () -> Unit) {
        Fuel.post("${url?.trimEnd('/')}/$path").jsonBody(body).responseString { _, _, result ->
            result.fold({ json ->
                val answer = try { gson.fromJson(json, type) } catch (e: Exception) { null }
                // Gson returns null for an empty body, so an empty answer also goes to onError.
                if (answer != null) onSuccess(answer) else onError()
            }, { error ->
                Timber.e(error, "request to $path failed")
                onError()
            })
        }
    }

    fun getConfig(url: String, serial: String, onSuccess: (TerminalConfig) -> Unit) =
        post(url, "terminal/config", gson.toJson(mapOf("serial" to serial)), TerminalConfig::class.java, onSuccess) {}

    fun getAllUser(url: String?, json: String, onSuccess: (UserResponse) -> Unit, onError: () -> Unit) =
        post(url, "people", json, UserResponse::class.java, onSuccess, onError)

    fun uploadAttendance(url: String?, records: List<AttendanceInfoBean>, onSuccess: () -> Unit) =
        post(url, "attendance", gson.toJson(records), Map::class.java, { onSuccess() }) {}

    fun getOssConfig(url: String?, onSuccess: (OssBeans) -> Unit, onError: () -> Unit) =
        post(url, "oss/config", "{}", OssBeans::class.java, onSuccess, onError)
}
