/*
 * Checks the menu: the version label, a level button that starts and saves a game of that level,
 * and a continue button that shows only once a game is saved and reopens it.
 */
package com.elrivel.sudoku

import android.view.View
import android.widget.Button
import android.widget.TextView
import com.elrivel.sudoku.data.RecordsStore
import com.elrivel.sudoku.game.CurrentSession
import com.elrivel.sudoku.model.Difficulty
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    /**
     * Clears any game kept in memory by an earlier test.
     */
    @Before
    fun clearMemory() {
        CurrentSession.session = null
    }

    @Test
    fun menuShowsTheVersion() {
        val menu = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        assertEquals("Версия v7", menu.findViewById<TextView>(R.id.tvVersion).text.toString())
    }

    @Test
    fun levelButtonStartsAGameOfThatLevelAndSavesIt() {
        val menu = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        menu.findViewById<Button>(R.id.btnHard).performClick()
        // The puzzle is generated on another thread, so the test polls until GameActivity has been
        // started.
        waitFor { shadowOf(menu).peekNextStartedActivity() != null }
        assertEquals(GameActivity::class.java.name, shadowOf(menu).nextStartedActivity.component!!.className)
        assertEquals(Difficulty.HARD, CurrentSession.session!!.difficulty)
        val store = RecordsStore(menu)
        assertNotNull(store.loadSession())
        // One registerStart for the one tap.
        assertEquals(1, store.gamesStarted())
    }

    @Test
    fun continueShowsOnlyWithASavedGameAndOpensIt() {
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val menu = controller.get()
        val btnContinue = menu.findViewById<Button>(R.id.btnContinue)
        // No game is saved yet, so onResume hid the button.
        assertEquals(View.GONE, btnContinue.visibility)

        val game = startGameFromMenu().get()
        // Back saves the game; pausing and resuming the menu reruns onResume, which now finds the
        // snapshot.
        game.onBackPressedDispatcher.onBackPressed()
        controller.pause().resume()
        assertEquals(View.VISIBLE, btnContinue.visibility)
        btnContinue.performClick()
        val open = shadowOf(menu).nextStartedActivity
        // Built from the intent the button fired, the restored game must show the same mistakes
        // and not finish at once.
        val again = Robolectric.buildActivity(GameActivity::class.java, open).setup().get()
        assertEquals(game.textOf(R.id.tvMistakes), again.textOf(R.id.tvMistakes))
        assertEquals(false, again.isFinishing)
    }
}
