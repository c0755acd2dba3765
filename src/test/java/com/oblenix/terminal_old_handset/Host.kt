/*
 * Drives the whole app under Robolectric for the tests. launch resets the settings and the
 * handset, routes RxJava's computation scheduler to a TestScheduler, reports the TTS engine ready,
 * and builds MainActivity. settle pumps the main looper and starts or stops ServiceTask as the app
 * asks. act turns a one-line command into a user action, and screen reports what a user would see
 * and hear.
 */
package com.oblenix.terminal_old_handset

import android.content.Intent
import android.os.Looper
import android.speech.tts.TextToSpeech.SUCCESS
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android_serialport_api.SerialPort
import androidx.appcompat.app.AlertDialog
import com.blankj.utilcode.util.Utils
import com.oblenix.terminal_base.utils.cardUtils.CardUtils
import com.oblenix.terminal_base.utils.otherUtil.ttsUtils
import com.oblenix.terminal_base.utils.prefs.PrefsHelper
import com.oblenix.terminal_old_handset.mvp.MainActivity
import com.oblenix.terminal_old_handset.service.ServiceTask
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.TestScheduler
import org.junit.After
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.shadows.ShadowBuild
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import stubs.StubServer
import java.time.Duration
import java.util.concurrent.TimeUnit

/** The host's part under Robolectric: launch, services, TTS engine, clock and the user's actions. */
class Host {
    val app get() = RuntimeEnvironment.getApplication()
    lateinit var activity: MainActivity
    /**
     * Every ServiceTask started through settle, in order; tests count them to tell whether the
     * service runs.
     */
    val services = mutableListOf<ServiceController<ServiceTask>>()
    /**
     * Time that only the wait command moves forward; the app's RxJava timers run on it.
     */
    private val clock = TestScheduler()
    /**
     * These counts record what screen has already reported, so each call shows only the new toast
     * and the new speech.
     */
    private var toasts = 0
    private var spoken = 0

    fun launch(model: String? = null): MainActivity {
        StubServer.start()
        CardUtils.closeHandset() // a new process: the handset is not open yet, the settings are empty
        // commit rather than apply, so the settings are cleared before the activity reads them.
        PrefsHelper.prefs.edit().clear().commit()
        model?.let { ShadowBuild.setModel(it) }
        RxJavaPlugins.setComputationSchedulerHandler { clock }
        Utils.init(app) // utilcodex's own start-up, which a merged manifest runs
        shadowOf(ttsUtils.tts).onInitListener.onInit(SUCCESS)
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Waits up to 10 s for the camera helper and a stored config, then settles 0.3 s more for
        // the follow-up work.
        settle(10.0) { runCatching { activity.cameraHelper }.isSuccess && PrefsHelper.prefs.contains("config") }
        settle(0.3)
        return activity
    }

    /** Runs the main looper and the service requests until [done] holds or [seconds] have gone. */
    fun settle(seconds: Double = 1.0, done: () -> Boolean = { false }): Boolean {
        val end = System.nanoTime() + (seconds * 1e9).toLong()
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            shadowOf(app).nextStartedService?.let {
                // Robolectric only records start requests, so each one is built, created and given
                // a start command here.
                services += Robolectric.buildService(ServiceTask::class.java, it).create().startCommand(0, 1)
            }
            shadowOf(app).nextStoppedService?.let { stop() }
            if (done()) return true
            if (System.nanoTime() > end) return false
            Thread.sleep(2)
        }
    }

    /** One user action: card, click, dialog, screen, battery, back or wait (the app's clock). */
    fun act(action: String) {
        val arg = action.substringAfter(' ', "")
        // The command word comes before the first space and the argument after it: "battery 15"
        // gives battery with "15", and "back" gives an empty argument.
        when (action.substringBefore(' ')) {
            "card" -> SerialPort.write("$arg\n".toByteArray())
            "click" -> activity.findViewById<View>(activity.resources.getIdentifier(arg, "id", activity.packageName))!!.performClick()
            "dialog" -> dialog()!!.getButton(if (arg == "positive") AlertDialog.BUTTON_POSITIVE else AlertDialog.BUTTON_NEUTRAL).performClick()
            "screen" -> app.sendBroadcast(Intent(if (arg == "on") Intent.ACTION_SCREEN_ON else Intent.ACTION_SCREEN_OFF))
            "battery" -> app.sendBroadcast(Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", arg.toInt()).putExtra("scale", 100))
            "back" -> activity.onBackPressed()
            "wait" -> (arg.toDouble() * 1000).toLong().let {
                // Both clocks move: wait 2.5 advances 2500 ms on the TestScheduler and on the main
                // looper, which also reaches coroutine delays such as Presenter.startStand's.
                clock.advanceTimeBy(it, TimeUnit.MILLISECONDS)
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(it))
            }
            else -> error("unknown action: $action")
        }
        settle()
    }

    fun dialog() = (ShadowDialog.getLatestDialog() as? AlertDialog)?.takeIf { it.isShowing }

    /** The visible texts, then what is new: the latest toast, the dialog, what was spoken. */
    fun screen(): String {
        val texts = mutableListOf<String>()
        fun walk(view: View) {
            if (view is TextView && view.isShown && view.text.isNotEmpty()) texts += view.text.toString()
            if (view is ViewGroup) for (i in 0 until view.childCount) walk(view.getChildAt(i))
        }
        walk(activity.window.decorView)
        // Only the latest toast is reported, and only if any were shown since the last call.
        if (ShadowToast.shownToastCount() > toasts) texts += "toast: " + ShadowToast.getTextOfLatestToast()
        toasts = ShadowToast.shownToastCount()
        dialog()?.let { texts += "dialog: " + it.findViewById<TextView>(android.R.id.message)?.text }
        shadowOf(ttsUtils.tts).spokenTextList.let { said -> said.drop(spoken).forEach { texts += "spoken: $it" }; spoken = said.size }
        if (activity.isFinishing) texts += "(finished)"
        return texts.joinToString("\n")
    }

    fun stop() = services.apply { forEach { it.destroy() } }.clear()
}

/**
 * Each test class gets a fresh Host, and services still running are destroyed after every test.
 */
@RunWith(RobolectricTestRunner::class)
abstract class HostTest {
    val host = Host()

    @After
    fun stopServices() = host.stop()
}
