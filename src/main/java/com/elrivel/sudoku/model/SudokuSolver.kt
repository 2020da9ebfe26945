/*
 * Works on flat 81-cell grids indexed row * 9 + column, with 0 as empty. isValid checks one value
 * against its row, column and 3x3 box. countSolutions and solve both backtrack on a private copy,
 * trying 1-9 in order in the first empty cell, so callers' grids are never modified.
 */
package com.elrivel.sudoku.model

/** Backtracking solver: move validation, solving and solution counting. */
object SudokuSolver {

    /**
     * Skipping the cell itself lets this test a value already placed there.
     */
    fun isValid(grid: IntArray, index: Int, value: Int): Boolean {
        val r = index / 9
        val c = index % 9
        for (i in 0 until 9) {
            if (i != c && grid[r * 9 + i] == value) return false
            if (i != r && grid[i * 9 + c] == value) return false
        }
        val br = (r / 3) * 3
        val bc = (c / 3) * 3
        for (rr in br until br + 3) {
            for (cc in bc until bc + 3) {
                val idx = rr * 9 + cc
                if (idx != index && grid[idx] == value) return false
            }
        }
        return true
    }

    /** Counts solutions up to [limit]; a count of exactly 1 means the puzzle is uniquely solvable. */
    fun countSolutions(grid: IntArray, limit: Int = 2): Int {
        return countRec(grid.copyOf(), limit)
    }

    private fun countRec(grid: IntArray, limit: Int): Int {
        // Guard for a spent budget: no more solutions are wanted.
        if (limit <= 0) return 0
        val index = grid.indexOfFirst { it == 0 }
        if (index == -1) return 1
        var count = 0
        for (value in 1..9) {
            if (isValid(grid, index, value)) {
                grid[index] = value
                // Passes only the remaining budget: with limit 2, once one solution is found the
                // next branch may find at most one more.
                count += countRec(grid, limit - count)
                grid[index] = 0
                // Stopping at the limit keeps uniqueness checks cheap, because finding a second
                // solution ends the search.
                if (count >= limit) return count
            }
        }
        return count
    }

    /** Returns a completed solution, or null if the puzzle has none. */
    fun solve(grid: IntArray): IntArray? {
        val g = grid.copyOf()
        return if (solveRec(g, 0)) g else null
    }

    private fun solveRec(grid: IntArray, startIndex: Int): Boolean {
        // Cells before startIndex are already filled; look for the next empty one from there.
        var index = startIndex
        while (index < 81 && grid[index] != 0) index++
        if (index >= 81) return true
        for (value in 1..9) {
            if (isValid(grid, index, value)) {
                grid[index] = value
                if (solveRec(grid, index + 1)) return true
                grid[index] = 0
            }
        }
        return false
    }
}
