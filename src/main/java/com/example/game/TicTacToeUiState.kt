/*
 * Immutable snapshot of a tic-tac-toe round and its surrounding session: the nine-cell board, the
 * order of moves, turn and mode settings, running scores and streak, and display preferences.
 * Derived properties compute the bot's mark and whether undo or any recorded score applies.
 */
package com.example.game

data class TicTacToeUiState(
    val board: List<Mark?> = List(9) { null },
    /** Cell indices in the order moves were played this round. */
    val moveHistory: List<Int> = emptyList(),
    val currentTurn: Mark = Mark.X,
    val startingMark: Mark = Mark.X,
    val gameMode: GameMode = GameMode.VS_BOT,
    val difficulty: BotDifficulty = BotDifficulty.SMART,
    val humanMark: Mark = Mark.X,
    val outcome: GameOutcome = GameOutcome.InProgress,
    val isBotThinking: Boolean = false,
    val xWins: Int = 0,
    val oWins: Int = 0,
    val draws: Int = 0,
    val winStreak: Int = 0,
    val streakHolder: Mark? = null,
    /** Index of the most recently placed mark, if any. */
    val lastMoveIndex: Int? = null,
    val soundEnabled: Boolean = true,
    /** null when no theme override is set. */
    val darkThemeOverride: Boolean? = null,
) {
    // Computed from humanMark on every read rather than stored, so the two cannot disagree.
    val botMark: Mark get() = humanMark.opponent()

    /**
     * Undo is only allowed while the game is in progress and the bot is not thinking:
     *  - TWO_PLAYERS: at least one move has been played.
     *  - VS_BOT: at least one of the played moves is the human player's.
     */
    val canUndo: Boolean
        get() {
            if (outcome !is GameOutcome.InProgress) return false
            if (isBotThinking) return false
            return when (gameMode) {
                GameMode.TWO_PLAYERS -> moveHistory.isNotEmpty()
                // Indexes board with each history entry, so entries must be 0 to 8. For example,
                // history [4, 0] with X human at cell 4 allows undo, while history [0] holding
                // only the bot's move does not.
                GameMode.VS_BOT -> moveHistory.any { board[it] == humanMark }
            }
        }

    // False for a fresh state where all three counters are zero.
    val hasAnyScore: Boolean get() = xWins > 0 || oWins > 0 || draws > 0
}
