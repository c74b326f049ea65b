/*
 * Runs a tic-tac-toe session as one immutable state snapshot in a StateFlow, replaced through copy
 * on every move, mode change, undo or reset, while sound cues travel on a separate buffered
 * SharedFlow. Taps enter through onCellClicked and go to applyMove, which places the current mark,
 * has TicTacToeEngine judge the board and updates tallies and streak in the same update.
 * scheduleBotMoveIfNeeded then starts a delayed coroutine when the bot is due to play. Every
 * action that reshapes the board cancels the pending bot job first, so an old bot move never lands
 * on a fresh board.
 */
package com.example.game

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.example.data.UserPreferencesRepository
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * Owns the game loop. The screen is a pure function of [uiState]. Sound is
 * communicated through a one-shot SharedFlow instead of state so we never
 * loop the same effect on recomposition. Saved settings (difficulty, sound,
 * theme) come straight from [UserPreferencesRepository].
 */
class TicTacToeViewModel(
    private val preferencesRepository: UserPreferencesRepository
) : ViewModel() {

    private val _uiState = MutableStateFlow(TicTacToeUiState())
    /**
     * Set by the first preferences emission, or by an earlier onSelectDifficulty, so the stored
     * difficulty seeds the state at most once; later emissions keep the session's difficulty, such
     * as one just chosen in onSelectDifficulty.
     */
    private var hasAppliedInitialDifficulty = false
    val uiState: StateFlow<TicTacToeUiState> = _uiState.asStateFlow()

    /**
     * With no replay, events emitted while nobody collects are dropped; the extra buffer of 8 lets
     * tryEmit hand a slow collector up to eight pending events without suspending.
     */
    private val _soundEvents = MutableSharedFlow<TicTacToeSoundEvent>(extraBufferCapacity = 8)
    val soundEvents: SharedFlow<TicTacToeSoundEvent> = _soundEvents.asSharedFlow()

    /**
     * The single pending bot-move coroutine; it is cancelled before being replaced, so at most one
     * bot move is ever in flight.
     */
    private var botMoveJob: Job? = null

    init {
        viewModelScope.launch {
            preferencesRepository.preferencesFlow.collect { prefs ->
                // Mode-and-humanMark stay session-only. Difficulty, soundEnabled,
                // and darkThemeOverride flow in from the repository; the stored
                // difficulty is only applied once.
                _uiState.update { state ->
                    val difficulty = if (!hasAppliedInitialDifficulty) {
                        hasAppliedInitialDifficulty = true
                        prefs.preferredDifficulty
                    } else {
                        state.difficulty
                    }
                    state.copy(
                        difficulty = difficulty,
                        soundEnabled = prefs.soundEnabled,
                        darkThemeOverride = prefs.darkThemeOverride
                    )
                }
            }
        }
    }

    fun onCellClicked(index: Int) {
        val state = _uiState.value
        // Guards reject, without any change, out-of-range indices, finished games, taps while the
        // bot is pending, occupied cells and, against the bot, taps on the bot's turn.
        if (index !in 0 until 9) return
        if (state.outcome !is GameOutcome.InProgress) return
        if (state.isBotThinking) return
        if (state.board[index] != null) return
        if (state.gameMode == GameMode.VS_BOT && state.currentTurn != state.humanMark) return

        applyMove(index)
        // Starts the bot's reply only if the turn has passed to the bot; in TWO_PLAYERS mode it
        // returns at once.
        scheduleBotMoveIfNeeded()
    }

    fun onSelectMode(mode: GameMode) {
        // Reselecting the current mode keeps the game; a real switch wipes the board, all tallies
        // and the streak.
        if (_uiState.value.gameMode == mode) return
        botMoveJob?.cancel()
        _uiState.update { state ->
            state.copy(
                gameMode = mode,
                board = List(9) { null },
                moveHistory = emptyList(),
                currentTurn = Mark.X,
                startingMark = Mark.X,
                outcome = GameOutcome.InProgress,
                xWins = 0,
                oWins = 0,
                draws = 0,
                winStreak = 0,
                streakHolder = null,
                lastMoveIndex = null,
                isBotThinking = false
            )
        }
        // If the bot's mark is X, the fresh board starts on the bot's turn and this launches its
        // opening move.
        scheduleBotMoveIfNeeded()
    }

    fun onSelectDifficulty(difficulty: BotDifficulty) {
        if (_uiState.value.difficulty == difficulty) return
        botMoveJob?.cancel()
        // Persisting runs in its own coroutine and the state update below does not wait for it;
        // setting the initial-difficulty flag here keeps the repository's next emission, even the
        // first, from overriding the choice.
        hasAppliedInitialDifficulty = true
        viewModelScope.launch { preferencesRepository.setPreferredDifficulty(difficulty) }
        _uiState.update { state ->
            state.copy(
                difficulty = difficulty,
                board = List(9) { null },
                moveHistory = emptyList(),
                currentTurn = Mark.X,
                startingMark = Mark.X,
                outcome = GameOutcome.InProgress,
                lastMoveIndex = null,
                isBotThinking = false
            )
        }
        scheduleBotMoveIfNeeded()
    }

    fun onSelectHumanMark(mark: Mark) {
        val state = _uiState.value
        // Choosing a mark only matters against the bot, so in two-player mode the call is ignored.
        if (state.gameMode != GameMode.VS_BOT || state.humanMark == mark) return
        botMoveJob?.cancel()
        _uiState.update { current ->
            current.copy(
                humanMark = mark,
                board = List(9) { null },
                moveHistory = emptyList(),
                currentTurn = Mark.X,
                startingMark = Mark.X,
                outcome = GameOutcome.InProgress,
                lastMoveIndex = null,
                isBotThinking = false
            )
        }
        scheduleBotMoveIfNeeded()
    }

    fun onNewRound() {
        botMoveJob?.cancel()
        val previous = _uiState.value
        // The starter alternates only after a finished round: if X started and the round ended, O
        // starts next, but abandoning a round in progress restarts with X again. Scores are left
        // untouched.
        val nextStarter = if (previous.outcome is GameOutcome.InProgress) {
            previous.startingMark
        } else {
            previous.startingMark.opponent()
        }
        _uiState.update { current ->
            current.copy(
                board = List(9) { null },
                moveHistory = emptyList(),
                currentTurn = nextStarter,
                startingMark = nextStarter,
                outcome = GameOutcome.InProgress,
                lastMoveIndex = null,
                isBotThinking = false
            )
        }
        scheduleBotMoveIfNeeded()
    }

    fun onUndoMove() {
        val state = _uiState.value
        if (!state.canUndo) return
        botMoveJob?.cancel()
        val board = state.board.toMutableList()
        val history = state.moveHistory.toMutableList()
        val nextTurn: Mark

        if (state.gameMode == GameMode.TWO_PLAYERS) {
            // Pops exactly one move and gives the turn back to the mark that made it, falling back
            // to the current turn if that cell held no mark.
            val last = history.removeAt(history.lastIndex)
            val mark = board[last]
            board[last] = null
            nextTurn = mark ?: state.currentTurn
        } else {
            // Roll back until the human's last move has been removed.
            var removed: Mark? = null
            // Pops from the end until a human move is removed, so a bot reply is undone together
            // with the human move before it. With the human as X and history [4, 0], both cells
            // are cleared and X moves again; if no human move exists, the history empties and the
            // turn stays.
            while (history.isNotEmpty()) {
                val last = history.removeAt(history.lastIndex)
                removed = board[last]
                board[last] = null
                if (removed == state.humanMark) break
            }
            nextTurn = if (removed == state.humanMark) state.humanMark else state.currentTurn
        }
        // Played before the state update; emitSound only checks soundEnabled, which the update
        // below does not change.
        emitSound(TicTacToeSoundEvent.UNDO_TAP)
        // Outcome returns to InProgress, so undoing a winning move reopens the game, while tallies
        // already counted for that result stay as they are.
        _uiState.update {
            it.copy(
                board = board,
                moveHistory = history,
                currentTurn = nextTurn,
                outcome = GameOutcome.InProgress,
                lastMoveIndex = history.lastOrNull(),
                isBotThinking = false
            )
        }
    }

    /**
     * Clears every counter and the board and resets the starter to X, unlike onNewRound, which
     * keeps scores.
     */
    fun onResetScores() {
        botMoveJob?.cancel()
        _uiState.update { state ->
            state.copy(
                xWins = 0,
                oWins = 0,
                draws = 0,
                winStreak = 0,
                streakHolder = null,
                board = List(9) { null },
                moveHistory = emptyList(),
                currentTurn = Mark.X,
                startingMark = Mark.X,
                outcome = GameOutcome.InProgress,
                lastMoveIndex = null,
                isBotThinking = false
            )
        }
        scheduleBotMoveIfNeeded()
    }

    fun onToggleSound() {
        val next = !_uiState.value.soundEnabled
        _uiState.update { it.copy(soundEnabled = next) }
        // Only switching sound on plays a chime, emitted directly because the state has just been
        // set to enabled.
        if (next) _soundEvents.tryEmit(TicTacToeSoundEvent.SOUND_ON_CHIME)
        viewModelScope.launch { preferencesRepository.setSoundEnabled(next) }
    }

    /** Flips the dark theme override relative to [currentlyDark] and persists it. */
    fun onToggleTheme(currentlyDark: Boolean) {
        // The new value is the opposite of what the caller reports is currently shown, not of the
        // stored override field.
        val next = !currentlyDark
        _uiState.update { it.copy(darkThemeOverride = next) }
        viewModelScope.launch { preferencesRepository.setDarkThemeOverride(next) }
    }

    private fun applyMove(index: Int) {
        var eventToPlay: TicTacToeSoundEvent? = null
        // The checks are repeated inside the update so a move against a board that changed since
        // the caller read it is dropped; eventToPlay then stays null and no sound plays.
        _uiState.update { state ->
            if (state.board[index] != null || state.outcome !is GameOutcome.InProgress) return@update state
            val mark = state.currentTurn
            val board = state.board.toMutableList().also { it[index] = mark }
            val newOutcome = TicTacToeEngine.evaluateBoard(board)

            var xWins = state.xWins
            var oWins = state.oWins
            var draws = state.draws
            var streak = state.winStreak
            var streakHolder = state.streakHolder

            when (newOutcome) {
                is GameOutcome.Win -> {
                    val winner = newOutcome.winLine.winner
                    if (winner == Mark.X) xWins += 1 else oWins += 1
                    // Same winner extends the streak, a new winner restarts it at 1: X winning
                    // twice gives streak 2 held by X, and an O win then makes it 1 held by O. A
                    // draw clears it.
                    if (streakHolder == winner) streak += 1 else { streakHolder = winner; streak = 1 }
                    eventToPlay = TicTacToeSoundEvent.WIN_FANFARE
                }
                GameOutcome.Draw -> {
                    draws += 1
                    streak = 0; streakHolder = null
                    eventToPlay = TicTacToeSoundEvent.DRAW_CHIME
                }
                GameOutcome.InProgress -> {
                    eventToPlay = if (mark == Mark.X) TicTacToeSoundEvent.MOVE_X else TicTacToeSoundEvent.MOVE_O
                }
            }

            // The turn passes to the opponent even when the game has ended; isBotThinking is
            // cleared here because the bot's own move also comes through this path.
            state.copy(
                board = board,
                moveHistory = state.moveHistory + index,
                currentTurn = mark.opponent(),
                outcome = newOutcome,
                lastMoveIndex = index,
                xWins = xWins,
                oWins = oWins,
                draws = draws,
                winStreak = streak,
                streakHolder = streakHolder,
                isBotThinking = false
            )
        }
        // Emitted after the update has finished, outside the update lambda.
        eventToPlay?.let { emitSound(it) }
    }

    private fun scheduleBotMoveIfNeeded() {
        val state = _uiState.value
        if (state.gameMode != GameMode.VS_BOT) return
        if (state.outcome !is GameOutcome.InProgress) return
        if (state.currentTurn != state.botMark) return

        botMoveJob?.cancel()
        // Raised before the delay so onCellClicked rejects taps while the bot waits.
        _uiState.update { it.copy(isBotThinking = true) }
        botMoveJob = viewModelScope.launch {
            delay(360)
            val snapshot = _uiState.value
            // State may have changed during the 360 ms wait, so the bot's turn is checked again;
            // if it no longer applies, the flag is cleared and nothing is played.
            if (snapshot.gameMode != GameMode.VS_BOT || snapshot.outcome !is GameOutcome.InProgress ||
                snapshot.currentTurn != snapshot.botMark
            ) {
                _uiState.update { it.copy(isBotThinking = false) }
                return@launch
            }
            val move = TicTacToeEngine.chooseBotMove(
                board = snapshot.board,
                botMark = snapshot.botMark,
                difficulty = snapshot.difficulty
            )
            // When the engine returns no move, only the thinking flag is cleared and the turn does
            // not change.
            if (move != null) applyMove(move) else _uiState.update { it.copy(isBotThinking = false) }
        }
    }

    private fun emitSound(event: TicTacToeSoundEvent) {
        // Events are dropped entirely while sound is off rather than queued.
        if (_uiState.value.soundEnabled) _soundEvents.tryEmit(event)
    }

    /**
     * Lets the ViewModel provider build this ViewModel with its repository, since the class has no
     * no-argument constructor.
     */
    class Factory(private val preferencesRepository: UserPreferencesRepository) : ViewModelProvider.Factory {
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            // Any requested class that this ViewModel cannot be assigned to ends in an
            // IllegalArgumentException.
            if (modelClass.isAssignableFrom(TicTacToeViewModel::class.java)) {
                @Suppress("UNCHECKED_CAST")
                return TicTacToeViewModel(preferencesRepository) as T
            }
            throw IllegalArgumentException("Unknown ViewModel class: ${modelClass.name}")
        }
    }
}
