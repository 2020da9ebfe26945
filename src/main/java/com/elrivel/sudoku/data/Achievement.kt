package com.elrivel.sudoku.data

/** Описание достижения. */
data class Achievement(
    val id: String,
    val emoji: String,
    val title: String,
    val description: String
)
