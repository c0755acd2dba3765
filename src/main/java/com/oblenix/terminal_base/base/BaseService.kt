/*
 * Base of the background service: it holds the flag of the photo upload chain, fetches the OSS
 * config and stores it in PrefsHelper.ossBean before passing it on, and builds the JSON body of
 * the people request. startUpOssImages raises the flag before it starts the chain, so a caller
 * that checks the flag first, as ServiceTask does, does not start a second chain while one runs.
 */
package com.oblenix.terminal_base.base

import android.app.Service
import android.content.Intent
import com.google.gson.Gson
import com.oblenix.terminal_base.bean.OssBeans
import com.oblenix.terminal_base.utils.apputils.AppUtils
import com.oblenix.terminal_base.utils.networkutils.FuelHelper
import com.oblenix.terminal_base.utils.prefs.PrefsHelper

open class BaseService : Service() {
    /** True while the photo upload chain runs. */
    @Volatile
    var isUpLoadOssImage = false

    /**
     * Binding yields no binder, so the service works only through start commands.
     */
    override fun onBind(intent: Intent?) = null

    fun startUpOssImages() {
        isUpLoadOssImage = true
        uploadPendingOssImages()
    }

    /** Asks the data server for the OSS config and keeps it in PrefsHelper.ossBean. */
    fun getOssBean(onSuccess: (OssBeans) -> Unit, onError: () -> Unit) {
        FuelHelper.getOssConfig(PrefsHelper.config.data_server_url, {
            PrefsHelper.ossBean = it
            onSuccess(it)
        }, onError)
    }
}

/** Body of the people request: this terminal's serial and its school. */
fun getAllUserJson(): String =
    Gson().toJson(mapOf("serial" to AppUtils.getCPUSerial(), "school_id" to PrefsHelper.config.school_id))
