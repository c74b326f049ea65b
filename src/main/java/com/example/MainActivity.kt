/*
 * Hosts the tic-tac-toe game in one activity. It builds the sound player and preferences
 * repository once, hands the repository to the view model through its factory, and renders the
 * Compose screen from the view model's state flow. Screen callbacks call straight into view model
 * methods, while sound events come back out through a collected stream that plays audio and fires
 * a matching haptic pulse. The sound player is created in onCreate and released in onDestroy.
 */
package com.example

import android.media.AudioManager
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.core.view.WindowCompat
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import com.example.data.UserPreferencesRepository
import com.example.game.TicTacToeSoundEvent
import com.example.game.TicTacToeSoundPlayer
import com.example.game.TicTacToeViewModel
import com.example.ui.TicTacToeScreen
import com.example.ui.theme.TicTacToeTheme

class MainActivity : ComponentActivity() {

    /**
     * Declared lateinit because it needs applicationContext, which is only ready once onCreate
     * runs.
     */
    private lateinit var soundPlayer: TicTacToeSoundPlayer

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()

        // Makes the hardware volume keys adjust the music stream while this activity is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC)

        soundPlayer = TicTacToeSoundPlayer(applicationContext)
        val repository = UserPreferencesRepository(applicationContext)
        val viewModelFactory = TicTacToeViewModel.Factory(repository)

        setContent {
            // viewModel() returns the same instance across recompositions and configuration
            // changes, so the factory builds it only the first time.
            val viewModel: TicTacToeViewModel = viewModel(factory = viewModelFactory)
            val state by viewModel.uiState.collectAsStateWithLifecycle()

            val systemDark = isSystemInDarkTheme()
            // A stored override wins; null follows the system. For example, an override of false
            // keeps the light theme even when the system is dark.
            val isDarkTheme = state.darkThemeOverride ?: systemDark
            val outerHaptic = LocalHapticFeedback.current

            // Sync status and navigation bar icon colors with theme dynamically
            LaunchedEffect(isDarkTheme) {
                WindowCompat.getInsetsController(window, window.decorView).apply {
                    isAppearanceLightStatusBars = !isDarkTheme
                    isAppearanceLightNavigationBars = !isDarkTheme
                }
            }

            // Collect sound events emitted by the ViewModel
            LaunchedEffect(viewModel) {
                viewModel.soundEvents.collect { event ->
                    soundPlayer.play(event)

                    // Trigger haptic pulse corresponding to sound event context
                    val hapticType = when (event) {
                        // Win and draw events get the stronger long-press pulse; every other event
                        // gets a light tick.
                        TicTacToeSoundEvent.WIN_FANFARE -> HapticFeedbackType.LongPress
                        TicTacToeSoundEvent.DRAW_CHIME -> HapticFeedbackType.LongPress
                        else -> HapticFeedbackType.TextHandleMove
                    }
                    outerHaptic.performHapticFeedback(hapticType)
                }
            }

            TicTacToeTheme(darkTheme = isDarkTheme) {
                TicTacToeScreen(
                    state = state,
                    isDarkTheme = isDarkTheme,
                    onCellClick = viewModel::onCellClicked,
                    onSelectMode = viewModel::onSelectMode,
                    onSelectDifficulty = viewModel::onSelectDifficulty,
                    onSelectHumanMark = viewModel::onSelectHumanMark,
                    onNewRound = viewModel::onNewRound,
                    onUndoMove = viewModel::onUndoMove,
                    onResetScores = viewModel::onResetScores,
                    onToggleSound = viewModel::onToggleSound,
                    onToggleTheme = {
                        viewModel.onToggleTheme(isDarkTheme)
                    }
                )
            }
        }
    }

    override fun onDestroy() {
        // Skips release if onCreate never reached the player's assignment.
        if (::soundPlayer.isInitialized) {
            soundPlayer.release()
        }
        super.onDestroy()
    }
}
