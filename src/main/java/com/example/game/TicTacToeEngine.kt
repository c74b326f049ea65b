/*
 * Judges tic-tac-toe results and picks bot moves on a 9-cell board, with empty cells held as null.
 * evaluateBoard is the single judge, and chooseBotMove, the immediate-win scan and minimax all
 * call it on candidate boards. chooseBotMove rejects finished or full boards, then mixes one-move
 * win or block lookups, random picks and an alpha-beta minimax according to difficulty. The search
 * places and clears marks in place on one copied list, so the caller's board is never changed.
 */
package com.example.game

import kotlin.random.Random

object TicTacToeEngine {
    /**
     * Eight lines of three cell indices: three rows, three columns and two diagonals.
     * evaluateBoard scans them in this order and reports the first fully matched one.
     */
    val WIN_PATTERNS: List<List<Int>> = listOf(
        listOf(0, 1, 2),
        listOf(3, 4, 5),
        listOf(6, 7, 8),
        listOf(0, 3, 6),
        listOf(1, 4, 7),
        listOf(2, 5, 8),
        listOf(0, 4, 8),
        listOf(2, 4, 6)
    )

    /**
     * These are the corners and the center. UNBEATABLE picks one of them at random on an empty
     * board instead of searching the full tree.
     */
    private val OPENING_SQUARES = listOf(0, 2, 4, 6, 8)

    fun evaluateBoard(board: List<Mark?>): GameOutcome {
        // Any other size throws IllegalArgumentException, which also keeps the fixed indices in
        // WIN_PATTERNS in range.
        require(board.size == 9) { "Board must contain exactly 9 cells." }

        WIN_PATTERNS.forEach { pattern ->
            val a = board[pattern[0]]
            val b = board[pattern[1]]
            val c = board[pattern[2]]

            // The a != null check keeps three empty cells from counting as a line.
            if (a != null && a == b && a == c) {
                return GameOutcome.Win(
                    WinLine(
                        indices = pattern,
                        winner = a
                    )
                )
            }
        }

        // This is reached only when no line is complete, so a full board here is a Draw. A full
        // board that holds a line is reported as a Win.
        return if (board.all { it != null }) GameOutcome.Draw else GameOutcome.InProgress
    }

    fun chooseBotMove(
        board: List<Mark?>,
        botMark: Mark,
        difficulty: BotDifficulty,
        random: Random = Random.Default
    ): Int? {
        val availableMoves = board.indices.filter { board[it] == null }
        if (availableMoves.isEmpty()) return null

        // Returns null once the game is decided, even when cells remain, so no move follows a win.
        if (evaluateBoard(board) !is GameOutcome.InProgress) return null
        val humanMark = botMark.opponent()

        return when (difficulty) {
            // CASUAL takes its own winning move only 55% of the time and blocks the opponent only
            // 35% of the time. Otherwise, or when neither exists, it plays a uniformly random
            // empty cell. Each takeIf draws a fresh float, so a skipped win falls through to the
            // block check.
            BotDifficulty.CASUAL -> {
                findImmediateWinningMove(board = board, mark = botMark)
                    ?.takeIf { random.nextFloat() < 0.55f }
                    ?: findImmediateWinningMove(board = board, mark = humanMark)
                        ?.takeIf { random.nextFloat() < 0.35f }
                    ?: availableMoves.random(random)
            }

            // SMART always takes a win and blocks 85% of the time. Failing both, it runs minimax
            // 65% of the time and plays a random cell otherwise.
            BotDifficulty.SMART -> {
                findImmediateWinningMove(board = board, mark = botMark)
                    ?: findImmediateWinningMove(board = board, mark = humanMark)
                        ?.takeIf { random.nextFloat() < 0.85f }
                    ?: if (random.nextFloat() < 0.65f) {
                        findBestMinimaxMove(board = board, botMark = botMark, random = random)
                    } else {
                        availableMoves.random(random)
                    }
            }

            BotDifficulty.UNBEATABLE -> {
                // Nine available moves means the board is empty.
                if (availableMoves.size == 9) {
                    OPENING_SQUARES.random(random)
                } else {
                    findBestMinimaxMove(board = board, botMark = botMark, random = random)
                }
            }
        }
    }

