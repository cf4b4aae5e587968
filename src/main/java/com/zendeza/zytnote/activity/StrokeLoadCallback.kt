/*
 * Receives loaded strokes for the note editor and replaces the activity's stroke list with them.
 * It then posts to the stroke view a replay of any pen dots cached by PenManager.
 */
package com.zendeza.zytnote.activity

import app.pen.PenManager
import com.zendeza.lib.pen.cache.PenStrokeCache
import com.zendeza.lib.pen.model.DotUnit
import com.zendeza.lib.pen.model.PenStroke
import com.zendeza.lib.pen.ui.view.StrokeView
import com.zendeza.zytnote.R

class StrokeLoadCallback(private val activity: EditNoteActivity) : (ArrayList<PenStroke>?) -> Unit {
    override fun invoke(p1: ArrayList<PenStroke>?) {
        // The position is refreshed even when loading returned null; in that case the previous
        // strokes are kept.
        activity.refreshStrokePosition(activity.defaultBookId, activity.defaultPageId)
        if (p1 != null) {
            activity.strokes.clear()
            activity.strokes.addAll(p1)
        }
        // Posting defers the dot replay until the view's message queue runs it, after the stroke
        // list has been swapped.
        activity.findViewById<StrokeView>(R.id.stroke_view).post {
            refreshStrokeView(activity)
        }
    }

    private fun refreshStrokeView(activity: EditNoteActivity) {
        activity.hasPendingUpdate = false
        // Each drained dot goes to the stroke cache first and then to the view, with the current
        // stroke width applied.
        PenManager.getInstance().drainDots { cachedDot: DotUnit ->
            PenStrokeCache.handleDot(cachedDot)
            activity.setStrokeWidth(activity.strokeWidth)
            activity.findViewById<StrokeView>(R.id.stroke_view).addDot(cachedDot)
        }
    }

}
