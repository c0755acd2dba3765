/*
 * Prints a transcript: the screen after launch, then, for each line of the file named by
 * start.actions, the action and the screen after it. Blank lines and lines starting with # are
 * skipped, and start.model sets the device model.
 */
package com.oblenix.terminal_old_handset

import org.junit.Test
import java.io.File

/** The start (see README): the first screen, then each action of -Dstart.actions and the screen after it. */
class Start : HostTest() {
    @Test
    fun start() {
        host.launch(System.getProperty("start.model"))
        println("== start\n" + host.screen())
        System.getProperty("start.actions")?.let { File(it).readLines() }.orEmpty()
            .map { it.trim() }.filter { it.isNotEmpty() && !it.startsWith("#") }.forEach {
                host.act(it)
                println("== $it\n" + host.screen())
            }
    }
}
