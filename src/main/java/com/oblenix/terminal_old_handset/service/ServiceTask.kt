/*
 * Runs one loop on the IO dispatcher while the service lives. Each round fetches this terminal's
 * config by serial and stores it, uploads unsent swipes if the terminal is bound, and starts the
 * photo chain unless it already runs; then it waits a minute. The config request is asynchronous,
 * so the minute counts from sending the request, not from its answer.
 */
package com.oblenix.terminal_old_handset.service

import android.content.Intent
import com.oblenix.terminal_base.base.BaseService
import com.oblenix.terminal_base.bean.AttendanceInfoBean
import com.oblenix.terminal_base.bean.TerminalConfig
import com.oblenix.terminal_base.utils.apputils.AppUtils
import com.oblenix.terminal_base.utils.kotlin_coroutines.CoroutinesUtils
import com.oblenix.terminal_base.utils.networkutils.FuelHelper
import com.oblenix.terminal_base.utils.prefs.PrefsHelper
import com.oblenix.terminal_old_handset.R
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import org.litepal.LitePal

/** Keeps the terminal's config, uploads the attendance and starts the photo upload, on start and each minute. */
class ServiceTask : BaseService() {
    private var job: Job? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // Repeated start commands reuse the running loop; START_STICKY asks Android to recreate
        // the service after it is killed.
        if (job == null) job = CoroutinesUtils.ioThread {
            while (true) {
                work()
                delay(60_000)
            }
        }
        return START_STICKY
    }

    override fun onDestroy() {
        job?.cancel()
        super.onDestroy()
    }

    private fun work() {
        FuelHelper.getConfig(getString(R.string.config_server_url), AppUtils.getCPUSerial()) { config ->
            PrefsHelper.config = config
            if (config.isBind == 1) uploadAttendance(config)
            if (!isUpLoadOssImage) startUpOssImages()
        }
    }

    private fun uploadAttendance(config: TerminalConfig) {
        // Records are marked sent only after the server's answer parses; a swipe saved during the
        // request keeps isUpload 0 and goes out in the next round.
        val records = LitePal.where("isUpload=?", "0").find(AttendanceInfoBean::class.java)
        if (records.isEmpty()) return
        FuelHelper.uploadAttendance(config.data_server_url, records) {
            records.forEach {
                it.isUpload = 1
                it.save()
            }
        }
    }
}
