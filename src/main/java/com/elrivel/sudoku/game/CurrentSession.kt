/*
 * Shared GameSession slot; volatile so writes show across threads.
 */
package com.elrivel.sudoku.game

/** Holds the single active game in memory. */
object CurrentSession {
    @Volatile
    var session: GameSession? = null
}
