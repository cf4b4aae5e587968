/*
 * Groups pen dots into strokes and hands each finished stroke to a callback. Dots come in through
 * the synchronized handleDot or handleMarkDot. A PEN_DOWN opens a new stroke and a PEN_MOVE adds
 * to it. A PEN_UP adds its point if it has one, refreshes the stroke's action and color, passes it
 * on and clears it. The normal and mark channels each keep their own open stroke and last
 * position. Both read the shared penColor and lineWidth.
 */
package com.zendeza.lib.pen.cache

import com.midera.tqlpencomm.Dot
import com.zendeza.lib.pen.model.DotUnit
import com.zendeza.lib.pen.model.PenDot
import com.zendeza.lib.pen.model.PenStroke
import entity.PenColor
import app.pen.PenLogger
import util.Clock

object PenStrokeCache {
    var penMode: Int = 0

    /**
     * Open stroke between PEN_DOWN and PEN_UP; null when none is open, so the next appended dot
     * starts a fresh stroke.
     */
    private var currentStroke: PenStroke? = null
    private var currentMarkStroke: PenStroke? = null

    /**
     * Called on PEN_UP on the caller's thread while the object's lock is still held, because
     * handleDot is synchronized.
     */
    var strokeCallback: ((PenStroke) -> Unit)? = null
    private var markCallback: ((PenStroke) -> Unit)? = null

    /**
     * Read when a stroke opens and again when it finishes, so a color change made mid-stroke ends
     * up on the finished stroke.
     */
    var penColor: PenColor = PenColor(0, "#151515")
    var lineWidth = 1f

    /**
     * A value of -1 means no previous dot; PEN_UP resets it so the first dot of the next stroke is
     * not dropped as a duplicate.
     */
    private var lastX: Float = -1f
    private var lastY: Float = -1f

    private var lastMarkX: Float = -1f
    private var lastMarkY: Float = -1f

    private fun appendDot(dotUnit: DotUnit, isRestart: Boolean) {
        // Skip a dot at the same position as the previous one
        if (dotUnit.x == lastX && dotUnit.y == lastY) return
        // A move that arrives with no open stroke also opens one, so a stroke can begin without a
        // PEN_DOWN.
        if (isRestart || currentStroke == null) {
            currentStroke = PenStroke().apply {
                time = Clock.now()
                page = dotUnit.pageId
                bookId = dotUnit.bookId
                action = dotUnit.actionType
                color = penColor.color
                colorHex = penColor.colorHex
                lineWidth = this@PenStrokeCache.lineWidth
                penType = dotUnit.penType
            }
        }
        // Each point keeps its own line width, separate from the stroke-level lineWidth copied at
        // creation.
        currentStroke?.addDot(PenDot(dotUnit.x, dotUnit.y, dotUnit.force, dotUnit.type, dotUnit.lineWidth))
        lastX = dotUnit.x
        lastY = dotUnit.y
    }

    @Synchronized
    fun handleDot(dot: DotUnit) {
        PenLogger.info("PenDotCacheHelper ->$dot")
        when (dot.type) {
            Dot.DotType.PEN_DOWN -> {
                appendDot(dot, true)
            }

            Dot.DotType.PEN_MOVE -> {
                appendDot(dot, false)
            }

            Dot.DotType.PEN_UP -> {
                // A PEN_UP with either coordinate at -1 has no position; for example (-1, 5) only
                // closes the stroke.
                if (dot.x != -1f && dot.y != -1f) {
                    appendDot(dot, false)
                }
                lastX = -1f
                lastY = -1f
                //Finish
                currentStroke?.apply {
                    action = dot.actionType
                    color = penColor.color
                    colorHex = penColor.colorHex
                    strokeCallback?.invoke(this)
                }
                // Cleared after the callback; a later PEN_MOVE will open a new stroke.
                currentStroke = null
            }

            else -> {}
        }
    }

    /**
     * Builds the mark stroke like appendDot but without the duplicate-position check, so repeated
     * points are all kept.
     */
    private fun appendMarkDot(dotUnit: DotUnit, isRestart: Boolean) {
        if (isRestart || currentMarkStroke == null) {
            currentMarkStroke = PenStroke().apply {
                time = Clock.now()
                page = dotUnit.pageId
                bookId = dotUnit.bookId
                action = dotUnit.actionType
                color = penColor.color
                colorHex = penColor.colorHex
                lineWidth = this@PenStrokeCache.lineWidth
                penType = dotUnit.penType
            }
        }
        currentMarkStroke?.addDot(PenDot(dotUnit.x, dotUnit.y, dotUnit.force, dotUnit.type, dotUnit.lineWidth))
        lastMarkX = dotUnit.x
        lastMarkY = dotUnit.y
    }

    @Synchronized
    fun handleMarkDot(dot: DotUnit, isMarkMode: Boolean) {
        when (dot.type) {
            Dot.DotType.PEN_DOWN -> {
                appendMarkDot(dot, true)
                // In mark mode the action and color follow every down and move dot, so the open
                // mark stroke always reflects the latest dot and penColor.
                if (isMarkMode) {
                    currentMarkStroke?.apply {
                        action = dot.actionType
                        color = penColor.color
                        colorHex = penColor.colorHex
                    }
                }
            }

            Dot.DotType.PEN_MOVE -> {
                appendMarkDot(dot, false)
                if (isMarkMode) {
                    currentMarkStroke?.apply {
                        action = dot.actionType
                        color = penColor.color
                        colorHex = penColor.colorHex
                    }

                }
            }

            Dot.DotType.PEN_UP -> {
                if (dot.x != -1f && dot.y != -1f) {
                    appendMarkDot(dot, false)
                }
                lastMarkX = -1f
                lastMarkY = -1f
                //Finish
                currentMarkStroke?.apply {
                    action = dot.actionType
                    color = penColor.color
                    colorHex = penColor.colorHex
                    markCallback?.invoke(this)
                }
                currentMarkStroke = null

            }

            else -> {}
        }
    }
}
