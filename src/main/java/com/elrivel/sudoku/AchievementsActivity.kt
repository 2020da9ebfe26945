/*
 * Shows the stored records: a table of wins and times per level with a total row, a summary of
 * games started and won with the best time, and one badge per achievement, locked or unlocked.
 */
package com.elrivel.sudoku

import android.os.Bundle
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.elrivel.sudoku.data.Achievements
import com.elrivel.sudoku.data.RecordsStore
import com.elrivel.sudoku.model.Difficulty
import com.elrivel.sudoku.util.TimeFormat
import com.elrivel.sudoku.util.title

class AchievementsActivity : AppCompatActivity() {

    /**
     * Builds every view once here from a RecordsStore; nothing below rebuilds them, so the table,
     * summary and badges show the records as they stood when the screen was created.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_achievements)
        val store = RecordsStore(this)
        findViewById<Button>(R.id.btnBack).setOnClickListener { finish() }

        // Read once and used in both the total row and the summary.
        val totalWins = store.totalWins()
        val table = findViewById<LinearLayout>(R.id.tableContainer)
        // The header has five cells, and every later row passes five strings, so its equal-width
        // cells line up with these columns.
        addRow(table, getString(R.string.col_difficulty), getString(R.string.col_wins),
            getString(R.string.col_best), getString(R.string.col_avg), getString(R.string.col_total))
        // One row per level in enum order; each time value goes through time(), so a level with no
        // win shows the empty_value marker.
        for (d in Difficulty.entries) {
            addRow(table, d.title(this), store.wins(d).toString(), time(store.bestTime(d)),
                time(store.averageTime(d)), time(store.totalTime(d)))
        }
        // The total row leaves best and average as empty strings rather than the marker that
        // time() would give.
        addRow(table, getString(R.string.row_total), totalWins.toString(), "", "",
            time(store.totalTimeAll()))

        // A stored best of 0 means no win at that level yet.
        val best = Difficulty.entries.map { store.bestTime(it) }.filter { it > 0 }.minOrNull()
        // With no win at any level, only no_records is shown, even if games were started.
        findViewById<TextView>(R.id.tvSummary).text = if (best == null) {
            getString(R.string.no_records)
        } else {
            getString(R.string.summary_games, store.gamesStarted(), totalWins) + "\n" +
                getString(R.string.summary_best, TimeFormat.format(best))
        }

        val badges = findViewById<LinearLayout>(R.id.badgesContainer)
        // Badges follow the order of Achievements.ALL, and only the background tells an unlocked
        // badge from a locked one.
        for (a in Achievements.ALL) {
            badges.addView(TextView(this).apply {
                text = "${a.emoji} ${a.title}\n${a.description}"
                setBackgroundResource(
                    if (store.isUnlocked(a.id)) R.drawable.badge_unlocked else R.drawable.badge_locked
                )
                // This padding and the margin below are raw pixels, not dp.
                setPadding(24, 16, 24, 16)
            }, LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            ).apply { bottomMargin = 12 })
        }
    }

    /**
     * Turns 0 into the empty_value marker and formats anything else, e.g. 150000 as 02:30.
     */
    private fun time(millis: Long): String =
        if (millis == 0L) getString(R.string.empty_value) else TimeFormat.format(millis)

    /**
     * Each row is a LinearLayout in its default horizontal orientation, and each cell gets width 0
     * with weight 1, so all cells share the row equally whatever their text.
     */
    private fun addRow(table: LinearLayout, vararg cells: String) {
        table.addView(LinearLayout(this).apply {
            // The label is needed because inside apply, this is the row layout, not the activity.
            for (c in cells) addView(TextView(this@AchievementsActivity).apply {
                text = c
                textSize = 12f
                setBackgroundResource(R.drawable.table_cell)
                setPadding(4, 8, 4, 8)
            }, LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1f))
        })
    }
}
