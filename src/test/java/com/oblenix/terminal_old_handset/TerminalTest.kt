/*
 * Behaviour tests of the terminal, each launching the app through Host and driving it with the
 * same commands Start reads. They cover start-up, card swipes, the people update, the buttons,
 * screen and battery handling, and the background service with its photo chain. They check the
 * screen, toasts, speech, the LitePal tables and what StubServer received.
 */
package com.oblenix.terminal_old_handset

import android.content.Context
import android.content.Intent
import android.media.AudioManager
import android.net.ConnectivityManager
import android.os.Process
import android.provider.Settings
import android.view.View
import com.oblenix.terminal_base.application.BaseApplication
import com.oblenix.terminal_base.bean.AttendacePicBean
import com.oblenix.terminal_base.bean.AttendanceInfoBean
import com.oblenix.terminal_base.bean.CardUser
import com.oblenix.terminal_base.bean.TerminalConfig
import com.oblenix.terminal_base.bean.User
import com.oblenix.terminal_base.utils.apputils.AppUtils
import com.oblenix.terminal_base.utils.dataConstants.DataConstants
import com.oblenix.terminal_base.utils.prefs.PrefsHelper
import com.oblenix.terminal_old_handset.service.ServiceTask
import kotlinx.android.synthetic.main.activity_main.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.litepal.LitePal
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowProcess
import org.robolectric.shadows.ShadowToast
import stubs.StubServer
import java.io.File
import kotlin.concurrent.thread

private fun Host.acts(vararg actions: String) = actions.forEach { act(it) }
/**
 * Waits up to 5 s, because these toasts follow a network answer.
 */
private fun Host.toasted(text: String) = settle(5.0) { ShadowToast.showedToast(text) }
private fun toast() = ShadowToast.getTextOfLatestToast()
private fun Host.batteryReceiver() = shadowOf(app).registeredReceivers.any { it.intentFilter.hasAction(Intent.ACTION_BATTERY_CHANGED) }
/**
 * Consumes the next started activity, so a second call sees only later starts.
 */
private fun Host.settings() = shadowOf(app).nextStartedActivity?.action == Settings.ACTION_SETTINGS
/**
 * Swipes still waiting for ServiceTask; photos() gives the photo rows still waiting for the upload
 * chain.
 */
private fun pending() = LitePal.where("isUpload=?", "0").count(AttendanceInfoBean::class.java)
private fun photos() = LitePal.where("status=0").find(AttendacePicBean::class.java)

class AppStartTest : HostTest() {
    @Test
    fun firstScreenShowsTheTerminalAndStartsItsWork() {
        val activity = host.launch()
        assertEquals("本机mac地址:" + AppUtils.getCPUSerial(), activity.mac_adress.text)
        assertEquals("版本号: 1.0", activity.vvvv.text)
        // The count appears once the screen has read the attendance table; nothing was saved, so
        // it reads 0.
        assertTrue(host.settle(3.0) { activity.attendance_size.text == "未上传考勤记录数量:0" })
        assertEquals(1, host.services.size)
        assertTrue(host.batteryReceiver())
    }

    @Test
    fun uncaughtExceptionIsLoggedAndStopsTheService() {
        host.launch()
        // A throw on a plain thread reaches the app's uncaught handler, which must log the
        // message, stop ServiceTask and kill the process.
        thread { throw IllegalStateException("card reader broke") }.join()
        assertTrue(File(host.app.filesDir, "log.txt").readText().contains("card reader broke"))
        assertEquals(ServiceTask::class.java.name, shadowOf(host.app).nextStoppedService.component!!.className)
        assertTrue(ShadowProcess.wasKilled(Process.myPid()))
    }
}

class CardSwipeTest : HostTest() {
    /**
     * Puts a user and its card straight into the in-memory maps without the database; the user id
     * is "id" plus the card number, and type 1 is a non-teacher.
     */
    private fun knows(cardNo: String, name: String, type: Int = 1, className: String? = null, alias: String? = null) {
        val user = User().apply { userId = "id$cardNo"; userName = name; userType = type; orgClassName = className; orgClassAliase = alias }
        BaseApplication.getAllUsersByCards()[user.userId] = user
        BaseApplication.getAllCards()[cardNo] = CardUser().apply { cpuNo = cardNo; userId = user.userId }
    }

