/*
 * Handles each swipe on the reader thread: it looks the card up in the in-memory maps and shows a
 * failure for an unknown card. For a known card it saves an AttendanceInfoBean with isUpload 0,
 * takes a photo, and shows the teacher or student result on the main thread.
 */
package com.terminal_old_handset.terminal_face.mvp

import com.oblenix.terminal_base.application.BaseApplication
import com.oblenix.terminal_base.baseMvp.BaseContract
import com.oblenix.terminal_base.bean.AttendacePicBean
import com.oblenix.terminal_base.bean.AttendanceInfoBean
import com.oblenix.terminal_base.bean.User
import com.oblenix.terminal_base.utils.camera.CameraHelpers
import com.oblenix.terminal_base.utils.kotlin_coroutines.CoroutinesUtils

/** From a card number to its owner: records the attendance and the photo, and shows the result. */
class ReadCardModel {
    var view: BaseContract.View? = null
    private var camera: CameraHelpers? = null

    fun setCameraHelpers(camera: CameraHelpers?) {
        this.camera = camera
    }

    fun readCard(cardNo: String) {
        // A card whose userId has no User is treated as unknown, the same as a card missing from
        // the map.
        val user = BaseApplication.getAllCards()[cardNo]?.let { BaseApplication.getAllUsersByCards()[it.userId] }
        if (user == null) {
            CoroutinesUtils.mainThread { view?.showFailView(0, cardNo) }
            return
        }
        val now = System.currentTimeMillis()
        AttendanceInfoBean().apply {
            userId = user.userId
            this.cardNo = cardNo
            time = now
        }.save()
        // The name joins card and time: card 101 at time 5000 gives 101_5000.jpg, stored in the
        // row as /101_5000.jpg.
        val name = "${cardNo}_$now.jpg"
        camera?.takePhoto(name) { AttendacePicBean().apply { pic = "/$name" }.save() }
        CoroutinesUtils.mainThread {
            if (user.userType == User.TEACHER) view?.showTeacherView(user) else view?.showStudentView(user)
        }
    }
}
