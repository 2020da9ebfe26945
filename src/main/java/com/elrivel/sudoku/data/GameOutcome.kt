package com.elrivel.sudoku.data

import com.elrivel.sudoku.model.Difficulty

/** Результат законченной партии — для проверки достижений. */
class GameOutcome(
    val difficulty: Difficulty,
    val timeMillis: Long,
    val mistakes: Int,
    val hints: Int
)
