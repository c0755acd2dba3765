/*
 * Starts fire-and-forget coroutines on GlobalScope with a chosen dispatcher: IO, main, a new named
 * single thread, or the calling thread's looper after a delay. Each call returns its Job, which is
 * the only handle for cancelling it, as Presenter.startStand and ServiceTask do.
 */
package com.oblenix.terminal_base.utils.kotlin_coroutines

import android.os.Handler
import android.os.Looper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.android.asCoroutineDispatcher
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import java.util.concurrent.Executors
import kotlin.coroutines.CoroutineContext

object CoroutinesUtils {
    private fun run(context: CoroutineContext, block: suspend CoroutineScope.() -> Unit) =
        GlobalScope.launch(context, block = block)

    fun ioThread(block: suspend CoroutineScope.() -> Unit) = run(Dispatchers.IO, block)

    fun mainThread(block: suspend CoroutineScope.() -> Unit) = run(Dispatchers.Main, block)

    /** Runs the block on a thread of its own, named [name]. */
    fun newSingleThread(name: String, block: suspend CoroutineScope.() -> Unit) =
        run(Executors.newSingleThreadExecutor { Thread(it, name) }.asCoroutineDispatcher(), block)

    /** Runs the block [ms] later on the calling thread's looper (the main one where it has none). */
    fun delayNowThread(ms: Long, block: suspend CoroutineScope.() -> Unit) =
        run(Handler(Looper.myLooper() ?: Looper.getMainLooper()).asCoroutineDispatcher()) {
            // delay suspends without blocking the looper, so other messages keep running during
            // the wait.
            delay(ms)
            block()
        }
}
