/*
 * Main screen of a card-reading terminal. The presenter reads cards and calls back into the
 * show*View methods. A screen-on/off receiver opens and closes the handset reader and the camera.
 * On screen off it also starts a ten-minute countdown that stops the background service and the
 * battery receiver. The update button replaces all users and cards in LitePal and in the
 * BaseApplication maps, with a progress bar. A background loop shows the count of attendance
 * records not yet uploaded, and a battery receiver speaks staged low-battery warnings. Shared
 * flags coordinate the buttons, camera, service and timer: isUpdatingUsers, isOpen, isStartService
 * and disposable.
 */
package com.oblenix.terminal_old_handset.mvp

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Bitmap
import android.graphics.Point
import android.os.Build
import android.os.Handler
import android.os.Message
import android.util.Log
import android.view.View
import android.widget.Toast

import androidx.appcompat.app.AlertDialog

import com.oblenix.terminal_base.base.BaseActivity
import com.oblenix.terminal_base.base.getAllUserJson
import com.oblenix.terminal_base.baseMvp.BaseContract
import com.oblenix.terminal_base.application.BaseApplication
import com.oblenix.terminal_base.bean.AdsBean
import com.oblenix.terminal_base.bean.AttendanceInfoBean
import com.oblenix.terminal_base.bean.CardUser
import com.oblenix.terminal_base.bean.User
import com.oblenix.terminal_base.utils.adsUtils.PlayAds
import com.oblenix.terminal_base.utils.apputils.AppUtils
import com.oblenix.terminal_base.utils.apputils.AudioMngHelper
import com.oblenix.terminal_base.utils.camera.CameraHelpers
import com.oblenix.terminal_base.utils.cardUtils.CardUtils
import com.oblenix.terminal_base.utils.kotlin_coroutines.CoroutinesUtils
import com.oblenix.terminal_base.utils.networkutils.FuelHelper
import com.oblenix.terminal_base.utils.networkutils.NetworkUtil
import com.oblenix.terminal_base.utils.otherUtil.ttsUtils
import com.oblenix.terminal_base.utils.prefs.PrefsHelper
import com.oblenix.terminal_old_handset.R
import com.oblenix.terminal_old_handset.service.ServiceTask
import com.terminal_old_handset.terminal_face.mvp.Presenter

import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.util.concurrent.TimeUnit

import kotlinx.android.synthetic.main.activity_main.*

import org.litepal.LitePal
import org.litepal.crud.callback.SaveCallback

import timber.log.Timber

class MainActivity : BaseActivity(), BaseContract.View {
    /**
     * Created on first use, which is the attachView call in initData, so the view is attached
     * before initCard runs.
     */
    private val mPresenter by lazy {
        Presenter()
    }
    lateinit var cameraHelper: CameraHelpers

    override fun initData() {
        mPresenter.attachView(this)
        mPresenter.initCard()
        // Sets isStartService to true, so the first SCREEN_ON broadcast does not start the service
        // or register the battery receiver a second time.
        screenOn()
        var filter: IntentFilter = IntentFilter()
        //屏幕灭屏广播
        filter.addAction("android.intent.action.SCREEN_ON")
        filter.addAction("android.intent.action.SCREEN_OFF")
        // The receiver is anonymous and no reference to it is kept, so nothing in this class
        // unregisters it.
        registerReceiver(object : BroadcastReceiver() {


            override fun onReceive(context: Context?, intent: Intent?) {
                when (intent?.action) {
                    "android.intent.action.SCREEN_ON" -> {
                        Timber.e("屏幕亮屏了")
                        CardUtils.openHandset()
                        // isOpen is false only after closeCamera, so a screen-on while the camera
                        // is running does not build a second helper.
                        if (!isOpen) {
                            openCamera()
                        }
                        stopTimer()//关闭灭屏计数
                        // isStartService becomes false only when the ten-minute timer has fired
                        // screenOff. A shorter screen-off period just cancels the countdown above,
                        // and the service and receiver stay as they were.
                        if (!isStartService) {
                            screenOn()
                        }
                    }
                    "android.intent.action.SCREEN_OFF" -> {
                        Timber.e("屏幕息屏了")
                        CardUtils.closeHandset()
                        closeCamera()
                        //启动灭屏计数
                        start()
                    }
                }
            }
        }, filter)

    }

