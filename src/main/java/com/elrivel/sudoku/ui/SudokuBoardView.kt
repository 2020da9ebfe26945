/*
 * Draws a Sudoku board from a GameSession and turns taps into cell selections. onMeasure forces a
 * square view, and onDraw paints in three passes: cell backgrounds, then digits or pencil notes,
 * then grid lines last so no fill covers them. Cells are addressed by a single row-major index
 * 0..80, so index = row * 9 + col everywhere. Setting session or selectedIndex redraws the view,
 * and a touch sets selectedIndex itself before reporting the index through onCellSelected.
 */
package com.elrivel.sudoku.ui

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View

import com.elrivel.sudoku.game.GameSession

/**
 * Custom-drawn 9x9 board. Notes are drawn as a 3x3 mini grid inside each cell.
 */
class SudokuBoardView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    /**
     * Nothing is drawn while this is null; assigning it invalidates so the new board appears at
     * once.
     */
    var session: GameSession? = null
        set(value) {
            field = value
            invalidate()
        }

    /**
     * A row-major cell index, or -1 for no selection; -1 switches off selection, peer and
     * same-digit highlighting in onDraw.
     */
    var selectedIndex: Int = -1
        set(value) {
            field = value
            invalidate()
        }

    /**
     * Invoked after a tap has already updated selectedIndex, with that same index.
     */
    var onCellSelected: ((Int) -> Unit)? = null

    private val thin = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.STROKE }
    private val thick = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.STROKE }
    private val fill = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.FILL }
    private val numberPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { textAlign = Paint.Align.CENTER }
    private val notePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { textAlign = Paint.Align.CENTER }

    private val colorBackground = Color.parseColor("#FFFFFF")
    private val colorLine = Color.parseColor("#90A4AE")
    private val colorBox = Color.parseColor("#37474F")
    private val colorGiven = Color.parseColor("#1B2733")
    private val colorPlayer = Color.parseColor("#1565C0")
    private val colorError = Color.parseColor("#D32F2F")
    private val colorSelected = Color.parseColor("#90CAF9")
    private val colorPeer = Color.parseColor("#E3F2FD")
    private val colorSame = Color.parseColor("#C5E1A5")
    private val colorConflict = Color.parseColor("#FFCDD2")
    private val colorNote = Color.argb(179, 158, 158, 158)

    /**
     * Recomputed from the current width on every draw; because the board is square, it is also the
     * cell height.
     */
    private var cellSize = 0f

    /**
     * Takes the smaller offered side so the board is always square, treating an UNSPECIFIED or
     * non-positive side as unbounded. For example, a 1080 by 1600 bounded spec gives 1080 by 1080.
     * If both sides are unbounded, the suggested minimum width is used, never below zero.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val widthMode = MeasureSpec.getMode(widthMeasureSpec)
        val heightMode = MeasureSpec.getMode(heightMeasureSpec)
        val w = MeasureSpec.getSize(widthMeasureSpec)
        val h = MeasureSpec.getSize(heightMeasureSpec)
        val limitW = if (widthMode == MeasureSpec.UNSPECIFIED || w <= 0) Int.MAX_VALUE else w
        val limitH = if (heightMode == MeasureSpec.UNSPECIFIED || h <= 0) Int.MAX_VALUE else h
        val size = minOf(limitW, limitH).let { if (it == Int.MAX_VALUE) suggestedMinimumWidth.coerceAtLeast(0) else it }
        setMeasuredDimension(size, size)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val s = session ?: return
        val width = width.toFloat()
        cellSize = width / 9f

        // Cell backgrounds: selection, highlighted peers, same-digit, conflict.
        fill.color = colorBackground
        canvas.drawRect(0f, 0f, width, width, fill)
        val sel = selectedIndex
        val selRow = if (sel >= 0) sel / 9 else -1
        val selCol = if (sel >= 0) sel % 9 else -1
        // A selDigit of 0 means nothing is selected or the selected cell is empty, and that turns
        // off same-digit highlighting below.
        val selDigit = if (sel >= 0) s.values[sel] else 0
        for (i in 0 until 81) {
            val r = i / 9
            val c = i % 9
            // 0 acts as a "no fill" marker, so such cells keep the white background drawn above.
            var color = 0
            val v = s.values[i]
            // Later checks overwrite earlier ones, so the order of priority is selection or peer
            // (same row, column or 3x3 box), then same digit, then conflict. A selected cell
            // holding a digit also matches the same-digit test and so shows that colour, and a
            // conflicting digit always shows the conflict colour.
            if (i == sel) {
                color = colorSelected
            } else if (sel >= 0 && (r == selRow || c == selCol || (r / 3 == selRow / 3 && c / 3 == selCol / 3))) {
                color = colorPeer
            }
            if (selDigit != 0 && v == selDigit) color = colorSame
            if (v != 0 && s.conflictsAt(i)) color = colorConflict
            if (color != 0) {
                fill.color = color
                val left = c * cellSize
                val top = r * cellSize
                canvas.drawRect(left, top, left + cellSize, top + cellSize, fill)
            }
        }

        // Digits and pencil notes.
        numberPaint.textSize = cellSize * 0.62f
        notePaint.textSize = cellSize * 0.26f
        for (i in 0 until 81) {
            val r = i / 9
            val c = i % 9
            val v = s.values[i]
            if (v != 0) {
                // The conflict test comes first, so even a given clue that clashes is drawn in the
                // error colour.
                numberPaint.color = when {
                    s.conflictsAt(i) -> colorError
                    s.given[i] -> colorGiven
                    else -> colorPlayer
                }
                val cx = c * cellSize + cellSize / 2f
                // drawText takes a baseline, and ascent is negative, so subtracting half of
                // descent + ascent moves the glyph's visual centre onto the cell centre.
                val cy = r * cellSize + cellSize / 2f - (numberPaint.descent() + numberPaint.ascent()) / 2f
                canvas.drawText(v.toString(), cx, cy, numberPaint)
            } else {
                // Bit d marks pencil digit d, and bit 0 is never read; for example, mask 0b1010
                // draws the notes 1 and 3.
                val mask = s.notes[i]
                if (mask != 0) {
                    notePaint.color = colorNote
                    for (d in 1..9) {
                        if (mask and (1 shl d) != 0) {
                            // Digit d sits in mini-grid row (d-1)/3 and column (d-1)%3, so 1 is
                            // top-left, 5 is centre and 9 is bottom-right; d=6 gives row 1, column
                            // 2.
                            val row = (d - 1) / 3
                            val col = (d - 1) % 3
                            val cx = c * cellSize + cellSize * (col + 0.5f) / 3f
                            val cy = r * cellSize + cellSize * (row + 0.5f) / 3f -
                                (notePaint.descent() + notePaint.ascent()) / 2f
                            canvas.drawText(d.toString(), cx, cy, notePaint)
                        }
                    }
                }
            }
        }

        // Grid lines: thin between cells, thick on box boundaries.
        thin.color = colorLine
        // Stroke widths scale with the board, so a 960 px board gets 3 px thin lines and 6.4 px
        // thick lines.
        thin.strokeWidth = width / 320f
        thick.color = colorBox
        thick.strokeWidth = width / 150f
        // Ten lines run in each direction; indices 0, 3, 6 and 9 use the thick paint, which covers
        // both the outer border and the box edges.
        for (i in 0..9) {
            val pos = i * cellSize
            val paint = if (i % 3 == 0) thick else thin
            canvas.drawLine(pos, 0f, pos, width, paint)
            canvas.drawLine(0f, pos, width, pos, paint)
        }
    }

    /**
     * Only ACTION_DOWN selects a cell, and returning true claims the gesture. A down event outside
     * the 9x9 area is consumed without changing the selection, while a zero-width view returns
     * false and selects nothing.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (event.action == MotionEvent.ACTION_DOWN) {
            val width = width.toFloat()
            if (width <= 0f) return false
            val size = width / 9f
            // toInt truncates, so x = 250 on a 900 px board (100 px cells) gives column 2.
            val col = (event.x / size).toInt()
            val row = (event.y / size).toInt()
            if (row in 0..8 && col in 0..8) {
                val index = row * 9 + col
                selectedIndex = index
                onCellSelected?.invoke(index)
                performClick()
            }
            return true
        }
        return super.onTouchEvent(event)
    }

    /**
     * After the base click handling runs, the click is always reported as handled.
     */
    override fun performClick(): Boolean {
        super.performClick()
        return true
    }
}
