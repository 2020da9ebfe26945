/*
 * Runs one Sudoku game screen. It restores a session from memory or from a saved JSON snapshot,
 * binds the board and number pad to it, and turns each tap into a session edit followed by a board
 * redraw, a pad refresh and a solve check. While the timer is stopped, elapsed time lives in
 * session.elapsedMillis; while it runs, the time is baseElapsed plus the realtime delta since
 * startRealtime, and a ticker reposted every 200 ms shows it. Every stop path folds the live delta
 * into the session before clearing running. The session is saved on onPause and on back press,
 * cleared on a win, and replaced by a freshly generated puzzle on restart.
 */
package com.elrivel.sudoku

import android.content.res.Configuration
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.view.View
import android.widget.Button
import android.widget.TextView
import android.widget.Toast
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import com.elrivel.sudoku.data.Achievements
import com.elrivel.sudoku.data.GameOutcome
import com.elrivel.sudoku.data.RecordsStore
import com.elrivel.sudoku.game.CurrentSession
import com.elrivel.sudoku.game.GameSession
import com.elrivel.sudoku.model.Difficulty
import com.elrivel.sudoku.model.SudokuGenerator
import com.elrivel.sudoku.ui.SudokuBoardView
import com.elrivel.sudoku.util.TimeFormat
import com.elrivel.sudoku.util.title
import org.json.JSONObject

class GameActivity : AppCompatActivity() {

    private lateinit var store: RecordsStore
    private lateinit var board: SudokuBoardView
    private lateinit var tvTimer: TextView
    private lateinit var tvMistakes: TextView
    private lateinit var tvDifficulty: TextView
    private lateinit var pauseOverlay: View
    private lateinit var btnNotes: Button

    /**
     * Maps digits 1..9 to their pad buttons. It is cleared and refilled on every bindViews, so
     * after a layout rebuild it only holds the current layout's buttons.
     */
    private val numberButtons = HashMap<Int, Button>()

    /**
     * Set in onCreate before any view is bound, which is why the handlers below dereference it
     * with !!.
     */
    private var session: GameSession? = null
    private var noteMode = false
    private var paused = false

    private val handler = Handler(Looper.getMainLooper())
    /**
     * While true, currentElapsed is computed live from baseElapsed and startRealtime; while false,
     * it comes from session.elapsedMillis.
     */
    private var running = false
    private var baseElapsed = 0L
    private var startRealtime = 0L