    @Test
    fun swipeShowsStudentTeacherOrUnknownCard() {
        val activity = host.launch()
        knows("101", "李明", className = "三年级二班", alias = "三(2)班")
        knows("102", "王芳", className = "四年级一班")
        knows("103", "赵强")
        knows("201", "张老师", type = User.TEACHER)
        val shown = { card: String -> host.act("card $card"); activity.card_result_text.text.toString() }

        // The class alias is shown in place of the class name when set; card 102 has only a name,
        // 103 has neither and shows a fixed placeholder, and a teacher shows the name alone.
        assertEquals(" 三(2)班,李明", shown("101"))
        assertEquals(R.drawable.card_sus, shadowOf(activity.card_result_pic.drawable).createdFromResId)
        assertEquals(" 四年级一班,王芳", shown("102"))
        assertEquals(" 未分班,赵强", shown("103"))
        assertEquals("张老师", shown("201"))
        // Four known swipes leave four unsent records and four photo rows, each pic a slash plus a
        // file in the photo folder.
        assertTrue(host.settle(3.0) { activity.attendance_size.text == "未上传考勤记录数量:4" })
        assertEquals(4, photos().size)
        assertTrue(photos().all { it.pic.startsWith("/") && File(DataConstants.root_Path + it.pic.substring(1)).isFile })

        PrefsHelper.config = TerminalConfig()
        // After the config is reset, an unknown card shows its number with the fail image and
        // toasts the terminal's serial.
        assertEquals("异常卡内码:999", shown("999"))
        assertEquals(R.drawable.card_fail, shadowOf(activity.card_result_pic.drawable).createdFromResId)
        assertEquals(AppUtils.getCPUSerial(), toast())
        // Three seconds after the result, Presenter.startStand's delay ends and the card view
        // hides.
        host.act("wait 3")
        assertEquals(View.GONE, activity.card_view.visibility)
    }
}

class UpdatePeopleTest : HostTest() {
    @Test
    fun updateLoadsThePeopleOfTheSchool() {
        val activity = host.launch()
        // A second click while the update runs is refused with a toast; on success the progress
        // reaches 100% and the server's three people are saved.
        host.acts("click update_btn", "click update_btn")
        assertTrue(ShadowToast.showedToast("请勿重复操作"))
        assertTrue(host.toasted("更新人员信息成功"))
        assertEquals("100%", activity.progress_text.text)
        assertEquals(3, LitePal.findAll(User::class.java).size)
        // Two seconds later the progress view is gone, and a card from the update is found,
        // because the maps were refilled.
        host.acts("wait 2", "card 3546712036")
        assertEquals(View.GONE, activity.progress_view.visibility)
        assertEquals("张老师", activity.card_result_text.text)

        // Clearing only the map shows that onCreate refills it from the tables, giving 3 cards
        // again.
        BaseApplication.getAllCards().clear()
        host.app.onCreate() // the next start reads the people back from the database
        assertEquals(3, BaseApplication.getAllCards().size)
    }

