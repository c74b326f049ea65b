package com.example.data

import com.example.game.BotDifficulty

/**
 * User preferences for the game.
 */
data class UserPreferences(
    val soundEnabled: Boolean = true,
    val darkThemeOverride: Boolean? = null, // null = no override stored
    val preferredDifficulty: BotDifficulty = BotDifficulty.SMART
)
