/*
 * Reads card numbers from a serial card reader. openHandset opens the port once and starts a
 * reader thread that gathers bytes into lines; each non-empty, trimmed line goes to the listener
 * set by setOnCardListener. The listener runs on that reader thread, so UI work has to be posted
 * elsewhere. closeHandset clears the port, so a later openHandset opens it again.
 */
package com.oblenix.terminal_base.utils.cardUtils

import android_serialport_api.SerialPort
import com.oblenix.terminal_base.utils.prefs.PrefsHelper
import timber.log.Timber
import java.io.File
import kotlin.concurrent.thread

/** The handset: a card reader on a serial port that sends each card number as one line. */
object CardUtils {
    private const val DEVICE = "/dev/ttyS1"
    private var port: SerialPort? = null
    private var listener: ((String) -> Unit)? = null

    fun setOnCardListener(listener: (String) -> Unit) {
        this.listener = listener
    }

    /** Opens the reader at PrefsHelper.baudRate and hands each card number to the listener. */
    @Synchronized
    fun openHandset() {
        // A second call while the port is open does nothing; a failed open leaves port null, so a
        // later call tries again.
        if (port != null) return
        val opened = try {
            SerialPort(File(DEVICE), PrefsHelper.baudRate, 0)
        } catch (e: Exception) {
            Timber.e(e, "handset $DEVICE")
            return
        }
        port = opened
        thread(name = "handset") {
            val line = StringBuilder()
            while (true) {
                // Each byte becomes one character, and trim removes a "\r" that comes before the
                // newline.
                when (val b = try { opened.inputStream.read() } catch (e: Exception) { -1 }) {
                    -1 -> break
                    '\n'.code -> line.toString().trim().also { line.clear() }.takeIf { it.isNotEmpty() }
                        ?.let { listener?.invoke(it) }
                    else -> line.append(b.toChar())
                }
            }
        }
    }

    @Synchronized
    fun closeHandset() {
        port?.close()
        port = null
    }
}
