/*
 * Renders a 3x3 tic-tac-toe board in Compose from a flat list of marks, reporting taps by cell
 * index. TicTacToeBoard derives per-cell flags (winning, dimmed, recent, enabled) from the outcome
 * and last move and hands them to BoardCell. BoardCell animates its own colors, scale and alpha
 * and hosts AnimatedMarkGlyph, which draws an X or O progressively. On a win, WinningStrikeOverlay
 * draws a growing line over the same grid by recomputing cell centers from the 12 dp gap the
 * layout uses, so both spacings must stay equal. The board list must hold at least nine entries,
 * indexed row * 3 + col.
 */
package com.example.ui.components

import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.tween
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.scale
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import com.example.R
import com.example.game.GameOutcome
import com.example.game.Mark
import com.example.game.WinLine
import com.example.ui.theme.LocalGameColors

/**
 * Lays out the nine cells and, only for a win outcome, stacks the strike overlay on top; all game
 * state comes in through parameters and taps leave only as onCellClick(index).
 */
@Composable
fun TicTacToeBoard(
    board: List<Mark?>,
    outcome: GameOutcome,
    lastMoveIndex: Int?,
    isInteractionEnabled: Boolean,
    onCellClick: (Int) -> Unit,
    modifier: Modifier = Modifier
) {
    val gameColors = LocalGameColors.current
    // The safe cast leaves winLine null for any outcome other than Win, which turns off winning
    // highlights, dimming and the overlay together.
    val winLine = (outcome as? GameOutcome.Win)?.winLine
    // A set gives quick membership checks per cell; with no win it is empty, so no cell counts as
    // winning.
    val winningIndices = winLine?.indices?.toSet().orEmpty()

    // The square aspect ratio keeps rows and columns equal, which the overlay's center math relies
    // on.
    Surface(
        modifier = modifier
            .aspectRatio(1f)
            .testTag("game_board"),
        shape = RoundedCornerShape(28.dp),
        color = gameColors.boardTray,
        tonalElevation = 2.dp,
        shadowElevation = 6.dp,
        border = BorderStroke(1.dp, gameColors.tileBorder.copy(alpha = 0.7f))
    ) {
        // The grid and the overlay share this padded Box and both fill it, so their coordinate
        // origins match.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .padding(14.dp),
            contentAlignment = Alignment.TopStart
        ) {
            // This 12 dp spacing must equal gapPx in WinningStrikeOverlay, or the strike drifts
            // off the cell centers.
            Column(
                modifier = Modifier.fillMaxSize(),
                verticalArrangement = Arrangement.spacedBy(12.dp)
            ) {
                // Each row takes weight 1f, splitting the height into three equal bands after the
                // gaps.
                repeat(3) { row ->
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .weight(1f),
                        horizontalArrangement = Arrangement.spacedBy(12.dp)
                    ) {
                        repeat(3) { col ->
                            val index = row * 3 + col
                            // For example, row 2 and col 1 give index 7, the bottom middle cell.
                            val mark = board[index]
                            val isWinningCell = index in winningIndices
                            // Only non-winning cells fade after a win; before a win nothing is
                            // dimmed.
                            val isDimmed = winLine != null && !isWinningCell
                            // The last-move accent shows only while the game is in progress, so it
                            // never competes with the win highlight.
                            val isRecentMove = lastMoveIndex == index &&
                                outcome is GameOutcome.InProgress

                            // A cell is tappable only when interaction is allowed, it is empty and
                            // the game is still running.
                            BoardCell(
                                index = index,
                                row = row,
                                col = col,
                                mark = mark,
                                isWinningCell = isWinningCell,
                                isDimmed = isDimmed,
                                isRecentMove = isRecentMove,
                                enabled = isInteractionEnabled &&
                                    mark == null &&
                                    outcome is GameOutcome.InProgress,
                                onClick = { onCellClick(index) },
                                modifier = Modifier
                                    .weight(1f)
                                    .aspectRatio(1f)
                            )
                        }
                    }
                }
            }

            // Declared after the Column, so the strike draws above the cells.
            winLine?.let { activeWinLine ->
                WinningStrikeOverlay(
                    winLine = activeWinLine,
                    modifier = Modifier.fillMaxSize()
                )
            }
        }
    }
}

/**
 * Draws one tile whose look follows the flags it is given; it holds no game logic of its own.
 */
