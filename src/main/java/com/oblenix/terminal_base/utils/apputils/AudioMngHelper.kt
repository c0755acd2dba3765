/*
 * Sets the media volume as a share of the music stream's maximum.
 */
package com.oblenix.terminal_base.utils.apputils

import android.content.Context
import android.media.AudioManager

class AudioMngHelper(context: Context) {
    private val audio = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager

    /** Sets the music stream to [percent] of its maximum. */
    fun setVoice100(percent: Int) {
        val max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC)
        // Integer arithmetic rounds down: with a maximum of 15, percent 60 gives 15 * 60 / 100 =
        // 9.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, max * percent / 100, 0)
    }
}