    @Test
    fun updateNeedsABindingANetworkAndTheServer() {
        host.launch()
        // An unbound config stops the update at once with a toast.
        PrefsHelper.config = TerminalConfig()
        host.act("click update_btn")
        assertTrue(ShadowToast.showedToast("机器未绑定,请先绑定机器"))

        // Nothing is expected to listen on port 1, so the ping fails, the network toast shows, and
        // the progress view hides two seconds later.
        PrefsHelper.config = TerminalConfig("s1", 1, 60, "http://localhost:1/")
        host.act("click update_btn")
        assertTrue(host.toasted("网络不太通畅哦"))
        host.act("wait 2")
        assertEquals(View.GONE, host.activity.progress_view.visibility)

        User().apply { userId = "u1" }.save()
        // A path with no people answer makes the update fail; the existing User row stays and
        // isUpdatingUsers ends false.
        PrefsHelper.config = TerminalConfig("s1", 1, 60, "http://localhost:8090/gone/")
        host.act("click update_btn")
        assertTrue(host.toasted("更新人员信息失败"))
        host.act("wait 2")
        assertFalse(host.activity.isUpdatingUsers)
        assertEquals(1, LitePal.findAll(User::class.java).size)

        // With no active network the update shows a dialog instead, and its positive button opens
        // the system settings.
        shadowOf(host.app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).setActiveNetworkInfo(null)
        host.act("click update_btn")
        assertTrue(host.screen().contains("dialog: 暂未连接网络"))
        host.act("dialog positive")
        assertTrue(host.settings())
    }
}

class ButtonsTest : HostTest() {
    @Test
    fun uploadReportsPendingRecords() {
        host.launch()
        // Upload with nothing pending toasts that; one saved record then uploads. Upload is
        // refused with its own toast during an update and with an unbound config.
        host.act("click upload_btn")
        assertEquals("暂无未上传考勤记录", toast())
        AttendanceInfoBean().save()
        host.act("click upload_btn")
        assertEquals("上传考勤记录成功", toast())
        host.acts("click update_btn", "click upload_btn")
        assertEquals("正在更新人员信息,请稍后操作", toast())
        PrefsHelper.config = TerminalConfig()
        host.act("click upload_btn")
        assertEquals("机器未绑定,请先绑定机器", toast())
    }

    @Test
    fun networkButtonOpensTheSettingsUnlessUpdating() {
        host.launch()
        host.act("click newwork_btn")
        assertTrue(host.settings())
        // The network button opens the settings, but not while the people update runs.
        host.acts("click update_btn", "click newwork_btn")
        assertFalse(host.settings())
    }

    @Test
    fun baudRateSwitchesOnPD805S_A() {
        // On model PD805S_A the baud rate starts at 19200. The neutral button keeps it, the
        // positive one sets 9600, and a swipe still reaches the screen after the change.
        val activity = host.launch("PD805S_A")
        assertEquals("波特率：19200", activity.vvvv_btlll.text)
        host.act("click vvvv_btlll")
        assertTrue(host.screen().contains("dialog: 是否修改波特率为 9600 ?"))
        host.act("dialog neutral")
        assertEquals(19200, PrefsHelper.baudRate)
        host.acts("click vvvv_btlll", "dialog positive")
        assertEquals("波特率：9600", activity.vvvv_btlll.text)
        assertEquals("设置成功", toast())
        host.act("card 999")
        assertEquals("异常卡内码:999", activity.card_result_text.text)
    }

    @Test
    fun backAsksBeforeLeaving() {
        host.launch()
        // Back asks to confirm: neutral keeps the activity, positive finishes it.
        host.act("back")
        assertTrue(host.screen().contains("dialog: 确定要退出吗"))
        host.act("dialog neutral")
        assertFalse(host.activity.isFinishing)
        host.acts("back", "dialog positive")
        assertTrue(host.activity.isFinishing)
    }
}

class ScreenPowerTest : HostTest() {
    @Test
    fun screenOffClosesReaderAndCameraThenStopsTheServiceAfterTenMinutes() {
        val activity = host.launch()
        // A swipe with the screen off shows nothing. Turning the screen on within ten minutes
        // keeps the service. Ten full minutes off stops it and drops the battery receiver, and
        // screen on brings both back.
        host.acts("screen off", "card 999")
        assertEquals(View.GONE, activity.card_view.visibility)
        host.acts("wait 300", "screen on", "wait 600")
        assertEquals(1, host.services.size)

        host.acts("screen off", "wait 600")
        assertTrue(host.services.isEmpty())
        assertFalse(host.batteryReceiver())
        host.act("screen on")
        assertEquals(1, host.services.size)
        assertTrue(host.batteryReceiver())
        host.act("card 999")
        assertEquals("异常卡内码:999", activity.card_result_text.text)
    }

