package com.oblenix.terminal_base.utils.otherUtil

import android.content.Context
import android.speech.tts.TextToSpeech
import android.speech.tts.UtteranceProgressListener

@Suppress("ClassName")
object ttsUtils {
    var tts: TextToSpeech? = null
    @Volatile
    var isSpeekReady = false
    @Volatile
    var speeking = false

    fun init(context: Context) {
        isSpeekReady = false
        speeking = false
        tts = TextToSpeech(context) { status -> isSpeekReady = status == TextToSpeech.SUCCESS }.apply {
            setOnUtteranceProgressListener(object : UtteranceProgressListener() {
                override fun onStart(utteranceId: String?) {
                    speeking = true
                }

                override fun onDone(utteranceId: String?) {
                    speeking = false
                }

                @Deprecated("Deprecated in Java")
                override fun onError(utteranceId: String?) {
                    speeking = false
                }
            })
        }
    }

    fun speak(text: String) {
        tts?.speak(text, TextToSpeech.QUEUE_FLUSH, null, text)
    }
}