    /**
     * The ticker stops rescheduling itself once running is false, so clearing that flag also ends
     * the loop.
     */
    private val ticker = object : Runnable {
        override fun run() {
            if (!running) return
            tvTimer.text = TimeFormat.format(currentElapsed())
            handler.postDelayed(this, 200)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        store = RecordsStore(this)
        // Prefer the in-memory session; fall back to the persisted snapshot.
        val restored = CurrentSession.session ?: store.loadSession()?.let { json ->
            runCatching { GameSession.fromJson(JSONObject(json)) }.getOrNull()
        }
        // A missing snapshot and JSON that fails to parse (runCatching yields null) both end here,
        // closing the screen.
        if (restored == null) { finish(); return }
        session = restored
        // Writing the session back to CurrentSession lets a recreated activity take it from memory
        // instead of reparsing the snapshot.
        CurrentSession.session = restored
        bindViews()
        // Back is routed through saveAndFinish so that elapsed time and the snapshot are stored
        // before leaving.
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() { saveAndFinish() }
        })
    }

    private fun bindViews() {
        setContentView(R.layout.activity_game)

        board = findViewById(R.id.board)
        tvTimer = findViewById(R.id.tvTimer)
        tvMistakes = findViewById(R.id.tvMistakes)
        tvDifficulty = findViewById(R.id.tvDifficulty)
        btnNotes = findViewById(R.id.btnNotes)
        pauseOverlay = findViewById(R.id.pauseOverlay)

        board.session = session
        board.selectedIndex = session!!.firstEmptyIndex()
        board.onCellSelected = { board.invalidate() }
        tvDifficulty.text = session!!.difficulty.title(this)
        tvMistakes.text = session!!.mistakes.toString()
        tvTimer.text = TimeFormat.format(currentElapsed())
        updateNotesButton()
        // The overlay state is reapplied from paused, so a rebind during a pause keeps the board
        // covered.
        pauseOverlay.visibility = if (paused) View.VISIBLE else View.GONE

        numberButtons.clear()
        for (n in 1..9) {
            // Buttons are found by their resource names btnNum1 to btnNum9, so the layout must
            // define all nine ids.
            val id = resources.getIdentifier("btnNum$n", "id", packageName)
            val b = findViewById<Button>(id)
            b.setOnClickListener { onNumber(n) }
            numberButtons[n] = b
        }
        updateNumberPad()

        findViewById<Button>(R.id.btnErase).setOnClickListener { onErase() }
        findViewById<Button>(R.id.btnNotes).setOnClickListener { toggleNotes() }
        findViewById<Button>(R.id.btnHint).setOnClickListener { onHint() }
        findViewById<Button>(R.id.btnRestart).setOnClickListener { confirmRestart() }
        findViewById<Button>(R.id.btnPause).setOnClickListener { togglePause() }

        pauseOverlay.setOnClickListener { resumeGame() }
    }

    // Rebind views to the new layout, keeping the selected cell.
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        if (session == null) return
        // On a rebind, a board that has not yet been initialized, or one with no selection, gives
        // -1. Only a valid index from 0 to 80 is restored after bindViews resets the selection.
        val savedSelection = if (::board.isInitialized) board.selectedIndex else -1
        bindViews()
        if (savedSelection in 0..80) board.selectedIndex = savedSelection
    }

    override fun onResume() {
        super.onResume()
        // A game that was paused stays paused after resume, and a finished game's clock stays
        // frozen.
        if (!paused && !session!!.finished) startTimer()
    }

    override fun onPause() {
        super.onPause()
        // The timer is suspended first so the saved snapshot includes time up to this moment.
        suspendTimer()
        saveSession()
    }

    override fun onDestroy() {
        super.onDestroy()
        handler.removeCallbacks(ticker)
    }

    /**
     * For example, if the session held 60000 ms when the timer started and 5000 ms of realtime
     * have passed since, the result is 65000.
     */
    private fun currentElapsed(): Long =
        if (running) baseElapsed + (SystemClock.elapsedRealtime() - startRealtime)
        else session!!.elapsedMillis

    private fun startTimer() {
        if (session!!.finished) return
        baseElapsed = session!!.elapsedMillis
        startRealtime = SystemClock.elapsedRealtime()
        running = true
        // Removing any pending tick first keeps a single ticker loop, even when startTimer is
        // called twice in a row.
        handler.removeCallbacks(ticker)
        handler.post(ticker)
    }

    private fun suspendTimer() {
        if (!running) return
        // currentElapsed must be read while running is still true; clearing the flag first would
        // drop the time since the last start.
        session!!.elapsedMillis = currentElapsed()
        running = false
        handler.removeCallbacks(ticker)
    }

    private fun onNumber(n: Int) {
        if (paused || session!!.finished) return
        val i = board.selectedIndex
        // A selectedIndex below zero means no cell is selected.
        if (i < 0) { toast(getString(R.string.select_cell)); return }
        if (session!!.isGiven(i)) return
        // Ignore digits whose button is disabled (digit already complete).
        if (numberButtons[n]?.isEnabled == false) return
        if (noteMode) {
            session!!.toggleNote(i, n)
        } else {
            val prev = session!!.values[i]
            session!!.setValue(i, n)
            // Only a wrong digit that differs from the cell's previous value counts as a mistake.
            // Entering a wrong 5 twice in a row counts once, and a correct digit never counts.
            if (n != session!!.solution[i] && prev != n) session!!.mistakes++
            tvMistakes.text = session!!.mistakes.toString()
        }
        board.invalidate()
        updateNumberPad()
        // The solve check runs after every entry, including note toggles.
        checkSolved()
    }

    private fun onErase() {
        if (paused || session!!.finished) return
        val i = board.selectedIndex
        // Given cells cannot be erased, and the call does nothing when no cell is selected.
        if (i < 0 || session!!.isGiven(i)) return
        session!!.erase(i)
        board.invalidate()
        updateNumberPad()
    }

    // Disable numpad digits that are already complete on the board.
    private fun updateNumberPad() {
        for ((d, btn) in numberButtons) {
            // A digit's button is disabled while the session reports that digit as complete, and
            // enabled again once erasing frees a spot.
            btn.isEnabled = !session!!.isDigitComplete(d)
        }
    }

    private fun onHint() {
        if (paused || session!!.finished) return
        // Instead of placing a number, fill in candidate notes.
        val anyEmpty = (0 until 81).any { session!!.values[it] == 0 }
        if (!anyEmpty) { toast(getString(R.string.no_empty_cells)); return }
        session!!.fillCandidates()
        // The hint count feeds the win message and the achievement evaluation.
        session!!.hints++
        board.invalidate()
        updateNumberPad()
    }

    private fun toggleNotes() {
        noteMode = !noteMode
        updateNotesButton()
        toast(getString(if (noteMode) R.string.notes_on else R.string.notes_off))
    }

    private fun updateNotesButton() {
        btnNotes.text = if (noteMode) getString(R.string.notes) + " ✓" else getString(R.string.notes)
    }

    private fun togglePause() {
        if (session!!.finished) return
        if (paused) resumeGame() else pauseGame()
    }

    private fun pauseGame() {
        if (paused || session!!.finished) return
        paused = true
        suspendTimer()
        pauseOverlay.visibility = View.VISIBLE
    }

    private fun resumeGame() {
        if (!paused) return
        paused = false
        pauseOverlay.visibility = View.GONE
        // startTimer reloads baseElapsed from the value suspendTimer stored at pause, so paused
        // time is not counted.
        startTimer()
    }

    private fun checkSolved() {
        if (session!!.isComplete) onWin()
    }

    private fun onWin() {
        // Elapsed time is captured before running is cleared, for the same reason as in
        // suspendTimer.
        session!!.elapsedMillis = currentElapsed()
        running = false
        handler.removeCallbacks(ticker)
        // With finished set, the input handlers, startTimer and saveSession all do nothing for
        // this session.
        session!!.finished = true
        tvTimer.text = TimeFormat.format(session!!.elapsedMillis)
        // Clearing the stored snapshot keeps a won game from being restored later.
        store.saveSession(null)
        // recordWin reports whether this time is a new record, which adds an extra line to the
        // message.
        val isNewRecord = store.recordWin(session!!.difficulty, session!!.elapsedMillis)
        val earned = Achievements.evaluate(
            store,
            GameOutcome(session!!.difficulty, session!!.elapsedMillis,
                session!!.mistakes, session!!.hints)
        )
        val msg = StringBuilder().append(getString(
            R.string.win_message,
            session!!.difficulty.title(this),
            TimeFormat.format(session!!.elapsedMillis),
            session!!.mistakes,
            session!!.hints
        ))
        if (isNewRecord) msg.append("\n\n").append(getString(R.string.win_new_record))
        if (earned.isNotEmpty()) {
            msg.append("\n\n").append(getString(
                R.string.win_achievements,
                earned.joinToString("\n") { "• ${it.emoji} ${it.title}" }
            ))
        }
        // The dialog cannot be cancelled, so the player must choose either a new game or the menu.
        AlertDialog.Builder(this)
            .setTitle(R.string.win_title)
            .setMessage(msg.toString())
            .setCancelable(false)
            .setPositiveButton(R.string.again) { _, _ -> newGame() }
            .setNegativeButton(R.string.to_menu) { _, _ -> exitToMenu() }
            .show()
    }

    private fun confirmRestart() {
        AlertDialog.Builder(this)
            .setTitle(R.string.restart)
            .setMessage(R.string.restart_confirm)
            .setNegativeButton(android.R.string.cancel, null)
            .setPositiveButton(android.R.string.ok) { _, _ -> newGame() }
            .show()
    }

    private fun newGame() {
        // The new game keeps the current difficulty.
        val diff: Difficulty = session!!.difficulty
        running = false
        // The timer stops without saving elapsed time, because the old session is about to be
        // replaced.
        handler.removeCallbacks(ticker)
        // Generate the new puzzle off the main thread.
        Thread {
            val generated = SudokuGenerator.generate(diff)
            // The session and views are only touched on the main thread once generation has
            // finished.
            runOnUiThread {
                session = GameSession(diff, generated.puzzle, generated.solution)
                CurrentSession.session = session
                paused = false
                noteMode = false
                pauseOverlay.visibility = View.GONE
                board.session = session
                board.selectedIndex = session!!.firstEmptyIndex()
                tvMistakes.text = "0"
                tvTimer.text = TimeFormat.format(0L)
                updateNotesButton()
                updateNumberPad()
                store.registerStart()
                // The new session is saved at once, so leaving right away still leaves a snapshot
                // to restore.
                store.saveSession(session!!.toJson().toString())
                // A screen destroyed while the puzzle was generated starts no ticker.
                if (!isDestroyed) startTimer()
            }
        }.start()
    }

    private fun saveSession() {
        // A finished session is never written, so it cannot overwrite the cleared snapshot.
        if (!session!!.finished) store.saveSession(session!!.toJson().toString())
    }

    private fun saveAndFinish() {
        suspendTimer()
        saveSession()
        // Dropping the in-memory copy makes the next game screen restore from the saved snapshot.
        CurrentSession.session = null
        finish()
    }

    private fun exitToMenu() {
        // The game is finished; drop the in-memory session without saving it.
        CurrentSession.session = null
        finish()
    }

    /**
     * Shows a short toast for the feedback messages above.
     */
    private fun toast(msg: String) = Toast.makeText(this, msg, Toast.LENGTH_SHORT).show()
}