    /**
     * Tries each empty cell on a copy and returns the lowest index that completes a line for mark,
     * or null. The winner check stops a line already held by the other mark from being returned.
     */
    private fun findImmediateWinningMove(board: List<Mark?>, mark: Mark): Int? {
        for (index in board.indices) {
            if (board[index] != null) continue

            val candidate = board.toMutableList()
            candidate[index] = mark
            val outcome = evaluateBoard(candidate)
            if (outcome is GameOutcome.Win && outcome.winLine.winner == mark) {
                return index
            }
        }
        return null
    }

    /**
     * Places botMark in each empty cell in turn and scores it with minimax, the opponent to move
     * next. It keeps every cell tied for the top score and returns one of them at random. It needs
     * at least one empty cell, which chooseBotMove guarantees.
     */
    private fun findBestMinimaxMove(
        board: List<Mark?>,
        botMark: Mark,
        random: Random
    ): Int {
        val workingBoard = board.toMutableList()
        var bestScore = Int.MIN_VALUE
        val bestMoves = mutableListOf<Int>()

        for (index in workingBoard.indices) {
            if (workingBoard[index] != null) continue
            workingBoard[index] = botMark
            val score = minimax(
                board = workingBoard,
                depth = 0,
                isMaximizing = false,
                botMark = botMark,
                alphaInitial = Int.MIN_VALUE,
                betaInitial = Int.MAX_VALUE
            )
            // The trial mark is undone so each cell is scored from the same position.
            workingBoard[index] = null

            when {
                score > bestScore -> {
                    bestScore = score
                    bestMoves.clear()
                    bestMoves += index
                }

                score == bestScore -> bestMoves += index
            }
        }

        return bestMoves.random(random)
    }

    /**
     * Alpha-beta minimax scored from botMark's view: a bot win scores 10 - depth, a loss depth -
     * 10, and a draw 0. For example, a trial move that wins at once scores 10, while a win two
     * plies later scores 8, so faster wins and slower losses are preferred.
     */
    private fun minimax(
        board: MutableList<Mark?>,
        depth: Int,
        isMaximizing: Boolean,
        botMark: Mark,
        alphaInitial: Int,
        betaInitial: Int
    ): Int {
        when (val outcome = evaluateBoard(board)) {
            is GameOutcome.Win -> {
                return if (outcome.winLine.winner == botMark) {
                    10 - depth
                } else {
                    depth - 10
                }
            }

            GameOutcome.Draw -> return 0
            GameOutcome.InProgress -> Unit
        }

        var alpha = alphaInitial
        var beta = betaInitial
        // isMaximizing means botMark is the side to move.
        val currentPlayer = if (isMaximizing) botMark else botMark.opponent()

        if (isMaximizing) {
            var best = Int.MIN_VALUE
            for (index in board.indices) {
                if (board[index] != null) continue
                board[index] = currentPlayer
                val score = minimax(board, depth + 1, false, botMark, alpha, beta)
                // The cell is restored before the next sibling, because one list is shared by the
                // whole search.
                board[index] = null
                best = maxOf(best, score)
                alpha = maxOf(alpha, best)
                // Prune here: the minimizing caller already holds a result no higher than beta, so
                // the remaining cells cannot change its choice.
                if (beta <= alpha) break
            }
            return best
        } else {
            var best = Int.MAX_VALUE
            for (index in board.indices) {
                if (board[index] != null) continue
                board[index] = currentPlayer
                val score = minimax(board, depth + 1, true, botMark, alpha, beta)
                board[index] = null
                best = minOf(best, score)
                beta = minOf(beta, best)
                // Prune here: the maximizing caller already holds alpha or better, so further
                // replies are irrelevant.
                if (beta <= alpha) break
            }
            return best
        }
    }
}
