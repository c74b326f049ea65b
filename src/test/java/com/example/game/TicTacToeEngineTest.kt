/*
 * The rules the jobs rest on: judging boards and the bot's choices.
 */
package com.example.game

import kotlin.random.Random
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

/**
 * Checks the engine directly, with no UI and no Android.
 */
class TicTacToeEngineTest {
    private val X = Mark.X
    private val O = Mark.O
    /**
     * n stands for an empty cell, so boards read as three rows of three values.
     */
    private val n: Mark? = null

    @Test
    fun everyLineWinsAndAFullBoardWithoutOneIsADraw() {
        // Each pattern is filled with O and every other cell left empty.
        TicTacToeEngine.WIN_PATTERNS.forEach { line ->
            val board = List(9) { if (it in line) O else null }
            assertEquals(GameOutcome.Win(WinLine(line, O)), TicTacToeEngine.evaluateBoard(board))
        }
        // The board rows are X O X, X O O and O X X: it is full and holds no line.
        assertEquals(GameOutcome.Draw, TicTacToeEngine.evaluateBoard(listOf(X, O, X, X, O, O, O, X, X)))
        // A full board that holds a line counts as a win, here X on the diagonal 0, 4, 8.
        assertEquals(
            GameOutcome.Win(WinLine(listOf(0, 4, 8), X)),
            TicTacToeEngine.evaluateBoard(listOf(X, O, X, O, X, O, O, X, X))
        )
        assertEquals(GameOutcome.InProgress, TicTacToeEngine.evaluateBoard(listOf(X, n, n, n, O, n, n, n, n)))
    }

    @Test
    fun noBotMoveOnAFinishedBoard() {
        // Every difficulty must return null once the game is over.
        BotDifficulty.entries.forEach { difficulty ->
            assertNull(TicTacToeEngine.chooseBotMove(listOf(X, X, X, O, O, n, n, n, n), O, difficulty))
            assertNull(TicTacToeEngine.chooseBotMove(listOf(X, O, X, X, O, O, O, X, X), O, difficulty))
        }
    }

    @Test
    fun unbeatableTakesAWinBeforeBlockingAndBlocksOtherwise() {
        // Twenty seeds are used so that a random tie-break cannot pass by luck.
        repeat(20) { seed ->
            val random = Random(seed)
            // O can win at 5 or block X at 2.
            assertEquals(5, TicTacToeEngine.chooseBotMove(listOf(X, X, n, O, O, n, X, n, n), O, BotDifficulty.UNBEATABLE, random))
            // O has no line to complete here, so the only urgent move is blocking X at 2.
            assertEquals(2, TicTacToeEngine.chooseBotMove(listOf(X, X, n, n, O, n, n, n, n), O, BotDifficulty.UNBEATABLE, random))
        }
    }

    @Test
    fun unbeatableNeverLosesWhicheverMarkItPlays() {
        // X always moves first; the bot plays each mark in turn, seeded by that mark's ordinal.
        Mark.entries.forEach { botMark -> playEveryLine(List(9) { null }, X, botMark, Random(botMark.ordinal)) }
    }

    /** Tries every human reply against the bot's choices until each game ends. */
    private fun playEveryLine(board: List<Mark?>, turn: Mark, botMark: Mark, random: Random) {
        // The whole game tree is walked. Any win along the way must be the bot's, and a draw or
        // win ends the branch.
        val outcome = TicTacToeEngine.evaluateBoard(board)
        if (outcome is GameOutcome.Win) assertEquals(botMark, outcome.winLine.winner)
        if (outcome !is GameOutcome.InProgress) return
        val moves = if (turn == botMark) {
            // The bot makes its one chosen move; !! fails the test if it returns none while the
            // game is still in progress.
            listOf(TicTacToeEngine.chooseBotMove(board, botMark, BotDifficulty.UNBEATABLE, random)!!)
        } else {
            // The human branches into every empty cell.
            board.indices.filter { board[it] == null }
        }
        moves.forEach { move ->
            playEveryLine(board.toMutableList().also { it[move] = turn }, turn.opponent(), botMark, random)
        }
    }
}
