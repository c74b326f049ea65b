/*
 * Result of evaluateBoard: in progress, a win carrying its WinLine, or a draw.
 */
package com.example.game

sealed interface GameOutcome {
    data object InProgress : GameOutcome
    data class Win(val winLine: WinLine) : GameOutcome
    data object Draw : GameOutcome
}
