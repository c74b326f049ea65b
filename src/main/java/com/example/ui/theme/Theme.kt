/*
 * The app's Material 3 theme. Light and dark colour schemes and game colour tokens are built only
 * from the Color.kt palette: Studio for light neutrals, Obsidian for dark ones, Coral for X,
 * Cerulean for O and Gold for the win highlight. LocalGameColors carries the tokens to the board,
 * screen and footer.
 */
package com.example.ui.theme

import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.staticCompositionLocalOf

/**
 * The player tokens reuse the same colours as the light scheme's primary, secondary and tertiary
 * roles. X therefore matches primary, O matches secondary and the win highlight matches tertiary.
 */
private val LightGameColors = GameColorTokens(
    playerX = CoralPrimaryLight,
    playerXContainer = CoralContainerLight,
    playerO = CeruleanPrimaryLight,
    playerOContainer = CeruleanContainerLight,
    winGold = GoldAccentLight,
    winGoldContainer = GoldContainerLight,
    boardTray = StudioSand,
    tileSurface = StudioPaper,
    tileBorder = StudioOutline,
    ambientTop = StudioIvory,
    ambientBottom = StudioSandHigh
)

/**
 * The dark board tray and the bottom of the ambient gradient share ObsidianContainer, so the tray
 * blends into the lower background.
 */
private val DarkGameColors = GameColorTokens(
    playerX = CoralPrimaryDark,
    playerXContainer = CoralContainerDark,
    playerO = CeruleanPrimaryDark,
    playerOContainer = CeruleanContainerDark,
    winGold = GoldAccentDark,
    winGoldContainer = GoldContainerDark,
    boardTray = ObsidianContainer,
    tileSurface = ObsidianSurface,
    tileBorder = ObsidianOutline,
    ambientTop = ObsidianNight,
    ambientBottom = ObsidianContainer
)

/**
 * Only the roles named here are set. Every other role, onTertiary among them, keeps the library
 * default of lightColorScheme.
 */
private val LightColors = lightColorScheme(
    primary = CoralPrimaryLight,
    onPrimary = StudioPaper,
    primaryContainer = CoralContainerLight,
    onPrimaryContainer = StudioInk,
    secondary = CeruleanPrimaryLight,
    onSecondary = StudioPaper,
    secondaryContainer = CeruleanContainerLight,
    onSecondaryContainer = StudioInk,
    tertiary = GoldAccentLight,
    tertiaryContainer = GoldContainerLight,
    onTertiaryContainer = StudioInk,
    background = StudioIvory,
    onBackground = StudioInk,
    surface = StudioPaper,
    onSurface = StudioInk,
    surfaceVariant = StudioSand,
    onSurfaceVariant = StudioSlate,
    surfaceContainer = StudioSand,
    surfaceContainerHigh = StudioSand,
    surfaceContainerHighest = StudioSandHigh,
    outline = StudioSlate,
    outlineVariant = StudioOutline
)

/**
 * The dark counterpart of LightColors, with the same roles filled from the Obsidian neutrals.
 * Unnamed roles keep the defaults of darkColorScheme.
 */
private val DarkColors = darkColorScheme(
    primary = CoralPrimaryDark,
    onPrimary = ObsidianNight,
    primaryContainer = CoralContainerDark,
    onPrimaryContainer = ObsidianInk,
    secondary = CeruleanPrimaryDark,
    onSecondary = ObsidianNight,
    secondaryContainer = CeruleanContainerDark,
    onSecondaryContainer = ObsidianInk,
    tertiary = GoldAccentDark,
    tertiaryContainer = GoldContainerDark,
    onTertiaryContainer = ObsidianInk,
    background = ObsidianNight,
    onBackground = ObsidianInk,
    surface = ObsidianSurface,
    onSurface = ObsidianInk,
    surfaceVariant = ObsidianContainer,
    onSurfaceVariant = ObsidianSlate,
    surfaceContainer = ObsidianContainer,
    surfaceContainerHigh = ObsidianContainer,
    surfaceContainerHighest = ObsidianContainerHigh,
    outline = ObsidianSlate,
    outlineVariant = ObsidianOutline
)

/**
 * Code read outside TicTacToeTheme gets the light tokens. Being static, a change of provided value
 * recomposes the whole provided content instead of tracking single readers, which suits a value
 * that changes only when the theme flips.
 */
val LocalGameColors = staticCompositionLocalOf { LightGameColors }

@Composable
fun TicTacToeTheme(
    darkTheme: Boolean,
    content: @Composable () -> Unit
) {
    // One flag picks both the Material scheme and the matching game tokens below, so the two never
    // disagree.
    val colorScheme = if (darkTheme) DarkColors else LightColors
    // Content drawn straight on the background, such as the top bar's icon, takes onBackground.
    CompositionLocalProvider(
        LocalGameColors provides if (darkTheme) DarkGameColors else LightGameColors,
        LocalContentColor provides colorScheme.onBackground
    ) {
        // MaterialTheme sits inside the provider, so its content sees both the game tokens and the
        // content colour.
        MaterialTheme(colorScheme = colorScheme, content = content)
    }
}
