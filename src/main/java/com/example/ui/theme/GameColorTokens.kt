/*
 * Named game colors for both players, the win highlight, board tray, tiles and a top-to-bottom
 * ambient pair, passed around as one value.
 */
package com.example.ui.theme

import androidx.compose.ui.graphics.Color

data class GameColorTokens(
    val playerX: Color,
    val playerXContainer: Color,
    val playerO: Color,
    val playerOContainer: Color,
    val winGold: Color,
    val winGoldContainer: Color,
    val boardTray: Color,
    val tileSurface: Color,
    val tileBorder: Color,
    val ambientTop: Color,
    val ambientBottom: Color
)
