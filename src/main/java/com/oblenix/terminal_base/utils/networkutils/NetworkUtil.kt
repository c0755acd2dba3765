/*
 * Two network checks: whether Android reports an active connection, and whether a TCP connection
 * to the configured data server opens within three seconds.
 */
package com.oblenix.terminal_base.utils.networkutils

import android.content.Context
import android.net.ConnectivityManager
import com.oblenix.terminal_base.application.BaseApplication
import com.oblenix.terminal_base.utils.prefs.PrefsHelper
import java.net.InetSocketAddress
import java.net.Socket
import java.net.URL

object NetworkUtil {
    @Suppress("DEPRECATION")
    fun isNetworkAvailable(): Boolean {
        val cm = BaseApplication.context!!.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        return cm.activeNetworkInfo?.isConnected == true
    }

    /** Whether the data server of this terminal's config takes a connection. */
    fun pingNetWork(): Boolean = try {
        val url = URL(PrefsHelper.config.data_server_url)
        Socket().use { it.connect(InetSocketAddress(url.host, if (url.port > 0) url.port else url.defaultPort), 3000) }
        true
    } catch (e: Exception) {
        false
    }
}
