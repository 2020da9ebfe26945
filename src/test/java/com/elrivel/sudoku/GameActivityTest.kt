/*
 * Drives the game screen as a player would: each test starts a game through the menu, taps cells
 * and pad buttons with the TestSupport helpers, and checks the GameSession held in CurrentSession
 * along with views, dialogs, toasts and stored records. Time moves only with Robolectric's main
 * looper, so the timer text follows looper time. Waits for a new puzzle poll with waitFor, because
 * puzzles are generated on another thread.
 */
package com.elrivel.sudoku

import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.widget.Button
import com.elrivel.sudoku.data.RecordsStore
import com.elrivel.sudoku.game.CurrentSession
import com.elrivel.sudoku.game.GameSession
import com.elrivel.sudoku.model.Difficulty
import com.elrivel.sudoku.model.SudokuSolver
import com.elrivel.sudoku.ui.SudokuBoardView
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class GameActivityTest {

    /**
     * A new RecordsStore on each access, reading the records the app wrote.
     */
    private val store get() = RecordsStore(RuntimeEnvironment.getApplication())
    /**
     * Throws if no game is in memory.
     */
    private val session get() = CurrentSession.session!!

    /**
     * CurrentSession outlives a single test, so a game left by an earlier one is dropped first.
     */
    @Before
    fun clearMemory() {
        CurrentSession.session = null
    }

    /**
     * Indices whose current value is 0; the list is recomputed on each call, so it shrinks as
     * cells are filled.
     */
    private fun GameSession.empties() = (0 until 81).filter { values[it] == 0 }

    @Test
    fun selectEnterCountMistakesDrawConflictsAndKeepStateOnRotation() {
        val controller = startGameFromMenu()
        val game = controller.get()
        val given = (0 until 81).first { session.isGiven(it) }
        val before = session.values[given]
        // Tries another digit on a given cell, e.g. 9 becomes 1; the given must stay as it was.
        game.enter(given, before % 9 + 1)
        assertEquals(before, session.values[given])

        // A wrong digit that repeats one in its row: one mistake, drawn on the conflict colour.
        // A digit whose nine cells are all given has its pad button off, so it is not used.
        val cell = session.empties().first()
        // Reads the cell's row, e.g. indices 0 to 8 for a cell in row 0, and takes the first
        // non-empty digit whose pad is on.
        val wrong = (0 until 9).map { session.values[cell / 9 * 9 + it] }.first { it != 0 && !session.isDigitComplete(it) }
        game.enter(cell, wrong)
        // Entering the same wrong digit twice still leaves the count at 1.
        game.enter(cell, wrong)
        assertEquals("1", game.textOf(R.id.tvMistakes))
        val board = game.findViewById<SudokuBoardView>(R.id.board)
        val picture = Bitmap.createBitmap(board.width, board.height, Bitmap.Config.ARGB_8888)
        board.draw(Canvas(picture))
        // Near the cell's corner: clear of the centred digit and of the grid lines.
        val size = board.width / 9
        // The sample point is a sixth of a cell in from the cell's top-left corner, and the
        // expected pixel is the conflict fill.
        assertEquals(0xFFFFCDD2.toInt(), picture.getPixel(cell % 9 * size + size / 6, cell / 9 * size + size / 6))

        // Nine placements of a digit disable its pad button; erasing one enables it again.
        // A digit that is neither the wrong one in the conflicting cell nor that cell's answer.
        val digit = session.empties().map { session.solution[it] }.first { it != wrong && it != session.solution[cell] }
        // Empty cells whose answer is digit; filling them brings digit, with its givens, to nine
        // placements.
        val spots = session.empties().filter { session.solution[it] == digit && it != cell }
        spots.forEach { game.enter(it, digit) }
        assertFalse(game.pad(digit).isEnabled)
        // Erase acts on the cell selected last, which is the final spot, so digit drops to eight
        // placements and its button comes back.
        game.findViewById<Button>(R.id.btnErase).performClick()
        assertTrue(game.pad(digit).isEnabled)

        // Selects the conflicting cell so the test can show that rotation keeps the selection.
        game.tap(cell)
        controller.configurationChange(Configuration(game.resources.configuration).apply {
            orientation = Configuration.ORIENTATION_LANDSCAPE
        })
        // The same instance: the change must not recreate the activity, and the selection and the
        // mistake count are still there.
        assertTrue(controller.get() === game)
        assertEquals(cell, game.findViewById<SudokuBoardView>(R.id.board).selectedIndex)
        assertEquals("1", game.textOf(R.id.tvMistakes))
    }

    @Test
    fun notesModeTogglesMarksAndEraseClearsOnlyPlayerCells() {
        val game = startGameFromMenu().get()
        val cell = session.empties().first()
        game.findViewById<Button>(R.id.btnNotes).performClick()
        // Each press of the notes button announces the new mode in a toast.
        assertEquals(game.getString(R.string.notes_on), ShadowToast.getTextOfLatestToast())
        // In notes mode a digit toggles a bit instead of setting the value: 3 and 5 give 8 + 32 =
        // 40.
        game.enter(cell, 3)
        game.enter(cell, 5)
        assertEquals(0, session.values[cell])
        assertEquals((1 shl 3) or (1 shl 5), session.notes[cell])

        game.findViewById<Button>(R.id.btnNotes).performClick()
        assertEquals(game.getString(R.string.notes_off), ShadowToast.getTextOfLatestToast())
        // With notes off, the digit becomes the value, and erase then empties the cell again.
        game.enter(cell, 4)
        game.findViewById<Button>(R.id.btnErase).performClick()
        assertEquals(0, session.values[cell])

        val given = (0 until 81).first { session.isGiven(it) }
        // Erase on a given cell leaves its digit, which equals the solution there.
        game.tap(given)
        game.findViewById<Button>(R.id.btnErase).performClick()
        assertEquals(session.solution[given], session.values[given])
    }

    @Test
    fun hintFillsCandidatesAndSaysWhenNoCellIsEmpty() {
        val game = startGameFromMenu().get()
        // One hint writes, for every empty cell, the bitmask of digits that SudokuSolver.isValid
        // allows there (candidates 2 and 7 give 4 + 128 = 132) and counts one hint.
        game.findViewById<Button>(R.id.btnHint).performClick()
        for (i in session.empties()) {
            val candidates = (1..9).filter { SudokuSolver.isValid(session.values, i, it) }
            assertEquals(candidates.sumOf { 1 shl it }, session.notes[i])
        }
        assertEquals(1, session.hints)

        // A full board that is not the solution: two empty cells get each other's digits.
        val a = session.empties().first()
        // b needs an answer different from a's, so the swap really puts wrong digits on the board
        // and the filled board does not end in a win.
        val b = session.empties().first { session.solution[it] != session.solution[a] }
        game.enter(a, session.solution[b])
        game.enter(b, session.solution[a])
        session.empties().forEach { game.enter(it, session.solution[it]) }
        assertEquals(-1, session.firstEmptyIndex())
        // On a full board, hint only shows no_empty_cells and does not add to the count.
        game.findViewById<Button>(R.id.btnHint).performClick()
        assertEquals(game.getString(R.string.no_empty_cells), ShadowToast.getTextOfLatestToast())
        assertEquals(1, session.hints)
    }

    @Test
    fun pauseShowsOverlayIgnoresInputAndStopsTheClock() {
        val game = startGameFromMenu().get()
        val looper = ShadowLooper.shadowMainLooper()
        // Three seconds of play before pausing.
        looper.idleFor(Duration.ofSeconds(3))
        game.findViewById<Button>(R.id.btnPause).performClick()
        val overlay = game.findViewById<View>(R.id.pauseOverlay)
        assertEquals(View.VISIBLE, overlay.visibility)
        val cell = session.empties().first()
        // While paused the entry is ignored, and ten more seconds do not move the timer off 00:03.
        game.enter(cell, session.solution[cell])
        assertEquals(0, session.values[cell])
        looper.idleFor(Duration.ofSeconds(10))
        assertEquals("00:03", game.textOf(R.id.tvTimer))

        // Tapping the overlay resumes play: two more seconds take the timer from 00:03 to 00:05.
        overlay.performClick()
        assertEquals(View.GONE, overlay.visibility)
        looper.idleFor(Duration.ofSeconds(2))
        assertEquals("00:05", game.textOf(R.id.tvTimer))
    }

    @Test
    fun restartAfterConfirmationStartsANewPuzzleAtTheSameLevel() {
        val controller = startGameFromMenu(R.id.btnMedium)
        val game = controller.get()
        val old = session
        val cell = old.empties().first()
        // A wrong digit and four seconds, so the test can see the mistake count and the timer
        // reset.
        game.enter(cell, old.solution[cell] % 9 + 1)
        ShadowLooper.shadowMainLooper().idleFor(Duration.ofSeconds(4))
        game.findViewById<Button>(R.id.btnRestart).performClick()
        latestDialog().click(POSITIVE)
        // The new puzzle comes from another thread, so the test waits until CurrentSession holds a
        // different session.
        waitFor { CurrentSession.session !== old }
        assertEquals(Difficulty.MEDIUM, session.difficulty)
        assertEquals("0", game.textOf(R.id.tvMistakes))
        assertEquals("00:00", game.textOf(R.id.tvTimer))
        // Two starts so far: the menu tap and the restart.
        assertEquals(2, store.gamesStarted())

        // Leaving before the next puzzle is ready starts no clock on the closed screen.
        game.findViewById<Button>(R.id.btnRestart).performClick()
        latestDialog().getButton(POSITIVE).performClick()
        game.onBackPressedDispatcher.onBackPressed()
        controller.pause().stop().destroy()
        // Waiting for the third start shows the restart's thread has finished; two more looper
        // seconds then leave the timer at 00:00.
        waitFor { store.gamesStarted() == 3 }
        ShadowLooper.shadowMainLooper().idleFor(Duration.ofSeconds(2))
        assertEquals("00:00", game.textOf(R.id.tvTimer))
    }

    @Test
    fun winningStoresTheRecordUnlocksAchievementsAndShowsTheWinDialog() {
        val game = startGameFromMenu().get()
        // After 61 looper seconds, the win message shows 01:01 with 0 mistakes and 0 hints.
        ShadowLooper.shadowMainLooper().idleFor(Duration.ofSeconds(61))
        session.empties().forEach { game.enter(it, session.solution[it]) }
        val dialog = latestDialog()
        assertEquals(game.getString(R.string.win_title), dialog.text(androidx.appcompat.R.id.alertTitle))
        val message = dialog.text(android.R.id.message)
        assertTrue(message, message.startsWith(game.getString(R.string.win_message, "Лёгкий", "01:01", 0, 0)))
        assertTrue(message.contains(game.getString(R.string.win_new_record)))
        // The message also lists the newly unlocked achievements by name.
        assertTrue(message.contains("Первая победа"))
        // A win clears the saved game and stores the level's win and best time.
        assertNull(store.loadSession())
        assertEquals(1, store.wins(Difficulty.EASY))
        assertEquals(61L, store.bestTime(Difficulty.EASY) / 1000)
        assertTrue(store.isUnlocked("first_win") && store.isUnlocked("no_hints"))

        // NEGATIVE on the win dialog finishes the screen.
        dialog.click(NEGATIVE)
        assertTrue(game.isFinishing)
    }

    @Test
    fun backSavesTheGameAndANewScreenRestoresIt() {
        val game = startGameFromMenu().get()
        val (a, b) = session.empties()
        // A wrong digit whose pad is on, which gives one mistake in cell a.
        game.enter(a, (1..9).first { it != session.solution[a] && !session.isDigitComplete(it) })
        game.findViewById<Button>(R.id.btnNotes).performClick()
        val note = session.solution[b]
        game.enter(b, note)
        ShadowLooper.shadowMainLooper().idleFor(Duration.ofSeconds(9))
        val left = session
        // Back saves the game to the store, clears it from memory and finishes the screen.
        game.onBackPressedDispatcher.onBackPressed()
        assertTrue(game.isFinishing)
        assertNull(CurrentSession.session)

        // With nothing in memory and no intent extras, the new screen can only restore from the
        // saved snapshot: a different object with the same values, note and mistakes, and nine
        // seconds on the clock.
        val again = Robolectric.buildActivity(GameActivity::class.java).setup().get()
        assertNotSame(left, session)
        assertEquals(left.values.toList(), session.values.toList())
        assertEquals(1 shl note, session.notes[b])
        assertEquals(1, session.mistakes)
        assertEquals("00:09", again.textOf(R.id.tvTimer))
    }
}
