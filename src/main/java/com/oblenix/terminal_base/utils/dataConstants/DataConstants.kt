/*
 * Gives the photo folder under the app's files dir and creates it on every read. It needs
 * BaseApplication.onCreate to have set the context.
 */
package com.oblenix.terminal_base.utils.dataConstants

import com.oblenix.terminal_base.application.BaseApplication
import java.io.File

object DataConstants {
    /** Folder of the attendance photos, ending in "/". */
    val root_Path: String
        get() = File(BaseApplication.context!!.filesDir, "pic").apply { mkdirs() }.path + "/"
}
