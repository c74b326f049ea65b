/*
 * One test a job, through the real MainActivity under Robolectric, then the taps the game must
 * ignore. Stored preferences are cleared before each launch.
 */
package com.example

import android.content.Context
import android.content.Intent
import android.media.ToneGenerator
import android.os.Looper
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.assertIsSelected
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onChildAt
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.example.data.UserPreferences
import com.example.data.UserPreferencesRepository
import com.example.data.ticTacToePrefs
import com.example.game.BotDifficulty
import com.example.game.TicTacToeViewModel
import java.time.Duration
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.ExternalResource
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToneGenerator

/**
 * Native graphics mode lets Compose lay out and draw for real under Robolectric, which the board
 * and the footer's tap position need.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class MainActivityTest {
    private val context: Context = ApplicationProvider.getApplicationContext()

    /**
     * Order 0 makes the clearing run before the compose rule at order 1 launches the activity.
     * Without it, the activity could read settings left behind by an earlier test.
     */
    @get:Rule(order = 0)
    val clearPrefs = object : ExternalResource() {
        override fun before() {
            runBlocking { context.ticTacToePrefs.edit { it.clear() } }
        }
    }

    @get:Rule(order = 1)
    val rule = createAndroidComposeRule<MainActivity>()

    /**
     * Cells are tagged cell_0 to cell_8, row by row, so index 3 is row 2, column 1.
     */
    private fun tap(vararg cells: Int) = cells.forEach { rule.onNodeWithTag("cell_$it").performClick() }
    private fun click(text: String) = rule.onNodeWithText(text).performClick()
    private fun shows(text: String) = rule.onNodeWithText(text).assertExists()
    private fun showsScore(description: String) = rule.onNodeWithContentDescription(description).assertExists()
    /**
     * Counts cells whose description contains ", X" or ", O", as in "Row 2, column 1, O".
     */
    private fun cellsHolding(mark: String) =
        rule.onAllNodes(hasContentDescription(", $mark", substring = true))

    /**
     * The main looper does not advance time on its own, so this moves it 400 ms ahead to let the
     * bot's delayed reply run. The tests assume that span covers the bot's delay.
     */
    private fun letBotMove() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400))
        rule.waitForIdle()
    }

    /**
     * Polls for up to 5 seconds. Each attempt idles the main looper so pending work can finish,
     * then reads the first value from a fresh repository; if the check never passes, waitUntil
     * throws.
     */
    private fun stored(check: (UserPreferences) -> Boolean) = rule.waitUntil(5_000) {
        shadowOf(Looper.getMainLooper()).idle()
        runBlocking { check(UserPreferencesRepository(context).preferencesFlow.first()) }
    }

    /** Two players; X takes the top row while O plays 3 and 4. */
    private fun twoPlayerXWin() {
        click("Two players")
        // The taps go X 0, O 3, X 1, O 4, X 2, so X completes the top row on the fifth move.
        tap(0, 3, 1, 4, 2)
    }

    @Test
    fun launchShowsBoardScoreboardStatusAndControls() {
        rule.onNodeWithTag("game_board").assertIsDisplayed()
        showsScore("X wins score: 0")
        showsScore("Streak score: 0")
        shows("Your turn (X)")
        shows("Undo")
        shows("New round")
        rule.onNodeWithTag("brand_footer").assertExists()
    }

    @Test
    fun twoPlayersAlternateAndThreeInARowWins() {
        twoPlayerXWin()
        // The cell O took with its first tap, index 3, is row 2, column 1.
        rule.onNodeWithContentDescription("Row 2, column 1, O").assertExists()
        shows("X wins!")
        showsScore("X wins score: 1")
        // Only X's moves 0, 1 and 2 hold X.
        cellsHolding("X").assertCountEquals(3)
    }

    @Test
    fun botRepliesOnItsOwnAfterItsDelay() {
        tap(4)
        // No time has passed yet, so the bot has not placed its mark.
        shows("Bot is thinking…")
        cellsHolding("O").assertCountEquals(0)
        letBotMove()
        cellsHolding("O").assertCountEquals(1)
        shows("Your turn (X)")
    }

    @Test
    fun difficultyIsStoredAndComesBackOnNewStart() {
        click("Unbeatable")
        stored { it.preferredDifficulty == BotDifficulty.UNBEATABLE }
        // The first activity is closed and a new one launched, so the selected chip can only come
        // back from the stored setting.
        rule.activityRule.scenario.close()
        ActivityScenario.launch(MainActivity::class.java)
        rule.onNodeWithText("Unbeatable").assertIsSelected()
    }

    @Test
    fun difficultyPickedBeforeStoredSettingsArriveIsKept() {
        // The ViewModel is built straight from its Factory, without the activity. The difficulty
        // is picked before the main looper runs, so before any stored settings are delivered;
        // after idling, that pick must still stand.
        val viewModel = TicTacToeViewModel.Factory(UserPreferencesRepository(context))
            .create(TicTacToeViewModel::class.java)
        viewModel.onSelectDifficulty(BotDifficulty.UNBEATABLE)
        stored { it.preferredDifficulty == BotDifficulty.UNBEATABLE }
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(BotDifficulty.UNBEATABLE, viewModel.uiState.value.difficulty)
    }

    @Test
    fun choosingMarkOMakesBotOpenAsX() {
        // With the human as O, the bot holds X and opens on its own.
        click("Play as O")
        letBotMove()
        cellsHolding("X").assertCountEquals(1)
        shows("Your turn (O)")
    }

    @Test
    fun switchingModeWipesTallies() {
        // An X win is on the board before the mode switch, and the switch sets it back to 0.
        twoPlayerXWin()
        click("Vs bot")
        showsScore("X wins score: 0")
    }

    @Test
    fun undoInTwoPlayersTakesBackOneMove() {
        click("Two players")
        // X plays 0 and O plays 4, so Undo removes only O's move and hands the turn back to O.
        tap(0, 4)
        click("Undo")
        cellsHolding("O").assertCountEquals(0)
        cellsHolding("X").assertCountEquals(1)
        shows("O's turn")
    }

    @Test
    fun undoAgainstBotGoesBackToHumansMove() {
        // Against the bot, one Undo removes both the bot's reply and the human's move.
        tap(4)
        letBotMove()
        click("Undo")
        cellsHolding("X").assertCountEquals(0)
        cellsHolding("O").assertCountEquals(0)
        shows("Your turn (X)")
    }

    @Test
    fun newRoundAfterFinishedRoundStartsWithOtherMark() {
        // X opened the finished round, so the next round opens with O.
        twoPlayerXWin()
        click("New round")
        cellsHolding("X").assertCountEquals(0)
        shows("O's turn")
    }

    @Test
    fun drawIsCountedAndStreakGrowsForSameWinnerThenResets() {
        twoPlayerXWin()
        click("New round")
        // O opens this round: O 3, X 0, O 4, X 1, O 7, X 2. X takes the top row again, which makes
        // its streak 2.
        tap(3, 0, 4, 1, 7, 2)
        showsScore("Streak X score: 2")
        click("New round")
        // With rounds alternating, X opens: X ends on 0, 2, 3, 7 and 8, O on 1, 4, 5 and 6.
        // Neither has a line, and the draw resets the streak.
        tap(0, 1, 2, 4, 3, 5, 7, 6, 8)
        shows("It's a draw!")
        showsScore("Draws score: 1")
        showsScore("Streak score: 0")
    }

    @Test
    fun resetScoresClearsTallies() {
        twoPlayerXWin()
        // After the reset the status reads "X's turn".
        rule.onNodeWithContentDescription("Reset scores").performClick()
        showsScore("X wins score: 0")
        shows("X's turn")
    }

    @Test
    fun soundToggleIsStoredAndMovesPlayCuesOnlyWhileOn() {
        click("Two players")
        tap(0)
        // X's move plays TONE_PROP_BEEP, which the sound player uses for MOVE_X.
        assertEquals(ToneGenerator.TONE_PROP_BEEP, ShadowToneGenerator.getPlayedTones().last().type())
        // While sound is on, the chip reads "Sound on", and tapping it turns sound off.
        click("Sound on")
        stored { !it.soundEnabled }
        // The count is taken here, so O's move at cell 4 must add no tone.
        val played = ShadowToneGenerator.getPlayedTones().size
        tap(4)
        assertEquals(played, ShadowToneGenerator.getPlayedTones().size)
        shows("Sound off")
    }

    @Test
    fun themeToggleIsStoredAndScreenFollows() {
        // At launch the theme button shows "Light". Tapping it stores a dark override, and the
        // description then reports the dark theme.
        click("Light")
        stored { it.darkThemeOverride == true }
        rule.onNodeWithContentDescription("Dark theme on, switch to light").assertExists()
    }

    @Test
    fun footerLinkAsksToOpenItsUrl() {
        // The first link of the footer's sentence, tapped where it is drawn.
        rule.onNodeWithText("Product Brand", substring = true, useUnmergedTree = true).onChildAt(0).performClick()
        // Robolectric records started intents instead of opening them, so the test can read the
        // one the link sent.
        val intent = shadowOf(rule.activity.application).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals("https://product-brand.example", intent.dataString)
    }

    @Test
    fun tapsOnOccupiedCellAndAfterTheEndAreIgnored() {
        click("Two players")
        // The second tap on an occupied cell is ignored, so X keeps one cell and O is still to
        // move.
        tap(0, 0)
        cellsHolding("X").assertCountEquals(1)
        shows("O's turn")
        // O 3, X 1, O 4, X 2 gives X the top row. The final tap on 8 comes after the end and
        // places nothing.
        tap(3, 1, 4, 2, 8)
        cellsHolding("O").assertCountEquals(2)
        shows("X wins!")
    }

    @Test
    fun tapsDuringBotsTurnAreIgnored() {
        // The tap on 0 lands while the bot is still to move, before any time passes, so only the
        // human's 4 counts.
        tap(4, 0)
        letBotMove()
        cellsHolding("X").assertCountEquals(1)
        cellsHolding("O").assertCountEquals(1)
    }

    @Test
    fun unreadableStoredDifficultyFallsBackToSmart() = runBlocking {
        // An enum name that does not exist is written straight under the stored key; reading it
        // back must yield SMART.
        context.ticTacToePrefs.edit { it[stringPreferencesKey("preferred_difficulty")] = "HARDEST" }
        assertEquals(BotDifficulty.SMART, UserPreferencesRepository(context).preferencesFlow.first().preferredDifficulty)
    }
}
