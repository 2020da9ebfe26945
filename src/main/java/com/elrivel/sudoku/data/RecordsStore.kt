/*
 * Keeps per-difficulty win counts, summed play time and best time, a started-games counter, the
 * set of unlocked achievement ids and one saved game string, all in private SharedPreferences.
 * Statistic keys are built from Difficulty.key, so each difficulty has its own best_, wins_ and
 * total_ entries. The all-difficulty totals are summed over Difficulty.entries on every call.
 * Every write goes through apply, which updates the in-memory values at once and persists
 * asynchronously.
 */
package com.elrivel.sudoku.data

import android.content.Context

import com.elrivel.sudoku.model.Difficulty

/**
 * Хранилище рекордов, статистики, достижений и сохранённой партии.
 * Всё хранится в SharedPreferences в виде примитивов и строк.
 */
class RecordsStore(context: Context) {

    private val prefs =
        context.applicationContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    // ---- рекорды и статистика ----

    fun bestTime(difficulty: Difficulty): Long =
        prefs.getLong("best_${difficulty.key}", 0L)

    fun wins(difficulty: Difficulty): Int =
        prefs.getInt("wins_${difficulty.key}", 0)

    fun totalTime(difficulty: Difficulty): Long =
        prefs.getLong("total_${difficulty.key}", 0L)

    fun totalWins(): Int = Difficulty.entries.sumOf { wins(it) }

    fun totalTimeAll(): Long = Difficulty.entries.sumOf { totalTime(it) }

    fun averageTime(difficulty: Difficulty): Long {
        val w = wins(difficulty)
        // With zero wins this returns 0 instead of dividing by zero. Integer division truncates,
        // so 300001 ms over 2 wins gives 150000.
        return if (w == 0) 0 else totalTime(difficulty) / w
    }

    fun gamesStarted(): Int = prefs.getInt("games_started", 0)

    fun registerStart() {
        prefs.edit().putInt("games_started", gamesStarted() + 1).apply()
    }

    /** Записывает победу. Возвращает true, если это новый рекорд. */
    fun recordWin(difficulty: Difficulty, timeMillis: Long): Boolean {
        val best = bestTime(difficulty)
        // A stored best of 0 means no record yet, so the first win is always a record. A time
        // equal to the best is not a record.
        val isRecord = best == 0L || timeMillis < best
        prefs.edit()
            .putInt("wins_${difficulty.key}", wins(difficulty) + 1)
            .putLong("total_${difficulty.key}", totalTime(difficulty) + timeMillis)
            .apply {
                // This apply is Kotlin's scope function on the editor, and the trailing apply() is
                // what saves all three values together.
                if (isRecord) putLong("best_${difficulty.key}", timeMillis)
            }
            .apply()
        return isRecord
    }

    // ---- достижения ----

    fun isUnlocked(id: String): Boolean = unlocked().contains(id)

    /**
     * Returns a fresh mutable copy, and an absent key gives an empty set, so unlock can add to it
     * and hand a new set object to putStringSet.
     */
    private fun unlocked(): MutableSet<String> =
        prefs.getStringSet(KEY_ACHIEVEMENTS, emptySet())?.toMutableSet() ?: mutableSetOf()

    /** Открывает достижение. Возвращает true, если оно было новым. */
    fun unlock(id: String): Boolean {
        val set = unlocked()
        val added = set.add(id)
        // Writes only when the id is new, so repeating unlock for the same id changes nothing and
        // returns false.
        if (added) prefs.edit().putStringSet(KEY_ACHIEVEMENTS, set).apply()
        return added
    }

    // ---- сохранение текущей партии ----

    fun saveSession(json: String?) {
        // A null json removes the saved game, after which loadSession returns null.
        prefs.edit().putString(KEY_SESSION, json).apply()
    }

    fun loadSession(): String? = prefs.getString(KEY_SESSION, null)

    companion object {
        private const val PREFS = "sudoku_records"
        private const val KEY_ACHIEVEMENTS = "achievements"
        private const val KEY_SESSION = "saved_session"
    }
}
