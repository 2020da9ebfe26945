/*
 * Holds one game's fixed puzzle and solution, the player's current values, pencil-mark bitmasks
 * and counters. setValue, erase and toggleNote never change given cells. fillCandidates rebuilds
 * notes from the current values, while conflictsAt checks the rules and isComplete checks the
 * stored solution. toJson and fromJson round-trip the whole state, storing grids as 81-character
 * digit strings.
 */
package com.elrivel.sudoku.game

import com.elrivel.sudoku.model.Difficulty
import org.json.JSONArray
import org.json.JSONObject

/** Mutable in-progress game state. Cell values are digits 1-9; 0 means empty. */
class GameSession(
    val difficulty: Difficulty,
    val puzzle: IntArray,
    val solution: IntArray,
) {
    /**
     * Givens come from the puzzle at construction, so fromJson builds from the puzzle first and
     * only then overwrites values.
     */
    val given = BooleanArray(81) { puzzle[it] != 0 }
    /**
     * A copy, so player edits never alter puzzle, which defines the givens.
     */
    val values = puzzle.copyOf()

    /** Pencil-mark bitmasks, one per cell. */
    val notes = IntArray(81)

    var mistakes = 0
    var hints = 0
    var elapsedMillis = 0L
    var finished = false

    fun isGiven(index: Int) = given[index]

    fun setValue(index: Int, value: Int) {
        if (given[index]) return
        values[index] = value
        notes[index] = 0
    }

    fun erase(index: Int) {
        if (given[index]) return
        values[index] = 0
        notes[index] = 0
    }

    fun toggleNote(index: Int, value: Int) {
        if (given[index] || values[index] != 0) return
        // Bit v marks candidate v and bit 0 stays unused: toggling 3 flips 1 shl 3 = 8, and notes
        // for 1 and 3 together give 10.
        notes[index] = notes[index] xor (1 shl value)
    }

    /**
     * Counts placements, not correct ones: nine 5s anywhere, even conflicting ones, make 5
     * complete.
     */
    fun isDigitComplete(digit: Int): Boolean = values.count { it == digit } >= 9

    /** Seed every empty cell with its remaining valid candidates ("auto notes"). */
    fun fillCandidates() {
        for (i in 0 until 81) {
            // Filled cells get an empty mask so stale notes don't linger.
            if (values[i] != 0) {
                notes[i] = 0
                continue
            }
            var mask = 0
            for (v in 1..9) {
                if (isCandidate(i, v)) mask = mask or (1 shl v)
            }
            notes[i] = mask
        }
    }

    /**
     * Called only for empty cells, so the cell's own 0 never matches a value from 1 to 9 and needs
     * no self-exclusion.
     */
    private fun isCandidate(index: Int, value: Int): Boolean {
        val r = index / 9
        val c = index % 9
        for (i in 0 until 9) {
            if (values[r * 9 + i] == value) return false
            if (values[i * 9 + c] == value) return false
        }
        val br = (r / 3) * 3
        val bc = (c / 3) * 3
        for (rr in br until br + 3) {
            for (cc in bc until bc + 3) {
                if (values[rr * 9 + cc] == value) return false
            }
        }
        return true
    }

    val isComplete: Boolean get() = (0 until 81).all { values[it] == solution[it] }

    /** True if [index] conflicts (row/col/box duplicate) with a filled cell. */
    fun conflictsAt(index: Int): Boolean {
        val v = values[index]
        if (v == 0) return false
        val r = index / 9
        val c = index % 9
        for (i in 0 until 9) {
            // The i != c and i != r checks skip the cell itself in its row and column; the box
            // loop skips it by index.
            if (i != c && values[r * 9 + i] == v) return true
            if (i != r && values[i * 9 + c] == v) return true
        }
        val br = (r / 3) * 3
        val bc = (c / 3) * 3
        for (rr in br until br + 3) {
            for (cc in bc until bc + 3) {
                val n = rr * 9 + cc
                if (n != index && values[n] == v) return true
            }
        }
        return false
    }

    /** Index of the first empty cell, or -1 if the board is full. */
    fun firstEmptyIndex(): Int {
        for (i in 0 until 81) if (values[i] == 0) return i
        return -1
    }

    fun toJson(): JSONObject = JSONObject().apply {
        put("difficulty", difficulty.key)
        put("puzzle", digits(puzzle))
        put("solution", digits(solution))
        put("values", digits(values))
        put("notes", JSONArray(notes.toList()))
        put("mistakes", mistakes)
        put("hints", hints)
        put("elapsed", elapsedMillis)
        put("finished", finished)
    }

    companion object {
        fun fromJson(json: JSONObject): GameSession {
            val difficulty = Difficulty.fromKey(json.optString("difficulty"))
            val puzzle = parse(json.optString("puzzle"))
            val solution = parse(json.optString("solution"))
            val session = GameSession(difficulty, puzzle, solution)
            parse(json.optString("values")).copyInto(session.values)
            val notesArr = json.optJSONArray("notes")
            if (notesArr != null) {
                // At most 81 entries are read; missing or non-numeric ones stay 0.
                for (i in 0 until minOf(81, notesArr.length())) {
                    session.notes[i] = notesArr.optInt(i, 0)
                }
            }
            session.mistakes = json.optInt("mistakes", 0)
            session.hints = json.optInt("hints", 0)
            session.elapsedMillis = json.optLong("elapsed", 0L)
            session.finished = json.optBoolean("finished", false)
            return session
        }

        private fun digits(a: IntArray): String = buildString { for (v in a) append(v) }

        private fun parse(s: String): IntArray {
            val out = IntArray(81)
            // Each character becomes its digit, e.g. '7' - '0' = 7; a string shorter than 81
            // leaves the trailing cells 0.
            for (i in 0 until minOf(81, s.length)) out[i] = s[i] - '0'
            return out
        }
    }
}
