/*
 * The screen's panels around the board: the top bar with the title, theme and sound toggles and
 * the score reset; the mode, difficulty and mark choices; the scoreboard; and the undo and new
 * round controls. Each is stateless: it shows the values it is given and only calls back on taps.
 */
package com.example.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.FilledTonalButton
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import com.example.R
import com.example.game.BotDifficulty
import com.example.game.GameMode
import com.example.game.Mark
import com.example.game.TicTacToeUiState
import com.example.ui.theme.LocalGameColors

/**
 * Draws a single full-width row and holds no state, so each button and the chip change only after
 * the caller passes new flags in. The title's weight(1f) takes all width the controls leave over,
 * which pushes them to the row's end.
 */
@Composable
fun GameTopBar(
    isDarkTheme: Boolean,
    isSoundEnabled: Boolean,
    hasAnyScore: Boolean,
    onToggleTheme: () -> Unit,
    onToggleSound: () -> Unit,
    onResetScores: () -> Unit,
    modifier: Modifier = Modifier
) {
    Row(
        modifier = modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(
            text = stringResource(R.string.app_name),
            style = MaterialTheme.typography.headlineSmall,
            color = MaterialTheme.colorScheme.onBackground,
            modifier = Modifier.weight(1f)
        )
        // The reset is offered only once there is a score to clear.
        if (hasAnyScore) {
            GameHudResetButton(onClick = onResetScores)
        }
        // The label is read here, outside the button, because the semantics block below is not a
        // composable lambda and cannot call stringResource. The spoken description is a different
        // string from the visible text, so it can describe the current theme while the button
        // shows the action.
        val themeLabel = stringResource(if (isDarkTheme) R.string.cd_theme_dark else R.string.cd_theme_light)
        FilledTonalButton(
            onClick = onToggleTheme,
            modifier = Modifier.semantics(mergeDescendants = true) { contentDescription = themeLabel }
        ) {
            Text(stringResource(if (isDarkTheme) R.string.action_theme_dark else R.string.action_theme_light))
        }
        // One string serves as both the chip's visible label and its description, so what is read
        // out always matches what is shown.
        val soundLabel = stringResource(if (isSoundEnabled) R.string.action_sound_on else R.string.action_sound_off)
        // Tapping only calls onToggleSound. The chip's selected look changes once the caller
        // passes a flipped isSoundEnabled back in.
        FilterChip(
            selected = isSoundEnabled,
            onClick = onToggleSound,
            label = { Text(soundLabel) },
            modifier = Modifier.semantics(mergeDescendants = true) { contentDescription = soundLabel }
        )
    }
}

/**
 * Each chip's selected flag is an equality test against the current value, so only the chip that
 * matches is marked in its row. A tap reports that chip's value even when it is already selected,
 * so the callbacks must cope with a repeated value.
 */
@Composable
fun ModeAndSettingsPanel(
    selectedMode: GameMode,
    selectedDifficulty: BotDifficulty,
    humanMark: Mark,
    onSelectMode: (GameMode) -> Unit,
    onSelectDifficulty: (BotDifficulty) -> Unit,
    onSelectHumanMark: (Mark) -> Unit,
    modifier: Modifier = Modifier
) {
    Column(
        modifier = modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(4.dp)
    ) {
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // Mode chips are shown in every mode; the rows below depend on the mode chosen here.
            ChoiceChip(stringResource(R.string.mode_vs_bot), selectedMode == GameMode.VS_BOT) {
                onSelectMode(GameMode.VS_BOT)
            }
            ChoiceChip(stringResource(R.string.mode_two_players), selectedMode == GameMode.TWO_PLAYERS) {
                onSelectMode(GameMode.TWO_PLAYERS)
            }
        }
        // Difficulty and mark only apply against the bot.
        if (selectedMode == GameMode.VS_BOT) {
            // All three difficulty chips are listed by hand, each sending its own constant.
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                ChoiceChip(stringResource(R.string.difficulty_casual), selectedDifficulty == BotDifficulty.CASUAL) {
                    onSelectDifficulty(BotDifficulty.CASUAL)
                }
                ChoiceChip(stringResource(R.string.difficulty_smart), selectedDifficulty == BotDifficulty.SMART) {
                    onSelectDifficulty(BotDifficulty.SMART)
                }
                ChoiceChip(stringResource(R.string.difficulty_unbeatable), selectedDifficulty == BotDifficulty.UNBEATABLE) {
                    onSelectDifficulty(BotDifficulty.UNBEATABLE)
                }
            }
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // One chip per mark, in the enum's declared order. The label formats mark.name
                // into play_as_mark, which gives texts such as "Play as O".
                Mark.entries.forEach { mark ->
                    ChoiceChip(stringResource(R.string.play_as_mark, mark.name), humanMark == mark) {
                        onSelectHumanMark(mark)
                    }
                }
            }
        }
    }
}

/**
 * A FilterChip with only a text label, shared by the three rows of choices above.
 */
@Composable
private fun ChoiceChip(label: String, selected: Boolean, onClick: () -> Unit) {
    FilterChip(selected = selected, onClick = onClick, label = { Text(label) })
}

/**
 * Reads everything from the given UI state. All four pills take weight(1f), so they split the
 * row's width evenly.
 */
@Composable
fun ScoreboardRow(state: TicTacToeUiState, modifier: Modifier = Modifier) {
    val colors = LocalGameColors.current
    // With a streak holder the title names its mark, giving for example "Streak X"; with no holder
    // it falls back to the plain streak title.
    val streakTitle = state.streakHolder?.let { stringResource(R.string.score_streak_holder, it.name) }
        ?: stringResource(R.string.score_streak)
    Row(
        modifier = modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        GameMetricPill(stringResource(R.string.score_x_wins), state.xWins, colors.playerX, colors.playerXContainer, Modifier.weight(1f))
        GameMetricPill(stringResource(R.string.score_o_wins), state.oWins, colors.playerO, colors.playerOContainer, Modifier.weight(1f))
        // Draws belong to neither player, so this pill uses neutral scheme colours instead of the
        // player tokens.
        GameMetricPill(
            stringResource(R.string.score_draws),
            state.draws,
            MaterialTheme.colorScheme.onSurfaceVariant,
            MaterialTheme.colorScheme.surfaceContainerHighest,
            Modifier.weight(1f)
        )
        GameMetricPill(streakTitle, state.winStreak, colors.winGold, colors.winGoldContainer, Modifier.weight(1f))
    }
}

/**
 * Enabling is decided by the caller through canUndo and canStartNewRound. A disabled button
 * ignores taps, so its callback fires only when the caller allows it.
 */
@Composable
fun ActionControlsRow(
    canUndo: Boolean,
    canStartNewRound: Boolean,
    onUndoMove: () -> Unit,
    onNewRound: () -> Unit,
    modifier: Modifier = Modifier
) {
    Row(
        modifier = modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(12.dp, Alignment.CenterHorizontally)
    ) {
        // The undo label goes in as a content description, and the enabled state is passed
        // straight through.
        GameHudActionButton(
            onClick = onUndoMove,
            contentDescription = stringResource(R.string.action_undo),
            enabled = canUndo
        )
        // A minimum height of 48.dp keeps the button at least the usual touch-target size.
        Button(
            onClick = onNewRound,
            enabled = canStartNewRound,
            shape = RoundedCornerShape(24.dp),
            modifier = Modifier.defaultMinSize(minHeight = 48.dp)
        ) {
            Text(stringResource(R.string.action_new_round))
        }
    }
}
