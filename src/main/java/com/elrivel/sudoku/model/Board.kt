package com.elrivel.sudoku.model

/** A generated puzzle: the playable grid and its unique solution. Cells are 1-9, 0 = empty. */
class Board(val puzzle: IntArray, val solution: IntArray)
