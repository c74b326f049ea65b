/*
 * Plays the game's sound cues as Android ToneGenerator tones on the music stream, one tone of its
 * own for each TicTacToeSoundEvent, so no sound files are needed. release() frees the generator.
 */
package com.example.game

import android.content.Context
import android.media.AudioManager
import android.media.ToneGenerator

class TicTacToeSoundPlayer(context: Context) {

    private val toneGenerator = ToneGenerator(AudioManager.STREAM_MUSIC, VOLUME)

    fun play(event: TicTacToeSoundEvent) {
        val (tone, durationMs) = when (event) {
            TicTacToeSoundEvent.MOVE_X -> ToneGenerator.TONE_PROP_BEEP to 80
            TicTacToeSoundEvent.MOVE_O -> ToneGenerator.TONE_PROP_BEEP2 to 80
            TicTacToeSoundEvent.WIN_FANFARE -> ToneGenerator.TONE_CDMA_ALERT_CALL_GUARD to 600
            TicTacToeSoundEvent.DRAW_CHIME -> ToneGenerator.TONE_PROP_PROMPT to 300
            TicTacToeSoundEvent.UNDO_TAP -> ToneGenerator.TONE_PROP_ACK to 120
            TicTacToeSoundEvent.SOUND_ON_CHIME -> ToneGenerator.TONE_SUP_CONFIRM to 200
        }
        toneGenerator.startTone(tone, durationMs)
    }

    fun release() {
        toneGenerator.release()
    }

    private companion object {
        const val VOLUME = 80
    }
}
