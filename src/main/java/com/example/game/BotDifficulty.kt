/*
 * Selects among the three move-choosing strategies in chooseBotMove, from random-leaning to full
 * minimax.
 */
package com.example.game

enum class BotDifficulty {
    CASUAL,
    SMART,
    UNBEATABLE
}