@Composable
private fun BoardCell(
    index: Int,
    row: Int,
    col: Int,
    mark: Mark?,
    isWinningCell: Boolean,
    isDimmed: Boolean,
    isRecentMove: Boolean,
    enabled: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    val gameColors = LocalGameColors.current
    // Row and column are shown 1-based, so index 5 is described as row 2, column 3.
    val description = if (mark == null) {
        stringResource(R.string.cd_cell_empty, row + 1, col + 1)
    } else {
        stringResource(R.string.cd_cell_filled, row + 1, col + 1, mark.name)
    }

    // Only winning cells take the player's container tint; the per-index label keeps each cell's
    // animation distinct.
    val containerColor by animateColorAsState(
        targetValue = when {
            isWinningCell && mark == Mark.X -> gameColors.playerXContainer
            isWinningCell && mark == Mark.O -> gameColors.playerOContainer
            else -> gameColors.tileSurface
        },
        animationSpec = tween(durationMillis = 220),
        label = "cell_bg_$index"
    )
    // Win styling takes priority over the recent-move accent, and a recent flag on an empty cell
    // falls through to the plain border.
    val borderColor by animateColorAsState(
        targetValue = when {
            isWinningCell && mark == Mark.X -> gameColors.playerX
            isWinningCell && mark == Mark.O -> gameColors.playerO
            isRecentMove && mark == Mark.X -> gameColors.playerX.copy(alpha = 0.55f)
            isRecentMove && mark == Mark.O -> gameColors.playerO.copy(alpha = 0.55f)
            else -> gameColors.tileBorder
        },
        animationSpec = tween(durationMillis = 220),
        label = "cell_border_$index"
    )
    // A damping ratio of 0.5 lets the 3% enlargement overshoot slightly before it settles.
    val cellScale by animateFloatAsState(
        targetValue = if (isWinningCell) 1.03f else 1f,
        animationSpec = spring(
            dampingRatio = 0.5f,
            stiffness = 1_500f
        ),
        label = "cell_scale_$index"
    )
    // Dimmed cells fade to 44% opacity over 260 ms.
    val cellAlpha by animateFloatAsState(
        targetValue = if (isDimmed) 0.44f else 1f,
        animationSpec = tween(durationMillis = 260),
        label = "cell_alpha_$index"
    )

    // Clipping comes before clickable, so the ripple stays inside the rounded 20 dp shape.
    Surface(
        modifier = modifier
            .scale(cellScale)
            .alpha(cellAlpha)
            .clip(RoundedCornerShape(20.dp))
            .testTag("cell_$index")
            .semantics(mergeDescendants = false) {
                contentDescription = description
            }
            .clickable(
                enabled = enabled,
                role = Role.Button,
                onClick = onClick
            ),
        shape = RoundedCornerShape(20.dp),
        color = containerColor,
        tonalElevation = 0.dp,
        shadowElevation = when {
            // Filled cells sit higher than empty ones.
            mark == null -> 2.dp
            else -> 4.dp
        },
        border = BorderStroke(
            width = when {
                // Border width follows the same priority as color: winning first, then recent
                // move, then default.
                isWinningCell -> 2.5.dp
                isRecentMove -> 1.5.dp
                else -> 1.dp
            },
            color = borderColor
        )
    ) {
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(Color.Transparent),
            contentAlignment = Alignment.Center
        ) {
            // A glyph appears only for a placed mark, inset 20 dp from the tile edge.
            mark?.let {
                AnimatedMarkGlyph(
                    mark = it,
                    color = if (it == Mark.X) gameColors.playerX else gameColors.playerO,
                    modifier = Modifier
                        .fillMaxSize()
                        .padding(20.dp)
                )
            }
        }
    }
}

/**
 * Draws an X or O that grows from 0 to 1 progress, restarting whenever the mark changes.
 */
@Composable
private fun AnimatedMarkGlyph(
    mark: Mark,
    color: Color,
    modifier: Modifier = Modifier
) {
    // Keyed on mark, so a new mark gets a fresh Animatable and the effect below replays from zero
    // over 230 ms.
    val progress = remember(mark) { Animatable(0f) }

    LaunchedEffect(mark) {
        progress.snapTo(0f)
        progress.animateTo(
            targetValue = 1f,
            animationSpec = tween(
                durationMillis = 230,
                easing = FastOutSlowInEasing
            )
        )
    }

    // progress.value is read inside the draw block, so each animation frame redraws only the
    // canvas.
    Canvas(modifier = modifier) {
        // The stroke is 19% of the shorter side, and the inset keeps round caps inside the bounds;
        // for 100 px that gives a stroke of 19 and an inset of 12.35.
        val strokeWidth = size.minDimension * 0.19f
        val inset = strokeWidth * 0.65f
        val animationProgress = progress.value

        when (mark) {
            Mark.X -> {
                // Each diagonal of the X is drawn during one half of the progress.
                val firstStage = (animationProgress * 2f).coerceIn(0f, 1f)
                // At progress 0.75, the first diagonal is complete and the second is half drawn.
                val secondStage = ((animationProgress - 0.5f) * 2f).coerceIn(0f, 1f)

                val startA = Offset(inset, inset)
                val endA = Offset(size.width - inset, size.height - inset)
                // Each diagonal is drawn only once its stage has begun.
                if (firstStage > 0f) {
                    drawLine(
                        color = color,
                        start = startA,
                        end = Offset(
                            x = startA.x + ((endA.x - startA.x) * firstStage),
                            y = startA.y + ((endA.y - startA.y) * firstStage)
                        ),
                        strokeWidth = strokeWidth,
                        cap = StrokeCap.Round
                    )
                }

                // The second diagonal runs from top-right to bottom-left.
                val startB = Offset(size.width - inset, inset)
                val endB = Offset(inset, size.height - inset)
                if (secondStage > 0f) {
                    drawLine(
                        color = color,
                        start = startB,
                        end = Offset(
                            x = startB.x + ((endB.x - startB.x) * secondStage),
                            y = startB.y + ((endB.y - startB.y) * secondStage)
                        ),
                        strokeWidth = strokeWidth,
                        cap = StrokeCap.Round
                    )
                }
            }

            Mark.O -> {
                // The arc starts at the top (-90°) and sweeps clockwise until it reaches a full
                // 360° at progress 1.
                val diameter = size.minDimension - (inset * 2f)
                drawArc(
                    color = color,
                    startAngle = -90f,
                    sweepAngle = 360f * animationProgress,
                    useCenter = false,
                    topLeft = Offset(
                        x = (size.width - diameter) / 2f,
                        y = (size.height - diameter) / 2f
                    ),
                    size = Size(diameter, diameter),
                    style = Stroke(
                        width = strokeWidth,
                        cap = StrokeCap.Round
                    )
                )
            }
        }
    }
}

