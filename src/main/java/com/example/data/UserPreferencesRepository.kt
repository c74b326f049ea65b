/*
 * Persists game settings in a DataStore and exposes them as a stream of UserPreferences. Reads go
 * through preferencesFlow, which uses defaults for missing or unreadable values. Writes go through
 * three suspend setters, each editing one key. The theme is stored as a string, so an absent key
 * means no override.
 */
package com.example.data

import android.content.Context
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.emptyPreferences
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import com.example.game.BotDifficulty
import java.io.IOException
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.map

// Extension to easily get the DataStore for preferences
internal val Context.ticTacToePrefs by preferencesDataStore(name = "tic_tac_toe_prefs")

/**
 * Repository for reading and writing user preferences with DataStore.
 */
class UserPreferencesRepository(private val context: Context) {

    /**
     * Saved data is matched by these name strings, so renaming one leaves previously stored values
     * unread.
     */
    private object Keys {
        val SOUND_ENABLED = booleanPreferencesKey("sound_enabled")
        val DARK_THEME_MODE = stringPreferencesKey("dark_theme_mode")
        val PREFERRED_DIFFICULTY = stringPreferencesKey("preferred_difficulty")
    }

    /**
     * Flow of current user preferences.
     */
    val preferencesFlow: Flow<UserPreferences> = context.ticTacToePrefs.data
        .catch { e ->
            if (e is IOException) {
                // An IOException while reading yields empty preferences, so every field takes its
                // default instead of the flow failing.
                emit(emptyPreferences())
            } else {
                // Any other error is rethrown to collectors.
                throw e
            }
        }
        .map { prefs ->
            UserPreferences(
                soundEnabled = prefs[Keys.SOUND_ENABLED] ?: true,
                darkThemeOverride = when (prefs[Keys.DARK_THEME_MODE]) {
                    "dark" -> true
                    "light" -> false
                    else -> null
                },
                preferredDifficulty = prefs[Keys.PREFERRED_DIFFICULTY]
                    ?.let { runCatching { BotDifficulty.valueOf(it) }.getOrNull() }
                    ?: BotDifficulty.SMART
            )
        }

    suspend fun setSoundEnabled(enabled: Boolean) {
        context.ticTacToePrefs.edit { prefs ->
            prefs[Keys.SOUND_ENABLED] = enabled
        }
    }

    /**
     * Stores "dark" or "light", which preferencesFlow maps back to true or false.
     */
    suspend fun setDarkThemeOverride(isDark: Boolean) {
        context.ticTacToePrefs.edit { prefs ->
            prefs[Keys.DARK_THEME_MODE] = if (isDark) "dark" else "light"
        }
    }

    /**
     * Stores the enum name, which preferencesFlow parses with valueOf. An unrecognised stored name
     * falls back to SMART.
     */
    suspend fun setPreferredDifficulty(difficulty: BotDifficulty) {
        context.ticTacToePrefs.edit { prefs ->
            prefs[Keys.PREFERRED_DIFFICULTY] = difficulty.name
        }
    }
}
