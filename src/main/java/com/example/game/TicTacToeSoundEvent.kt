/*
 * Enumerates the game's sound cues for marks placed, outcomes and control actions.
 */
package com.example.game

enum class TicTacToeSoundEvent {
    MOVE_X,
    MOVE_O,
    WIN_FANFARE,
    DRAW_CHIME,
    UNDO_TAP,
    SOUND_ON_CHIME
}