/**
 * Draws a strike through the winning cells that grows from one end to the other, colored by the
 * winner over a gold halo.
 */
@Composable
private fun WinningStrikeOverlay(
    winLine: WinLine,
    modifier: Modifier = Modifier
) {
    val gameColors = LocalGameColors.current
    val strikeColor = if (winLine.winner == Mark.X) gameColors.playerX else gameColors.playerO
    // Keyed on winLine, so a different win value restarts the 320 ms draw from zero.
    val progress = remember(winLine) { Animatable(0f) }

    LaunchedEffect(winLine) {
        progress.snapTo(0f)
        progress.animateTo(
            targetValue = 1f,
            animationSpec = tween(
                durationMillis = 320,
                easing = FastOutSlowInEasing
            )
        )
    }

    Canvas(modifier = modifier) {
        val gapPx = 12.dp.toPx()
        // The grid math repeats the layout: with a 300 px width and a 12 px gap, each cell is (300
        // - 24) / 3 = 92 px.
        val cellWidth = (size.width - (2f * gapPx)) / 3f
        val cellHeight = (size.height - (2f * gapPx)) / 3f

        // Using those numbers, index 5 (row 1, col 2) centers at x = 2 × 104 + 46 = 254 and y =
        // 104 + 46 = 150.
        fun centerFor(index: Int): Offset {
            val row = index / 3
            val col = index % 3
            return Offset(
                x = col * (cellWidth + gapPx) + (cellWidth / 2f),
                y = row * (cellHeight + gapPx) + (cellHeight / 2f)
            )
        }

        // Only the first and last indices are used as the ends of the line, and their order sets
        // the direction the strike grows.
        val startRaw = centerFor(winLine.indices.first())
        val endRaw = centerFor(winLine.indices.last())
        val diffX = endRaw.x - startRaw.x
        val diffY = endRaw.y - startRaw.y
        // The 1 px floor avoids dividing by zero if both ends coincide.
        val magnitude = kotlin.math.hypot(diffX, diffY).coerceAtLeast(1f)
        // Extend the strike slightly beyond the outer cell centers.
        val extension = cellWidth * 0.24f
        // The unit direction lets the extension push both ends outward along the line, whether it
        // runs across, down or diagonally.
        val unitX = diffX / magnitude
        val unitY = diffY / magnitude

        val start = Offset(
            x = startRaw.x - (unitX * extension),
            y = startRaw.y - (unitY * extension)
        )
        val fullEnd = Offset(
            x = endRaw.x + (unitX * extension),
            y = endRaw.y + (unitY * extension)
        )
        // The strike's end moves linearly from start to fullEnd as progress runs from 0 to 1.
        val animatedEnd = Offset(
            x = start.x + ((fullEnd.x - start.x) * progress.value),
            y = start.y + ((fullEnd.y - start.y) * progress.value)
        )

        // The wide translucent gold line is drawn first, so it sits under the narrower colored
        // stroke as a halo.
        drawLine(
            color = gameColors.winGold.copy(alpha = 0.35f),
            start = start,
            end = animatedEnd,
            strokeWidth = 18.dp.toPx(),
            cap = StrokeCap.Round
        )
        drawLine(
            color = strikeColor,
            start = start,
            end = animatedEnd,
            strokeWidth = 8.dp.toPx(),
            cap = StrokeCap.Round
        )
    }
}
