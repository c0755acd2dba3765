/*
 * Gives the serial that identifies this terminal in the config and people requests and on the
 * first screen; a missing file, a read error or a missing Serial line all fall back to the
 * default.
 */
package com.oblenix.terminal_base.utils.apputils

import java.io.File

object AppUtils {
    /** The Serial line of /proc/cpuinfo, or a fixed default where the CPU gives none. */
    fun getCPUSerial(): String = try {
        File("/proc/cpuinfo").readLines().firstOrNull { it.startsWith("Serial") }
            ?.substringAfter(":")?.trim()
    } catch (e: Exception) {
        null
    } ?: "0000000000000000"
}
