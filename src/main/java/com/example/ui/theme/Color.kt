/*
 * Fixed palette of Compose colors. The Studio and Obsidian groups are neutral backgrounds,
 * surfaces, containers, ink, slate and outline tones. Coral, Cerulean and Gold each pair a primary
 * or accent color with a container color, in Light and Dark variants by name. They are internal,
 * so only code in this module can read them.
 */
package com.example.ui.theme

import androidx.compose.ui.graphics.Color

internal val StudioIvory = Color(0xFFFAF7F2)
internal val StudioPaper = Color(0xFFFFFFFF)
internal val StudioSand = Color(0xFFF0EAE0)
internal val StudioSandHigh = Color(0xFFE6DFD3)
internal val StudioInk = Color(0xFF191F2B)
internal val StudioSlate = Color(0xFF5A6475)
internal val StudioOutline = Color(0xFFDCD4C8)

internal val ObsidianNight = Color(0xFF10141D)
internal val ObsidianSurface = Color(0xFF181E2B)
internal val ObsidianContainer = Color(0xFF21293A)
internal val ObsidianContainerHigh = Color(0xFF2A344A)
internal val ObsidianInk = Color(0xFFF3F5FA)
internal val ObsidianSlate = Color(0xFF9AA5B9)
internal val ObsidianOutline = Color(0xFF344059)

internal val CoralPrimaryLight = Color(0xFFE54D3E)
internal val CoralContainerLight = Color(0xFFFDEAE7)
internal val CoralPrimaryDark = Color(0xFFFF7868)
internal val CoralContainerDark = Color(0xFF3E2022)

internal val CeruleanPrimaryLight = Color(0xFF1683D8)
internal val CeruleanContainerLight = Color(0xFFE5F3FD)
internal val CeruleanPrimaryDark = Color(0xFF4BB4FF)
internal val CeruleanContainerDark = Color(0xFF162F47)

internal val GoldAccentLight = Color(0xFFD99316)
internal val GoldContainerLight = Color(0xFFFEF4DC)
internal val GoldAccentDark = Color(0xFFF6BE44)
internal val GoldContainerDark = Color(0xFF3A2F17)
