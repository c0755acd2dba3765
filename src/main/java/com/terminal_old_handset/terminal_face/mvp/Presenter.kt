/*
 * Connects the card reader, the model and the view. attachView gives the presenter and
 * ReadCardModel the same view, initCard sends each card line to readCard on the reader thread, and
 * startStand schedules the return to stand-by.
 */
package com.terminal_old_handset.terminal_face.mvp

import com.oblenix.terminal_base.baseMvp.BaseContract
import com.oblenix.terminal_base.utils.cardUtils.CardUtils
import com.oblenix.terminal_base.utils.kotlin_coroutines.CoroutinesUtils
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay

class Presenter {
    private var view: BaseContract.View? = null
    private var standJob: Job? = null
    val readCardModel = ReadCardModel()

    fun attachView(view: BaseContract.View) {
        this.view = view
        readCardModel.view = view
    }

    fun initCard() {
        CardUtils.setOnCardListener { readCardModel.readCard(it) }
        CardUtils.openHandset()
    }

    /** Back to the stand-by view a few seconds after a result; a newer result starts the wait again. */
    fun startStand() {
        // Cancelling first means that swipes 2 s apart keep the result on screen until 3 s after
        // the last one.
        standJob?.cancel()
        standJob = CoroutinesUtils.mainThread {
            delay(3000)
            view?.showStandView()
        }
    }
}
