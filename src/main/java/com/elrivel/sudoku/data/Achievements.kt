/*
 * Catalogues ten achievements and decides, after each finished game, which of them are newly
 * earned. evaluate walks ALL in order, skips ids the RecordsStore already holds, tests the rest
 * with isSatisfied against the GameOutcome and the store's win counts, then unlocks them through
 * the store. The win-count rules read stored totals, so the current win must already be recorded
 * for it to count toward first_win, easy_10 or marathon.
 */
package com.elrivel.sudoku.data

import com.elrivel.sudoku.model.Difficulty

/** Каталог всех достижений и правила их выдачи. */
object Achievements {

    /**
     * The order of this list is the order of the list evaluate returns, and an id that isSatisfied
     * does not match can never unlock.
     */
    val ALL = listOf(
        Achievement("first_win", "🏆", "Первая победа",
            "Выиграйте первую партию"),
        Achievement("no_mistakes", "🎯", "Без ошибок",
            "Победите, не сделав ни одной ошибки"),
        Achievement("no_hints", "🧠", "Своим умом",
            "Победите без подсказок"),
        Achievement("speed_3", "⚡", "Скоростной",
            "Решите судоку быстрее 3 минут"),
        Achievement("speed_2", "🌩", "Молния",
            "Решите судоку быстрее 2 минут"),
        Achievement("medium_win", "🥈", "Уверенный игрок",
            "Победите на среднем уровне"),
        Achievement("hard_win", "🥇", "Эксперт",
            "Победите на сложном уровне"),
        Achievement("hard_perfect", "💎", "Идеальный эксперт",
            "Сложный уровень без единой ошибки"),
        Achievement("easy_10", "🔟", "Мастер лёгкого",
            "10 побед на лёгком уровне"),
        Achievement("marathon", "🏃", "Марафонец", "25 побед в сумме")
    )

    /**
     * Проверяет результат завершённой партии и возвращает список
     * только что полученных достижений (записанных в [store]).
     */
    fun evaluate(store: RecordsStore, outcome: GameOutcome): List<Achievement> {
        val gained = mutableListOf<Achievement>()
        for (ach in ALL) {
            if (store.isUnlocked(ach.id)) continue
            if (isSatisfied(ach.id, store, outcome)) {
                // Only ids that unlock reports as newly added are returned, so an id listed twice
                // in ALL is reported once.
                if (store.unlock(ach.id)) gained += ach
            }
        }
        return gained
    }

    /**
     * Speed rules exclude a zero time: 179999 ms passes speed_3, while 180000 ms and 0 ms fail.
     * Rules without a difficulty check apply at any difficulty.
     */
    private fun isSatisfied(id: String, store: RecordsStore, o: GameOutcome): Boolean =
        when (id) {
            "first_win" -> store.totalWins() >= 1
            "no_mistakes" -> o.mistakes == 0
            "no_hints" -> o.hints == 0
            "speed_3" -> o.timeMillis in 1 until 3 * 60_000
            "speed_2" -> o.timeMillis in 1 until 2 * 60_000
            "medium_win" -> o.difficulty == Difficulty.MEDIUM
            "hard_win" -> o.difficulty == Difficulty.HARD
            "hard_perfect" -> o.difficulty == Difficulty.HARD && o.mistakes == 0
            "easy_10" -> store.wins(Difficulty.EASY) >= 10
            "marathon" -> store.totalWins() >= 25
            else -> false
        }
}
