/*
 * Draws the whole game screen from one TicTacToeUiState snapshot and forwards every user action
 * unchanged through the callback parameters, so it holds no game state of its own. The layout is
 * chosen from the width left after system insets. Both branches build the same components with the
 * same arguments and differ only in order and sizing. The board is disabled while the bot is
 * thinking, and a new round can be started only once the outcome is no longer InProgress.
 */
package com.example.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.example.game.BotDifficulty
import com.example.game.GameMode
import com.example.game.GameOutcome
import com.example.game.Mark
import com.example.game.TicTacToeUiState
import com.example.ui.components.ActionControlsRow
import com.example.ui.components.BrandFooter
import com.example.ui.components.GameTopBar
import com.example.ui.components.ModeAndSettingsPanel
import com.example.ui.components.ScoreboardRow
import com.example.ui.components.TicTacToeBoard
import com.example.ui.components.TurnStatusBanner
import com.example.ui.theme.LocalGameColors

/**
 * The single screen composition of the Tic Tac Toe application.
 * Uses a full-screen Scaffold with an adaptive layout:
 * - Compact width (< 680dp): vertical scrolling Column layout.
 * - Wide width (>= 680dp): side-by-side Row layout with controls on the left and the centered board on the right.
 */
@Composable
fun TicTacToeScreen(
    state: TicTacToeUiState,
    isDarkTheme: Boolean,
    onCellClick: (Int) -> Unit,
    onSelectMode: (GameMode) -> Unit,
    onSelectDifficulty: (BotDifficulty) -> Unit,
    onSelectHumanMark: (Mark) -> Unit,
    onNewRound: () -> Unit,
    onUndoMove: () -> Unit,
    onResetScores: () -> Unit,
    onToggleSound: () -> Unit,
    onToggleTheme: () -> Unit,
    modifier: Modifier = Modifier
) {
    // Read once per composition; the drawBehind lambda captures these colours, so a change in the
    // provided game colours recomposes and redraws the gradient.
    val colors = LocalGameColors.current

    // The transparent container lets the gradient drawn behind the Scaffold show through.
    // safeDrawing insets make innerPadding cover system bars and cutouts, and that padding is
    // applied to the BoxWithConstraints below.
    Scaffold(
        modifier = modifier
            .fillMaxSize()
            // Attach ambient elegant background gradient
            .drawBehind {
                // The gradient runs diagonally from the top-left corner to the bottom-right corner
                // of the drawn area. On an 800 by 1600 pixel area, for example, it ends at (800,
                // 1600). It is recomputed on every draw, so resizing or rotation keeps the corners
                // matched.
                drawRect(
                    brush = Brush.linearGradient(
                        colors = listOf(colors.ambientTop, colors.ambientBottom),
                        start = Offset.Zero,
                        end = Offset(size.width, size.height)
                    )
                )
            },
        containerColor = Color.Transparent,
        contentWindowInsets = WindowInsets.safeDrawing
    ) { innerPadding ->
        BoxWithConstraints(
            modifier = Modifier
                .fillMaxSize()
                .padding(innerPadding)
        ) {
            // maxWidth is measured inside innerPadding, so horizontal insets count against the
            // threshold. For example, a 700dp window with 24dp of inset on each side leaves 652dp
            // and takes the compact branch.
            val isWideLayout = maxWidth >= 680.dp

            // Both branches repeat the same component calls, so any change to a component's
            // arguments has to be made in both places to keep the two layouts consistent.
            if (isWideLayout) {
                // Side-by-Side Horizontal Layout
                Row(
                    modifier = Modifier
                        .fillMaxSize()
                        .padding(horizontal = 28.dp, vertical = 14.dp),
                    horizontalArrangement = Arrangement.spacedBy(32.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // Left Controls Panels
                    Column(
                        modifier = Modifier
                            .weight(1f)
                            .widthIn(max = 460.dp)
                            .verticalScroll(rememberScrollState()),
                        verticalArrangement = Arrangement.spacedBy(14.dp),
                        horizontalAlignment = Alignment.Start
                    ) {
                        // The top bar receives only flags taken from state plus the three raw
                        // callbacks. The theme flag comes from the isDarkTheme parameter, not from
                        // the game state.
                        GameTopBar(
                            isDarkTheme = isDarkTheme,
                            isSoundEnabled = state.soundEnabled,
                            hasAnyScore = state.hasAnyScore,
                            onToggleTheme = onToggleTheme,
                            onToggleSound = onToggleSound,
                            onResetScores = onResetScores
                        )

                        // The panel shows whatever selections the state holds. A tap only calls
                        // back, so the highlighted choice changes once the caller publishes new
                        // state.
                        ModeAndSettingsPanel(
                            selectedMode = state.gameMode,
                            selectedDifficulty = state.difficulty,
                            humanMark = state.humanMark,
                            onSelectMode = onSelectMode,
                            onSelectDifficulty = onSelectDifficulty,
                            onSelectHumanMark = onSelectHumanMark
                        )

                        // The scoreboard and the banner below both take the whole state and pick
                        // out their own fields, so they stay in step with the same snapshot as the
                        // board.
                        ScoreboardRow(state = state)

                        // The banner sits directly above the action buttons in this column, while
                        // the board is in the separate right-hand half.
                        TurnStatusBanner(state = state)

                        // canStartNewRound is true for every outcome except InProgress, so New
                        // Round is offered only after a win or draw has ended the round.
                        ActionControlsRow(
                            canUndo = state.canUndo,
                            canStartNewRound = state.outcome !is GameOutcome.InProgress,
                            onUndoMove = onUndoMove,
                            onNewRound = onNewRound
                        )

                        // The footer is the last child of a vertically scrolling column, so on
                        // short windows it is reached by scrolling together with the controls.
                        BrandFooter()
                    }

                    // Fixed Board Container Centered
                    Box(
                        modifier = Modifier
                            .weight(1f)
                            .fillMaxHeight(),
                        contentAlignment = Alignment.Center
                    ) {
                        // isInteractionEnabled is false while the bot is thinking, which keeps player taps
                        // from landing between the bot's turn and its move. The Box centres the
                        // board, capped at 440dp, in the right half of the row.
                        TicTacToeBoard(
                            board = state.board,
                            outcome = state.outcome,
                            lastMoveIndex = state.lastMoveIndex,
                            isInteractionEnabled = !state.isBotThinking,
                            onCellClick = onCellClick,
                            modifier = Modifier.widthIn(max = 440.dp)
                        )
                    }
                }
            } else {
                // Standard Smartphone Portrait Vertical Layout
                Box(
                    modifier = Modifier
                        .fillMaxSize()
                        .verticalScroll(rememberScrollState()),
                    contentAlignment = Alignment.TopCenter
                ) {
                    // The outer Box scrolls, and this column is capped at 480dp and centred by
                    // TopCenter. On a 600dp window the column is 480dp wide with 440dp of content,
                    // so the board fills 400dp. On a 360dp phone the content is 320dp and the
                    // board fills all of it.
                    Column(
                        modifier = Modifier
                            .fillMaxWidth()
                            .widthIn(max = 480.dp)
                            .padding(horizontal = 20.dp, vertical = 12.dp),
                        horizontalAlignment = Alignment.CenterHorizontally,
                        verticalArrangement = Arrangement.spacedBy(14.dp)
                    ) {
                        // Header Toolbar row
                        GameTopBar(
                            isDarkTheme = isDarkTheme,
                            isSoundEnabled = state.soundEnabled,
                            hasAnyScore = state.hasAnyScore,
                            onToggleTheme = onToggleTheme,
                            onToggleSound = onToggleSound,
                            onResetScores = onResetScores
                        )

                        // Setting Tabs Panel
                        ModeAndSettingsPanel(
                            selectedMode = state.gameMode,
                            selectedDifficulty = state.difficulty,
                            humanMark = state.humanMark,
                            onSelectMode = onSelectMode,
                            onSelectDifficulty = onSelectDifficulty,
                            onSelectHumanMark = onSelectHumanMark
                        )

                        // Stats Glass Card Row
                        ScoreboardRow(state = state)

                        // Active dynamic Turn status panel
                        TurnStatusBanner(state = state)

                        // The interactive Grid board, capped at 400dp wide
                        TicTacToeBoard(
                            board = state.board,
                            outcome = state.outcome,
                            lastMoveIndex = state.lastMoveIndex,
                            isInteractionEnabled = !state.isBotThinking,
                            onCellClick = onCellClick,
                            modifier = Modifier
                                .fillMaxWidth()
                                .widthIn(max = 400.dp)
                        )

                        // Action buttons (Undo & New Round)
                        ActionControlsRow(
                            canUndo = state.canUndo,
                            canStartNewRound = state.outcome !is GameOutcome.InProgress,
                            onUndoMove = onUndoMove,
                            onNewRound = onNewRound
                        )

                        // Branding footer
                        BrandFooter()

                        // Bottom spacer for lovely breathing space
                        Spacer(modifier = Modifier.height(4.dp))
                    }
                }
            }
        }
    }
}
