/*
 * Groups a status label with its accent, container color and optional icon resource, and draws
 * the round's status banner from it.
 */
package com.example.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.example.R
import com.example.game.GameMode
import com.example.game.GameOutcome
import com.example.game.Mark
import com.example.game.TicTacToeUiState
import com.example.ui.theme.LocalGameColors

private data class StatusVisual(
    val text: String,
    val accent: Color,
    val container: Color,
    val iconRes: Int?
)

/**
 * Shows the round's status: the winner, a draw, the bot thinking, or whose turn it is, naming the
 * human and the bot when playing against the bot.
 */
@Composable
fun TurnStatusBanner(state: TicTacToeUiState, modifier: Modifier = Modifier) {
    val colors = LocalGameColors.current
    fun accentOf(mark: Mark) = if (mark == Mark.X) colors.playerX else colors.playerO
    fun containerOf(mark: Mark) = if (mark == Mark.X) colors.playerXContainer else colors.playerOContainer
    val vsBot = state.gameMode == GameMode.VS_BOT
    val visual = when (val outcome = state.outcome) {
        is GameOutcome.Win -> {
            val winner = outcome.winLine.winner
            val text = when {
                !vsBot -> stringResource(R.string.status_wins, winner.name)
                winner == state.humanMark -> stringResource(R.string.status_you_win)
                else -> stringResource(R.string.status_bot_wins)
            }
            StatusVisual(text, colors.winGold, colors.winGoldContainer, null)
        }
        GameOutcome.Draw -> StatusVisual(
            stringResource(R.string.status_draw),
            MaterialTheme.colorScheme.onSurfaceVariant,
            MaterialTheme.colorScheme.surfaceContainerHighest,
            null
        )
        GameOutcome.InProgress -> {
            val turn = state.currentTurn
            val text = when {
                !vsBot -> stringResource(R.string.status_turn, turn.name)
                state.isBotThinking -> stringResource(R.string.status_bot_thinking)
                turn == state.humanMark -> stringResource(R.string.status_your_turn, turn.name)
                else -> stringResource(R.string.status_bot_turn, turn.name)
            }
            StatusVisual(text, accentOf(turn), containerOf(turn), null)
        }
    }
    Surface(
        modifier = modifier.fillMaxWidth(),
        shape = RoundedCornerShape(20.dp),
        color = visual.container,
        contentColor = visual.accent
    ) {
        Row(
            modifier = Modifier.padding(horizontal = 16.dp, vertical = 12.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp, Alignment.CenterHorizontally),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(text = visual.text, style = MaterialTheme.typography.titleMedium, color = visual.accent)
        }
    }
}