    /**
     * isOpen is set before the helper is built on the IO thread, so a repeated call during the
     * build does not start another camera. The helper uses the preview view's measured size, the
     * display rotation, camera 0 and a mirrored preview. Its frames come back through handler, and
     * the finished helper is passed to the presenter's readCardModel.
     */
    private fun openCamera() {
        isOpen = true
        CoroutinesUtils.ioThread {
            cameraHelper = CameraHelpers.Builder()
                .previewViewSize(Point(texture_preview.measuredWidth, texture_preview.measuredHeight))
                .rotation(windowManager.defaultDisplay.rotation)
                .specificCameraId(0) //Camera id of a specific camera you want to open, or null of what you want to use the default camera.
                .isMirror(true) //Mirror the preview image or not.
                .previewOn(texture_preview)
                .handler(handler)
                .build()
            cameraHelper.init()
            cameraHelper.start()
            mPresenter.readCardModel.setCameraHelpers(cameraHelper)
        }
    }

    private fun closeCamera() {
        // cameraHelper is lateinit and assigned only inside the IO block, so it may not exist yet
        // when the screen turns off.
        if (::cameraHelper.isInitialized) cameraHelper.release()
        mPresenter.readCardModel.setCameraHelpers(null)
        isOpen = false
    }

    /**
     * Fills the info labels, adds the baud-rate toggle on the PD805S_A model, opens the camera,
     * wires the three buttons and starts the pending-record counter.
     */
    override fun initView() {
        //本机mac地址
        mac_adress.text = "本机mac地址:" + AppUtils.getCPUSerial()
        vvvv.text = "版本号: ${com.blankj.utilcode.util.AppUtils.getAppVersionName()}"
        Log.d("---mac", "" + AppUtils.getCPUSerial())
        if (Build.MODEL == "PD805S_A") {

            vvvv_btlll.visibility = View.VISIBLE
            vvvv_btlll.text = "波特率：${PrefsHelper.baudRate}"
            vvvv_btlll.setOnClickListener {
                val baudRate = PrefsHelper.baudRate
                // Any stored rate other than 9600 switches to 9600. For example, 19200 becomes
                // 9600 and 9600 becomes 19200.
                val change: Int = if (baudRate == 9600) {
                    19200
                } else {
                    9600
                }
                AlertDialog.Builder(this).apply {
                    setIcon(android.R.drawable.ic_dialog_info);
                    setTitle("温馨提示");
                    setMessage("是否修改波特率为 $change ?");
                    setPositiveButton("确定") { dialogInterface, i ->
                        PrefsHelper.baudRate = change
                        vvvv_btlll.text = "波特率：${PrefsHelper.baudRate}"
                        // The handset is closed and reopened after the new rate is saved in
                        // PrefsHelper.
                        CardUtils.closeHandset()
                        CardUtils.openHandset()
                        Toast.makeText(this@MainActivity, "设置成功", Toast.LENGTH_SHORT).show()
                    }
                    setNeutralButton("取消", { dialog, which ->
                    })
                    create().show();
                }
            }
        }

        //初始化摄像头
        openCamera()

        // The network check runs before the binding check, so an offline device sees the network
        // dialog even when it is unbound.
        update_btn.setOnClickListener {
            checkNet {
                // An unbound device stops here before anything is fetched.
                if (PrefsHelper.config.school_id.isNullOrEmpty()) {
                    Toast.makeText(this@MainActivity, "机器未绑定,请先绑定机器", Toast.LENGTH_SHORT).show()
                    return@checkNet
                }
                mac_adress.text = "本机mac地址:" + AppUtils.getCPUSerial()
                getAllUser()
            }
        }
        //上传考勤记录
        upload_btn.setOnClickListener {
            // Binding and the update-in-progress flag are checked before the network. The count of
            // records with isUpload "0" decides which message is shown.
            if (PrefsHelper.config.school_id.isNullOrEmpty()) {
                Toast.makeText(this@MainActivity, "机器未绑定,请先绑定机器", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            if (isUpdatingUsers) {
                Toast.makeText(this@MainActivity, "正在更新人员信息,请稍后操作", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            checkNet {
                mac_adress.text = "本机mac地址:" + AppUtils.getCPUSerial()
                if (LitePal.where("isUpload=?", "0").find(AttendanceInfoBean::class.java).size == 0) {
                    Toast.makeText(this@MainActivity, "暂无未上传考勤记录", Toast.LENGTH_SHORT).show()
                } else {
                    Toast.makeText(this@MainActivity, "上传考勤记录成功", Toast.LENGTH_SHORT).show()
                }
            }
        }
        newwork_btn.setOnClickListener {
            // The result views are hidden even when the update guard then refuses to open
            // settings.
            hideAllView()
            if (isUpdatingUsers) {
                Toast.makeText(this@MainActivity, "正在更新人员信息,请稍后操作", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            goSetting()
        }

        initAttendanceSize()
    }

    fun initAttendanceSize() {

        // A dedicated thread queries the count once per second and posts the text to the main
        // thread. The loop has no exit condition and ends only with the process.
        CoroutinesUtils.newSingleThread("attendance_size") {
            while (true) {
                var attendanceList = LitePal.where("isUpload=?", "0").count(AttendanceInfoBean::class.java)
                CoroutinesUtils.mainThread {
                    attendance_size.text = "未上传考勤记录数量:" + attendanceList
                }
                kotlinx.coroutines.delay(1000)
            }
        }

    }

    /**
     * Same success layout as showStudentView, but the text holds only the user's name.
     */
    override fun showTeacherView(user: User) {
        hideAllView()
        card_view.visibility = View.VISIBLE
        fail_camera_pic.visibility = View.VISIBLE
        card_result_pic.visibility = View.VISIBLE
        card_result_pic.setImageDrawable(resources.getDrawable(R.drawable.card_sus))
        card_result_text.text = user.userName.toString()
        mPresenter.startStand()
    }

    override fun showStudentView(user: User) {
        hideAllView()
        card_view.visibility = View.VISIBLE
        fail_camera_pic.visibility = View.VISIBLE
        card_result_pic.visibility = View.VISIBLE
        card_result_pic.setImageDrawable(resources.getDrawable(R.drawable.card_sus))
        card_result_text.text =
            " ${if (user.orgClassAliase.isNullOrEmpty()) (user.orgClassName ?: "未分班") else user.orgClassAliase}," + user.userName
        mPresenter.startStand()
    }

    override fun hideAllView() {
        card_view.visibility = View.GONE
        card_result_pic.visibility = View.GONE
        fail_camera_pic.visibility = View.GONE
        user_head_pic.visibility = View.GONE
        sus_camera_pic.visibility = View.GONE
    }

    override fun showStandView() {
        hideAllView()
    }

    /**
     * When isBind is not 1, the CPU serial is toasted first. The type parameter is not read; the
     * card number is shown as the failure text.
     */
    override fun showFailView(type: Int, cardNum: String) {
        if (PrefsHelper.config.isBind != 1) {
            Toast.makeText(this@MainActivity, AppUtils.getCPUSerial(), Toast.LENGTH_SHORT).show()
        }
        hideAllView()
        card_view.visibility = View.VISIBLE
        card_result_pic.setImageDrawable(resources.getDrawable(R.drawable.card_fail))
        card_result_pic.visibility = View.VISIBLE
        fail_camera_pic.visibility = View.VISIBLE
        card_result_text.text = "异常卡内码:${cardNum}"
        mPresenter.startStand()
    }

    /**
     * Runs on the main thread up to the IO block. That block pings, then fetches. On success it
     * wipes the stored users, then saves cards, students and teachers asynchronously. Each save
     * callback sets its own progress value and fills the matching map. Every exit path reaches
     * updateProgress(100).
     */
    fun getAllUser() {

        if (isUpdatingUsers) {
            Toast.makeText(this@MainActivity, "请勿重复操作", Toast.LENGTH_SHORT).show()
            return
        }

        // isUpdatingUsers blocks repeated updates, and uploads and settings while an update runs.
        // It is cleared only by updateProgress(100), including on the ping- and request-failure paths.
        isUpdatingUsers = true
        progress_view.visibility = View.VISIBLE

        progressBar.progress = 0
        updateProgress(0)

        // Read once on the main thread at click time, so the server URL used for this update does
        // not follow later config changes.
        var config = PrefsHelper.config

        //监测网络是否通畅
        CoroutinesUtils.ioThread {
            var pingNetWork = NetworkUtil.pingNetWork()
            Timber.e("网络监测结果$pingNetWork")
            if (!pingNetWork) {
                CoroutinesUtils.mainThread {
                    Toast.makeText(this@MainActivity, "网络不太通畅哦", Toast.LENGTH_SHORT).show()
                    updateProgress(100)
                }
                return@ioThread
            }

            CoroutinesUtils.mainThread {
                Toast.makeText(this@MainActivity, "开始更新人员信息", Toast.LENGTH_SHORT).show()
                Timber.e("更新所有人员信息任务")
            }
            //开始更新所有人员信息
            FuelHelper.getAllUser(config.data_server_url, getAllUserJson(), { responUser ->
                deleteAllUser()
                // deleteAllUser runs first, so the reload replaces the old data instead of merging
                // with it. The three saves run independently, and their callbacks arrive in
                // completion order.
                var saveCard = LitePal.saveAllAsync(responUser.cardList)
                var saveStudent = LitePal.saveAllAsync(responUser.studentList)
                var saveTeacher = LitePal.saveAllAsync(responUser.teacherList)

                saveCard.listen(object : SaveCallback {
                    override fun onFinish(success: Boolean) {
                        Timber.e("保存卡信息成功")
                        updateProgress(31)
                        syncCard(responUser.cardList)
                    }
                })
                saveStudent.listen(object : SaveCallback {
                    override fun onFinish(success: Boolean) {
                        Timber.e("保存学生信息成功")
                        updateProgress(62)
                        syncUser(responUser.studentList)
                    }
                })
                saveTeacher.listen(object : SaveCallback {
                    override fun onFinish(success: Boolean) {
                        Timber.e("保存老师信息成功")
                        // The teacher save alone reports 100. That clears isUpdatingUsers two
                        // seconds later, whether or not the card and student callbacks have run
                        // yet.
                        updateProgress(100)
                        Toast.makeText(this@MainActivity, "更新人员信息成功", Toast.LENGTH_SHORT).show()
                        syncUser(responUser.teacherList)
                    }
                })

            }, {
                CoroutinesUtils.mainThread {
                    Toast.makeText(this@MainActivity, "更新人员信息失败", Toast.LENGTH_SHORT).show()
                    updateProgress(100)
                }
            })

        }


    }

    /**
     * Puts each user into the BaseApplication map keyed by userId on an IO thread, so duplicate
     * ids keep the last entry. One empty string is emitted to mark the end. The observer ignores
     * every event, including errors.
     */
    fun syncUser(userList: MutableList<User>) {
        Observable.create(ObservableOnSubscribe<String> { emitter ->
            for (user in userList) {
                BaseApplication.getAllUsersByCards().put(user.userId, user)
            }
            emitter.onNext("")
        }).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread()).subscribe(object : Observer<String> {
                override fun onComplete() {
                }

                override fun onError(e: Throwable) {
                }

                override fun onNext(t: String) {
                }

                override fun onSubscribe(d: Disposable) {
                }


            })
    }

    /**
     * Same as syncUser, but fills the card map keyed by cpuNo. Duplicate card numbers keep the last
     * entry.
     */
    fun syncCard(cardList: MutableList<CardUser>) {

        Observable.create(ObservableOnSubscribe<String> { emitter ->
            for (user in cardList) {
                // Runs on an IO scheduler thread, possibly at the same time as syncUser writing
                // the other map.
                BaseApplication.getAllCards().put(user.cpuNo, user)
            }
            emitter.onNext("")
        }).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread()).subscribe(object : Observer<String> {
                override fun onComplete() {
                }

                override fun onError(e: Throwable) {
                }

                override fun onNext(t: String) {
                }

                override fun onSubscribe(d: Disposable) {
                }


            })
    }


    /**
     * Runs sus immediately only when a network is available. Otherwise a dialog offers the system
     * settings, and sus is not run later.
     */
    fun checkNet(sus: () -> Unit) {
        if (NetworkUtil.isNetworkAvailable()) {
            sus()
        } else {
            AlertDialog.Builder(this)
                .apply {
                    setIcon(android.R.drawable.ic_dialog_info);
                    setTitle("温馨提示");
                    setMessage("暂未连接网络");
                    setPositiveButton("去设置", { dialog, which ->
                        goSetting()
                    })
                    setNeutralButton("取消", { dialog, which ->
                    })
                    create().show();
                }
        }
    }

    fun goSetting() {
        startActivity(Intent(android.provider.Settings.ACTION_SETTINGS))
    }

    /**
     * Always posts to the main thread, so the save callbacks can call it from any thread. At 100,
     * the bar stays visible for two seconds before it hides and resets. isUpdatingUsers is cleared
     * only at the end of that wait, so the buttons keep refusing during it.
     */
    fun updateProgress(progress: Int) {
        CoroutinesUtils.mainThread {

            progressBar.progress = progress
            progress_text.text = progress.toString() + "%"
            if (progress == 100) {
                kotlinx.coroutines.delay(2000)
                progress_view.visibility = View.GONE
                progressBar.progress = 0
                isUpdatingUsers = false
            }

        }
    }

    /**
     * The stand ads, text, web ads and time callbacks of the view contract have no effect on this
     * screen.
     */
    override fun showStandAds(url: String) {

    }

    override fun showStandText(content: String) {

    }

    override fun showWebAds(data: MutableList<AdsBean>) {

    }

    override fun updateTime() {

    }

    override fun onBackPressed() {
        // Back is routed through a confirmation dialog. Only its positive button reaches
        // super.onBackPressed.
        showDialog()
    }

    private fun showDialog() {
        var builder = AlertDialog.Builder(this)
        builder.setIcon(android.R.drawable.ic_dialog_info)
        builder.setTitle("温馨提示")
        builder.setMessage("确定要退出吗")
        builder.setPositiveButton(
            "确定",
            { dialog, which -> super.onBackPressed() }
        )
        builder.setNeutralButton("取消", { dialog, which ->
        })
        builder.create().show()
    }

    /**
     * Clears users, cards and ads from the local database, and the user and card maps, before a full reload.
     */
    fun deleteAllUser() {
        BaseApplication.getAllUsersByCards().clear()
        BaseApplication.getAllCards().clear()
        LitePal.deleteAll(User::class.java)
        LitePal.deleteAll(CardUser::class.java)
        LitePal.deleteAll(AdsBean::class.java)
    }

    override fun layoutId(): Int {
        return R.layout.activity_main
    }

    /**
     * Created with the no-argument Handler constructor during construction, so it handles messages
     * on the thread that built the activity. Message what 0 must carry a Bitmap in obj, and that
     * one image is shown in both the fail and the success picture views.
     */
    var handler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            if (msg.what == 0) {
                Timber.e("开始拍照了")
                fail_camera_pic.setImageBitmap(msg.obj as Bitmap)
                sus_camera_pic.setImageBitmap(msg.obj as Bitmap)

            }
        }
    }
    /**
     * Set by getAllUser and cleared only by updateProgress(100). The upload and settings buttons
     * and repeated updates check it.
     */
    var isUpdatingUsers = false
    /**
     * Holds the current screen-off timer subscription so that stopTimer can cancel it.
     */
    var disposable: Disposable? = null;
    private var isOpen = false;
    /**
     * True between screenOn and screenOff. onDestroy uses it because unregistering a receiver that
     * is not registered throws IllegalArgumentException.
     */
    var isStartService = false;
    /**
     * Ten minutes (10 * 60 seconds) after the screen goes off, screenOff stops the service and
     * the battery listener. Any pending timer is cancelled first, so at most one countdown is ever
     * active.
     */
    fun start() {
        Timber.e("屏幕熄灭-开始计数----")
        stopTimer()
        Observable.timer(10 * 60, TimeUnit.SECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<Long> {
                override fun onSubscribe(d: Disposable) {
                    // The disposable is captured here, before the timer can fire, so a screen-on
                    // within ten minutes cancels screenOff.
                    disposable = d
                }

                override fun onNext(along: Long) {
                    Timber.e("屏幕熄灭-开始计数--时间到--")
                    screenOff();
                }

                override fun onError(e: Throwable) {}
                override fun onComplete() {}
            })
    }

    /**
     * Does nothing when no timer has been started or the last one has already been disposed.
     */
    fun stopTimer() {
        if (disposable != null && !disposable!!.isDisposed) {
            disposable!!.dispose();
        }
    }

    /**
     * Must stay paired with screenOn. Each call here undoes exactly one registerReceiver and
     * startService made there.
     */
    private fun screenOff() {
        isStartService = false;
        stopService(
            Intent(
                this@MainActivity,
                ServiceTask::class.java
            )
        )
        unregisterReceiver(batteryReceiver)
    }

    /**
     * Has no guard of its own. initData calls it unconditionally, and the SCREEN_ON branch calls
     * it only while isStartService is false.
     */
    private fun screenOn() {
        isStartService = true;
        // 开启service服务
        startService(
            Intent(
                this@MainActivity,
                ServiceTask::class.java
            )
        )
        registerReceiver(batteryReceiver, IntentFilter(Intent.ACTION_BATTERY_CHANGED))
    }

    val audioHelper by lazy {
        AudioMngHelper(this@MainActivity)
    }
    /**
     * Warning stage from 0 to 3. A band speaks only if the band above it has spoken since the last
     * reset, and the stage returns to 0 once the charge is 50% or more.
     */
    var batteryNum = 0
    var batteryReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            val action = intent?.action
            if (Intent.ACTION_BATTERY_CHANGED == action) {
                // getInt returns 0 when the key is absent. Missing extras make level null, and the
                // broadcast is ignored.
                val level: Int? = intent?.extras?.getInt("level")//获得当前电量
                val scale: Int? = intent?.extras?.getInt("scale")//获得总电量
                if (level != null) {
                    // Integer division: level 15 with scale 100 gives 15, and level 199 with scale
                    // 1000 gives 19. Both fall in the 11 to 19 band.
                    var batteryPercent =
                        level * 100 / scale!!;//最终得到电池的实际电量 ，可结合电池图片的更新 进行自定义显示
                    // The bands are 11–19, 6–10 and 1–5. Readings from 20 to 49, or 0, change
                    // nothing. While speech is busy or not ready, the warning waits for a later
                    // broadcast. Each warning raises the volume to 80 and restores the configured
                    // volume after six seconds.
                    if (19 >= batteryPercent && batteryPercent >= 11) {
                        if (!ttsUtils.speaking && ttsUtils.isSpeakReady && batteryNum == 0) {
                            audioHelper.setVoice100(80)
                            ttsUtils.speak("当前电量已少于20%，注意充电已确保刷卡正常进行")
                            batteryNum = 1
                            CoroutinesUtils.delayNowThread(6000) {
                                audioHelper.setVoice100(PrefsHelper.config.volume)
                            }
                        }
                    } else if (11 > batteryPercent && batteryPercent >= 6) {
                        if (!ttsUtils.speaking && ttsUtils.isSpeakReady && batteryNum == 1) {
                            audioHelper.setVoice100(80)
                            ttsUtils.speak("当前电量已少于10%，注意充电已确保刷卡正常进行")
                            batteryNum = 2
                            CoroutinesUtils.delayNowThread(6000) {
                                audioHelper.setVoice100(PrefsHelper.config.volume)
                            }
                        }
                    } else if (6 > batteryPercent && batteryPercent >= 1) {
                        if (!ttsUtils.speaking && ttsUtils.isSpeakReady && batteryNum == 2) {
                            audioHelper.setVoice100(80)
                            ttsUtils.speak("当前电量已少于5%，即将关机")
                            batteryNum = 3
                            CoroutinesUtils.delayNowThread(6000) {
                                audioHelper.setVoice100(PrefsHelper.config.volume)
                            }
                        }
                    } else if (100 >= batteryPercent && batteryPercent >= 50) {
                        batteryNum = 0
                    }

                }
            }
        }
    }

    /**
     * Stops ads and the service, and unregisters the battery receiver only while it is registered.
     * The camera release is wrapped because an unassigned lateinit cameraHelper throws. After the
     * timer is cancelled, System.exit ends the process, which also stops the attendance counter
     * loop.
     */
    override fun onDestroy() {
        PlayAds.destroy()
        stopService(
            Intent(
                this@MainActivity,
                ServiceTask::class.java
            )
        )
        if (isStartService) unregisterReceiver(batteryReceiver);
        try {
            cameraHelper.release()
        } catch (e: Exception) {
        }
        stopTimer()
        super.onDestroy()
        System.exit(0);
    }

}
