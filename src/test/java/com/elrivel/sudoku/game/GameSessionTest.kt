/*
 * Tests GameSession on a generated medium puzzle: given cells ignore every edit, notes are one bit
 * per digit, conflicts are found by row, column and box, and toJson with fromJson keeps the whole
 * game. JUnit builds a new instance per test, so each test starts from a fresh board and session.
 */
package com.elrivel.sudoku.game

import com.elrivel.sudoku.model.Difficulty
import com.elrivel.sudoku.model.SudokuGenerator
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class GameSessionTest {

    private val board = SudokuGenerator.generate(Difficulty.MEDIUM)
    private val session = GameSession(Difficulty.MEDIUM, board.puzzle, board.solution)
    /**
     * The first given index and the first empty index of the puzzle.
     */
    private val given = (0 until 81).first { board.puzzle[it] != 0 }
    private val empty = (0 until 81).first { board.puzzle[it] == 0 }

    @Test
    fun editsNeverChangeGivenCells() {
        // Another digit, an erase and a note on a given cell all leave it as it was.
        session.setValue(given, board.puzzle[given] % 9 + 1)
        session.erase(given)
        session.toggleNote(given, 4)
        assertEquals(board.puzzle[given], session.values[given])
        assertEquals(0, session.notes[given])
    }

    @Test
    fun notesAreBitsPerDigitAndAValueClearsThem() {
        session.toggleNote(empty, 1)
        session.toggleNote(empty, 3)
        // Digit d is bit 1 shl d: 1 and 3 give 2 + 8 = 10, and toggling 1 again leaves 8.
        assertEquals(10, session.notes[empty])
        session.toggleNote(empty, 1)
        assertEquals(8, session.notes[empty])
        session.setValue(empty, 5)
        // A value clears the notes, and a cell holding a value takes no new note.
        assertEquals(0, session.notes[empty])
        session.toggleNote(empty, 2)
        assertEquals(0, session.notes[empty])
    }

    @Test
    fun conflictsAtFindsRowColumnAndBoxDuplicates() {
        // Givens: 5 at r0c0 (same box as r1c1), 6 at r1c4 (same row), 7 at r8c1 (same column).
        val puzzle = IntArray(81).apply { this[0] = 5; this[13] = 6; this[73] = 7 }
        // The solution is all zeros, so these conflicts come from the digits on the board alone.
        val grid = GameSession(Difficulty.EASY, puzzle, IntArray(81))
        for (digit in 5..7) {
            // Cell 10 is r1c1, and 5, 6 and 7 each repeat one given.
            grid.setValue(10, digit)
            assertTrue(grid.conflictsAt(10))
        }
        // While 7 is at cell 10, the conflict shows on the given at 73 too.
        assertTrue(grid.conflictsAt(73))
        grid.setValue(10, 8)
        // 8 repeats nothing, so both cells are clear.
        assertFalse(grid.conflictsAt(10) || grid.conflictsAt(73))
        grid.erase(10)
        assertFalse(grid.conflictsAt(10))
    }

    @Test
    fun jsonRoundTripKeepsTheWholeGame() {
        session.setValue(empty, 3)
        val other = (0 until 81).last { board.puzzle[it] == 0 }
        session.toggleNote(other, 6)
        session.mistakes = 2
        session.hints = 1
        session.elapsedMillis = 93_000
        // A round trip through toJson and fromJson.
        val copy = GameSession.fromJson(session.toJson())
        assertEquals(Difficulty.MEDIUM, copy.difficulty)
        assertEquals(board.puzzle.toList(), copy.puzzle.toList())
        assertEquals(board.solution.toList(), copy.solution.toList())
        assertEquals(session.values.toList(), copy.values.toList())
        assertEquals(session.notes.toList(), copy.notes.toList())
        assertTrue(copy.isGiven(given) && !copy.isGiven(empty))
        assertEquals(listOf(2, 1), listOf(copy.mistakes, copy.hints))
        assertEquals(93_000L, copy.elapsedMillis)
        // The restored game is not finished.
        assertFalse(copy.finished)
    }
}
