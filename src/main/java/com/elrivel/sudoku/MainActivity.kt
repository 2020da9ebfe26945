/*
 * The menu: starts a new game at a level, continues a saved one, opens the records screen and
 * drives the update checks through an UpdateCoordinator that follows this activity's lifecycle.
 */
package com.elrivel.sudoku

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.elrivel.sudoku.data.RecordsStore
import com.elrivel.sudoku.game.CurrentSession
import com.elrivel.sudoku.game.GameSession
import com.elrivel.sudoku.model.Difficulty
import com.elrivel.sudoku.model.SudokuGenerator
import com.elrivel.sudoku.update.UpdateCoordinator

class MainActivity : AppCompatActivity() {

    private lateinit var store: RecordsStore
    private lateinit var updates: UpdateCoordinator
    private lateinit var btnContinue: Button

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        store = RecordsStore(this)
        updates = UpdateCoordinator(this)
        btnContinue = findViewById(R.id.btnContinue)

        findViewById<TextView>(R.id.tvVersion).text =
            getString(R.string.version_format, BuildConfig.VERSION_NAME)
        findViewById<Button>(R.id.btnEasy).setOnClickListener { newGame(Difficulty.EASY) }
        findViewById<Button>(R.id.btnMedium).setOnClickListener { newGame(Difficulty.MEDIUM) }
        findViewById<Button>(R.id.btnHard).setOnClickListener { newGame(Difficulty.HARD) }
        // GameActivity restores the game from memory or from the saved snapshot.
        btnContinue.setOnClickListener { openGame() }
        findViewById<Button>(R.id.btnAchievements).setOnClickListener {
            startActivity(Intent(this, AchievementsActivity::class.java))
        }
        findViewById<Button>(R.id.btnCheckUpdates).setOnClickListener { updates.checkManually() }

        // Only on first creation, not when the activity is recreated.
        if (savedInstanceState == null) updates.checkAutomatically()
    }

    override fun onStart() {
        super.onStart()
        updates.start()
    }

    override fun onResume() {
        super.onResume()
        // Leaving a game saves it and a win clears it, so the button is checked on every return.
        btnContinue.visibility = if (store.loadSession() != null) View.VISIBLE else View.GONE
        updates.onResume()
    }

    override fun onPause() {
        super.onPause()
        updates.onPause()
    }

    override fun onStop() {
        super.onStop()
        updates.stop()
    }

    private fun newGame(difficulty: Difficulty) {
        // Generate the puzzle off the main thread, as GameActivity does on restart.
        Thread {
            val generated = SudokuGenerator.generate(difficulty)
            runOnUiThread {
                val session = GameSession(difficulty, generated.puzzle, generated.solution)
                CurrentSession.session = session
                store.registerStart()
                store.saveSession(session.toJson().toString())
                openGame()
            }
        }.start()
    }

    private fun openGame() = startActivity(Intent(this, GameActivity::class.java))
}
