/*
 * Holds one TextToSpeech engine for the process. init creates the engine and resets both flags;
 * isSpeakReady turns true only when the engine reports SUCCESS, and speaking follows the start and
 * end of each utterance, so callers can poll it to wait for speech to finish.
 */
package com.oblenix.terminal_base.utils.otherUtil

import android.content.Context
import android.speech.tts.TextToSpeech
import android.speech.tts.UtteranceProgressListener

@Suppress("ClassName")
object ttsUtils {
    var tts: TextToSpeech? = null
    @Volatile
    var isSpeakReady = false
    @Volatile
    var speaking = false

    fun init(context: Context) {
        isSpeakReady = false
        speaking = false
        tts = TextToSpeech(context) { status -> isSpeakReady = status == TextToSpeech.SUCCESS }.apply {
            setOnUtteranceProgressListener(object : UtteranceProgressListener() {
                override fun onStart(utteranceId: String?) {
                    speaking = true
                }

                override fun onDone(utteranceId: String?) {
                    speaking = false
                }

                @Deprecated("Deprecated in Java")
                override fun onError(utteranceId: String?) {
                    speaking = false
                }
            })
        }
    }

    fun speak(text: String) {
        // QUEUE_FLUSH drops anything still queued, and the text itself serves as the utterance id.
        tts?.speak(text, TextToSpeech.QUEUE_FLUSH, null, text)
    }
}