    @Test
    fun lowBatteryIsSpokenOnceAStageWithTheVolumeRaised() {
        host.launch()
        val audio = host.app.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        val volume = { audio.getStreamVolume(AudioManager.STREAM_MUSIC) * 100 / audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC) }
        // Sends a battery level out of 100 and returns the text spoken since the last screen call,
        // or an empty string.
        val spoken = { level: Int -> host.act("battery $level"); host.screen().substringAfter("spoken: ", "") }
        // Traced stages: 8 at first says nothing; 15 gives the under-20% warning at 80% volume,
        // which returns to the config volume after 6 s; 15 again is silent, 8 warns at 10%, 3 at
        // 5%, and after 60 the warning at 15 comes again.
        assertEquals("", spoken(8))
        assertEquals("当前电量已少于20%，注意充电已确保刷卡正常进行", spoken(15))
        assertEquals(80, volume())
        host.act("wait 6")
        assertEquals(PrefsHelper.config.volume, volume())
        assertEquals("", spoken(15))
        assertEquals("当前电量已少于10%，注意充电已确保刷卡正常进行", spoken(8))
        assertEquals("当前电量已少于5%，即将关机", spoken(3))
        assertEquals("", spoken(60))
        assertEquals("当前电量已少于20%，注意充电已确保刷卡正常进行", spoken(15))
    }
}

class ServiceTaskTest : HostTest() {
    @Test
    fun serviceBindsTheTerminalAndUploadsItsAttendance() {
        AttendanceInfoBean().apply { userId = "u1"; cardNo = "3546712034" }.save()
        val activity = host.launch()
        // The service stores the config StubServer answers for this serial: school s1, bound,
        // volume 60, data server at localhost:8090.
        assertEquals(TerminalConfig("s1", 1, 60, "http://localhost:8090/"), PrefsHelper.config)
        // A swipe saved before launch goes out in the first round, reaches the server with its
        // card number, and the pending count shows 0.
        assertTrue(host.settle(5.0) { pending() == 0 })
        assertTrue(StubServer.attendance.any { it["cardNo"].asString == "3546712034" })
        assertTrue(host.settle(3.0) { activity.attendance_size.text == "未上传考勤记录数量:0" })
    }

    @Test
    fun photoChainUploadsEachPendingPhotoOrDropsIt() {
        // good.jpg is uploaded and then deleted; missing.jpg has no file and tired.jpg has used
        // its retries, so both leave the pending rows without an upload, and the chain ends with
        // its flag false.
        val file = { name: String -> File(DataConstants.root_Path + name) }
        file("good.jpg").writeBytes(byteArrayOf(1, 2, 3))
        file("tired.jpg").writeBytes(byteArrayOf(4))
        AttendacePicBean().apply { pic = "/missing.jpg" }.save()
        AttendacePicBean().apply { pic = "/tired.jpg"; retryCount = 3 }.save()
        AttendacePicBean().apply { pic = "/good.jpg" }.save()
        host.launch()
        val service = host.services[0].get()
        assertTrue(host.settle(10.0) { photos().isEmpty() && !service.isUpLoadOssImage })
        assertTrue(byteArrayOf(1, 2, 3).contentEquals(StubServer.objects["good.jpg"]))
        assertFalse(file("good.jpg").exists())
        assertFalse(StubServer.objects.containsKey("tired.jpg"))

        // With puts refused, bad.jpg starting at retryCount 0 is tried three times before it is
        // dropped.
        StubServer.refusePuts = true
        try {
            file("bad.jpg").writeBytes(byteArrayOf(5))
            AttendacePicBean().apply { pic = "/bad.jpg" }.save()
            service.startUpOssImages()
            assertTrue(host.settle(10.0) { photos().isEmpty() && !service.isUpLoadOssImage })
            assertEquals(listOf("bad.jpg", "bad.jpg", "bad.jpg"), StubServer.refused)
        } finally {
            StubServer.refusePuts = false
        }
    }
}
