/*
 * Formats play time for the game screen, the win message and the records table.
 */
package com.elrivel.sudoku.util

/** Elapsed milliseconds as minutes and seconds, e.g. 65000 -> "01:05". */
object TimeFormat {
    fun format(millis: Long): String {
        val seconds = millis / 1000
        return "%02d:%02d".format(seconds / 60, seconds % 60)
    }
}
