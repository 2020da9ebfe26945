/*
 * Levels with a persistence key and clue count; unknown keys fall back to EASY.
 */
package com.elrivel.sudoku.model

enum class Difficulty(val key: String, val clues: Int) {
    EASY("easy", 42),
    MEDIUM("medium", 34),
    HARD("hard", 27);

    companion object {
        fun fromKey(key: String): Difficulty = entries.firstOrNull { it.key == key } ?: EASY
    }
}
