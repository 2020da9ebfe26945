/*
 * Checks the generator and solver against each other. Each difficulty's board must have a valid
 * full solution and a puzzle whose givens agree with it, with exactly one completion. solve and
 * countSolutions are also tried on an unsolvable grid and an empty one.
 */
package com.elrivel.sudoku.model

import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class SudokuModelTest {

    /**
     * True only when all 81 cells hold 1..9 and SudokuSolver.isValid accepts each digit at its own
     * index.
     */
    private fun isSolved(grid: IntArray) =
        (0 until 81).all { grid[it] in 1..9 && SudokuSolver.isValid(grid, it, grid[it]) }

    @Test
    fun generatedPuzzlesHaveOneValidSolutionAndKeepTheLevelsClues() {
        for (level in Difficulty.entries) {
            val board = SudokuGenerator.generate(level)
            assertTrue(isSolved(board.solution))
            assertTrue((0 until 81).all { board.puzzle[it] == 0 || board.puzzle[it] == board.solution[it] })
            assertEquals(1, SudokuSolver.countSolutions(board.puzzle))
            // The givens may exceed level.clues but never fall short of it.
            assertTrue(board.puzzle.count { it != 0 } >= level.clues)
        }
    }

    @Test
    fun solveGivesTheSolutionOrNullAndLeavesTheGridAlone() {
        val board = SudokuGenerator.generate(Difficulty.HARD)
        val puzzle = board.puzzle.copyOf()
        assertArrayEquals(board.solution, SudokuSolver.solve(puzzle))
        // Comparing against board.puzzle shows that solve did not write into the array it was
        // given.
        assertArrayEquals(board.puzzle, puzzle)

        // Row 0 misses only 9 in its first cell, but column 0 already holds a 9: no solution.
        val broken = IntArray(81).apply { (1..8).forEach { this[it] = it }; this[9] = 9 }
        assertNull(SudokuSolver.solve(broken))
        assertEquals(0, SudokuSolver.countSolutions(broken))
    }

    @Test
    fun countSolutionsTellsOneFromSeveral() {
        val solution = SudokuGenerator.generate(Difficulty.EASY).solution
        assertEquals(1, SudokuSolver.countSolutions(solution))
        // An empty grid has many solutions, so this result shows the count stops at a default
        // limit of 2.
        assertEquals(2, SudokuSolver.countSolutions(IntArray(81)))
        assertEquals(5, SudokuSolver.countSolutions(IntArray(81), limit = 5))
    }
}
