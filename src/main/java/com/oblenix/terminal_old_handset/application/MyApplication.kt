/*
 * Application subclass that publishes itself through a static INSTANCE and holds process-wide
 * runtime flags. On startup it installs a handler that, for any uncaught exception, logs to Timber
 * and a file, stops ServiceTask, then kills the process.
 */
package com.oblenix.terminal_old_handset.application

import android.content.Intent
import android.os.Process

import com.oblenix.terminal_base.application.BaseApplication
import com.oblenix.terminal_base.utils.logger.LogUtil
import com.oblenix.terminal_old_handset.service.ServiceTask

import java.io.PrintWriter
import java.io.StringWriter

import timber.log.Timber

class MyApplication : BaseApplication() {
    companion object {
        lateinit var INSTANCE: MyApplication
        /**
         * These are plain in-memory flags shared across the process, and they return to these
         * defaults whenever the process restarts.
         */
        var isStand = true
        var isNetWork = true
        var isUserUpdating = false
        var isSaveAttendance = true
        var isShowFaceFail = true//是否显示识别失败图片
        var isSaveFailCard = false
        var testCard = ""
        var isShowMainView = true  //是否显示自定义view
    }

    override fun onCreate() {
        super.onCreate()
        INSTANCE = this
        needCheckSameOnew=false
        handleSSLHandshake()
        Thread.setDefaultUncaughtExceptionHandler(handler)
    }

    /**
     * This is initialized during construction, before the framework calls onCreate, so it is
     * non-null when installed there. The log is written before the service stop and kill so the
     * crash record survives.
     */
    private val handler = object : Thread.UncaughtExceptionHandler {
        override fun uncaughtException(t: Thread?, e: Throwable) {
            val info = StringWriter()
            e.printStackTrace(PrintWriter(info, true)) // 打印错误
            Timber.e("捕获到异常了" + info.toString())
            val log = "未捕获异常 \n 线程 " + t?.name + "  \n  错误" + info.toString()
            LogUtil.write2File(log, this@MyApplication)
            stopService(Intent(this@MyApplication, ServiceTask::class.java))
            Process.killProcess(Process.myPid())
        }
    }

}
