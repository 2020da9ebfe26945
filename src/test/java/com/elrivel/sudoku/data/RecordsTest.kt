/*
 * Checks RecordsStore's best-time, average and unlock rules, and the rules of
 * Achievements.evaluate; each win is stored first and then evaluated.
 */
package com.elrivel.sudoku.data

import com.elrivel.sudoku.model.Difficulty
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class RecordsTest {

    private val store = RecordsStore(RuntimeEnvironment.getApplication())

    /**
     * Returns the ids newly unlocked by this win, in evaluate's order. The defaults of one mistake
     * and one hint keep the no-mistake and no-hint achievements out.
     */
    private fun win(difficulty: Difficulty, time: Long, mistakes: Int = 1, hints: Int = 1) =
        store.recordWin(difficulty, time).let {
            Achievements.evaluate(store, GameOutcome(difficulty, time, mistakes, hints)).map { it.id }
        }

    @Test
    fun recordRulesAndUnlockOnce() {
        // recordWin is true only for a new best: an equal 300000 is not one, but 200001 is.
        assertTrue(store.recordWin(Difficulty.EASY, 300_000))
        assertFalse(store.recordWin(Difficulty.EASY, 300_000))
        assertTrue(store.recordWin(Difficulty.EASY, 200_001))
        // (300000 + 300000 + 200001) / 3 = 266667, and a level with no wins averages 0.
        assertEquals(266_667L, store.averageTime(Difficulty.EASY))
        assertEquals(0L, store.averageTime(Difficulty.HARD))
        // unlock is true only the first time for an id.
        assertTrue(store.unlock("hard_win"))
        assertFalse(store.unlock("hard_win"))
    }

    @Test
    fun speedAndLevelRules() {
        // The speed limits are strict: 179999 ms unlocks speed_3, but 180000 does not.
        assertEquals(listOf("first_win", "speed_3"), win(Difficulty.EASY, 179_999))
        assertEquals(emptyList<String>(), win(Difficulty.EASY, 180_000))
        assertEquals(listOf("speed_2", "medium_win"), win(Difficulty.MEDIUM, 119_999))
        // A zero-mistake hard win unlocks three achievements at once, here with time 0.
        assertEquals(listOf("no_mistakes", "hard_win", "hard_perfect"),
            win(Difficulty.HARD, 0, mistakes = 0))
        assertEquals(listOf("no_hints"), win(Difficulty.EASY, 500_000, hints = 0))
    }

    @Test
    fun winCountRules() {
        // The tenth easy win unlocks easy_10; the fifteenth hard win, the 25th win in all, unlocks
        // marathon.
        repeat(9) { win(Difficulty.EASY, 500_000) }
        assertEquals(listOf("easy_10"), win(Difficulty.EASY, 500_000))
        repeat(14) { win(Difficulty.HARD, 500_000) }
        assertEquals(listOf("marathon"), win(Difficulty.HARD, 500_000))
    }
}
