/*
 * The screen as the card presenter and model drive it: ReadCardModel picks the teacher or student
 * view from User.userType and sends unknown cards to showFailView with type 0, and Presenter
 * returns to showStandView after a result.
 */
package com.oblenix.terminal_base.baseMvp

import com.oblenix.terminal_base.bean.AdsBean
import com.oblenix.terminal_base.bean.User

interface BaseContract {
    interface View {
        fun showTeacherView(user: User)
        fun showStudentView(user: User)
        fun hideAllView()
        fun showStandView()
        fun showFailView(type: Int, cardNum: String)
        fun showStandAds(url: String)
        fun showStandText(content: String)
        fun showWebAds(data: MutableList<AdsBean>)
        fun updateTime()
    }
}
