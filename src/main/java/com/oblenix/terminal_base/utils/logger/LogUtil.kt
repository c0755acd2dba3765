/*
 * Keeps a plain-text log in the app's files dir, one line per call, each starting with the current
 * Date.
 */
package com.oblenix.terminal_base.utils.logger

import android.content.Context
import java.io.File
import java.util.Date

object LogUtil {
    /** Appends [log] to log.txt in the app's files. */
    fun write2File(log: String, context: Context) {
        File(context.filesDir, "log.txt").appendText("${Date()} $log\n")
    }
}
