/*
 * Opens the records screen twice: first with no stored records, where the summary reads no_records
 * and every badge is locked, then after writing starts, wins and one unlock straight into
 * RecordsStore. Rows are compared as their cell texts joined with a bar, and badges as the
 * drawable each background was created from.
 */
package com.elrivel.sudoku

import android.widget.LinearLayout
import android.widget.TextView
import android.view.ViewGroup
import com.elrivel.sudoku.data.Achievements
import com.elrivel.sudoku.data.RecordsStore
import com.elrivel.sudoku.model.Difficulty
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AchievementsActivityTest {

    private fun open() = Robolectric.buildActivity(AchievementsActivity::class.java).setup().get()

    private val ViewGroup.children get() = List(childCount) { getChildAt(it) }

    private fun AchievementsActivity.badges() =
        findViewById<LinearLayout>(R.id.badgesContainer).children.map {
            // createdFromResId is the resource passed to setBackgroundResource, so it is either
            // badge_locked or badge_unlocked.
            shadowOf(it.background).createdFromResId
        }

    private fun AchievementsActivity.rows() =
        findViewById<LinearLayout>(R.id.tableContainer).children.map { row ->
            (row as LinearLayout).children.joinToString("|") { (it as TextView).text }
        }

    @Test
    fun showsRecordsSummaryAndBadges() {
        val empty = open()
        assertEquals(empty.getString(R.string.no_records), empty.findViewById<TextView>(R.id.tvSummary).text)
        assertEquals(List(Achievements.ALL.size) { R.drawable.badge_locked }, empty.badges())

        // The store uses the application context, so a screen opened afterwards reads these
        // writes.
        val store = RecordsStore(RuntimeEnvironment.getApplication())
        repeat(3) { store.registerStart() }
        store.recordWin(Difficulty.EASY, 200_000)
        store.recordWin(Difficulty.EASY, 100_000)
        store.recordWin(Difficulty.HARD, 500_000)
        store.unlock("hard_win")

        val screen = open()
        // Easy wins of 200000 and 100000 give a best of 01:40, an average of 150000 shown as 02:30
        // and a total of 05:00. The total row sums 300000 and 500000 into 13:20, and the medium
        // row shows the empty marker.
        assertEquals(listOf(
            "Уровень|Победы|Лучшее|Среднее|Всего",
            "Лёгкий|2|01:40|02:30|05:00",
            "Средний|0|—|—|—",
            "Сложный|1|08:20|08:20|08:20",
            "Итого|3|||13:20"
        ), screen.rows())
        // The best shown is the smallest non-zero best across levels, here the easy 01:40.
        assertEquals("Начато партий: 3, побед: 3\nЛучшее время: 01:40",
            screen.findViewById<TextView>(R.id.tvSummary).text.toString())
        val unlocked = Achievements.ALL.indexOfFirst { it.id == "hard_win" }
        assertEquals(R.drawable.badge_unlocked, screen.badges()[unlocked])
        assertEquals(Achievements.ALL.size - 1, screen.badges().count { it == R.drawable.badge_locked })
    }
}
