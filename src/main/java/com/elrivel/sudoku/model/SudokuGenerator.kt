/*
 * Builds a random full grid, then blanks cells in random order, keeping each blank only if the
 * puzzle still has exactly one solution.
 */
package com.elrivel.sudoku.model

/** Generates puzzles with a unique solution. */
object SudokuGenerator {

    fun generate(difficulty: Difficulty): Board {
        val solution = generateSolution()
        val puzzle = solution.copyOf()

        val order = (0 until 81).shuffled()
        var removed = 0
        // MEDIUM's 34 clues give a target of 47 blanks; it is only a cap, since cells whose
        // removal breaks uniqueness are restored.
        val target = (81 - difficulty.clues).coerceIn(0, 81)

        for (index in order) {
            if (removed >= target) break
            if (puzzle[index] == 0) continue
            val saved = puzzle[index]
            puzzle[index] = 0
            if (SudokuSolver.countSolutions(puzzle, limit = 2) == 1) {
                removed++
            } else {
                puzzle[index] = saved
            }
        }
        return Board(puzzle, solution)
    }

    private fun generateSolution(): IntArray {
        val grid = IntArray(81)
        fill(grid, 0)
        return grid
    }

    private fun fill(grid: IntArray, index: Int): Boolean {
        if (index == 81) return true
        if (grid[index] != 0) return fill(grid, index + 1)
        // Shuffled candidates randomize the grid; a dead end resets the cell to 0 and backtracks.
        for (value in (1..9).shuffled()) {
            if (SudokuSolver.isValid(grid, index, value)) {
                grid[index] = value
                if (fill(grid, index + 1)) return true
                grid[index] = 0
            }
        }
        return false
    }
}
