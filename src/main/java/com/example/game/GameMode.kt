/*
 * Enumerates the two play modes, VS_BOT and TWO_PLAYERS.
 */
package com.example.game

enum class GameMode {
    VS_BOT,
    TWO_PLAYERS
}
