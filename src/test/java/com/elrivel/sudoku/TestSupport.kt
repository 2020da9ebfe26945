/*
 * Helpers shared by the Robolectric tests: they run the main looper, wait for work on the app's
 * threads, read and click dialogs, open the game from the menu, and act on the board and number
 * pad as a touch would.
 */
package com.elrivel.sudoku

import android.content.DialogInterface
import android.os.Looper
import android.view.MotionEvent
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.elrivel.sudoku.ui.SudokuBoardView
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog

fun idle() = shadowOf(Looper.getMainLooper()).idle()

/** Idles the main looper until [ready] holds, while a thread the app started works. */
fun waitFor(ready: () -> Boolean) {
    // The deadline is 120_000_000_000 ns, which is two minutes; past it, check throws
    // IllegalStateException.
    val end = System.nanoTime() + 120_000_000_000
    while (!ready()) {
        check(System.nanoTime() < end) { "timed out" }
        // Sleeping gives the app's thread time to work, and idle then runs whatever it posted to
        // the main thread.
        Thread.sleep(20)
        idle()
    }
}

/**
 * Casts the last dialog Robolectric saw, so a missing dialog or one that is not an appcompat
 * AlertDialog makes it throw.
 */
fun latestDialog() = ShadowDialog.getLatestDialog() as AlertDialog

fun AlertDialog.text(id: Int) = findViewById<TextView>(id)!!.text.toString()

/**
 * Idles after the click so work posted by the button runs before the test goes on.
 */
fun AlertDialog.click(which: Int) {
    getButton(which).performClick()
    idle()
}

/** Taps a level on the menu and opens the game screen that the menu starts. */
fun startGameFromMenu(level: Int = R.id.btnEasy): ActivityController<GameActivity> {
    val menu = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    menu.findViewById<Button>(level).performClick()
    waitFor { shadowOf(menu).peekNextStartedActivity() != null }
    // The game screen is built from the menu's own intent.
    return Robolectric.buildActivity(GameActivity::class.java, shadowOf(menu).nextStartedActivity).setup()
}

fun GameActivity.tap(index: Int) {
    val board = findViewById<SudokuBoardView>(R.id.board)
    // A cell's side is width / 9, and y uses it too, so the board is taken as square. Only
    // ACTION_DOWN is sent, at the cell's centre: on a 900-px board, index 10 (row 1, column 1) is
    // touched at 150, 150.
    val cell = board.width / 9f
    val x = (index % 9 + 0.5f) * cell
    val y = (index / 9 + 0.5f) * cell
    board.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0))
}

/**
 * Finds a pad button by its id name, btnNum1 to btnNum9.
 */
fun GameActivity.pad(digit: Int): Button =
    findViewById(resources.getIdentifier("btnNum$digit", "id", packageName))

/**
 * Taps the cell first so the digit goes to that cell.
 */
fun GameActivity.enter(index: Int, digit: Int) {
    tap(index)
    pad(digit).performClick()
}

fun GameActivity.textOf(id: Int) = findViewById<TextView>(id).text.toString()

const val POSITIVE = DialogInterface.BUTTON_POSITIVE
const val NEGATIVE = DialogInterface.BUTTON_NEGATIVE
const val NEUTRAL = DialogInterface.BUTTON_NEUTRAL
