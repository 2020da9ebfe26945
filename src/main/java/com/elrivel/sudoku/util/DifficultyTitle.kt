package com.elrivel.sudoku.util

import android.content.Context

import com.elrivel.sudoku.R
import com.elrivel.sudoku.model.Difficulty

/** The level's name as the player sees it. */
fun Difficulty.title(context: Context): String = context.getString(
    when (this) {
        Difficulty.EASY -> R.string.difficulty_easy
        Difficulty.MEDIUM -> R.string.difficulty_medium
        Difficulty.HARD -> R.string.difficulty_hard
    }
)
