/*
 * Shows the user's stored pen width, pen color and mark color, and lets each be changed through a
 * popup. On create it binds the three item clicks, then reads the first user's pen attribute row
 * and paints the items from it. Each item builds its popup once, on first click. The popup's
 * callback repaints the item and writes the choice back to the same row, re-reading the row before
 * each update.
 */
package com.zendeza.zytnote.user.setting

import android.os.Bundle
import android.view.Gravity
import android.view.View
import color.ColorResolver
import com.zendeza.zytnote.R
import com.zendeza.zytnote.ToolbarActivity
import com.zendeza.zytnote.room.RoomAiWriterDatabase
import com.zendeza.zytnote.widget.PenAttributeItem
import app.popup.PenStylePopup

class PenAttributeActivity : ToolbarActivity(), View.OnClickListener {
    private var penWidthPopup: PenStylePopup? = null
    private var penColorPopup: PenStylePopup? = null
    private var markColorPopup: PenStylePopup? = null

    /**
     * Mirrors of the stored row, filled by loadPenAttributes. Later, only the width popup changes
     * any of them (penWidthIndex), and that value also seeds the pen color popup.
     */
    private var penWidthIndex = 0
    private var penColorIndex = 0
    private var markColorIndex = 0
    private var noteBgIndex = 0
    private var penColorHex = "#151515"
    private var markColorHex = "#151515"

    private val database by lazy { RoomAiWriterDatabase.getInstance(application) }
    /**
     * Keeps its default when the user table is empty, and every later row lookup uses it.
     */
    private var userId: String = ""

    private fun loadPenAttributes() {
        val users = database.userDao().getAll()
        if (!users.isNullOrEmpty()) userId = users[0].uid
        // The row must exist, because the !! throws NullPointerException when no pen attribute row
        // matches userId.
        val entity = database.penAttributeDao().getPenAttributeByUserId(userId)!!
        penWidthIndex = entity.penWidthIndex
        penColorIndex = entity.penColorIndex
        markColorIndex = entity.markColorIndex
        noteBgIndex = entity.noteBgIndex
        penColorHex = entity.penColorHex
        markColorHex = entity.markColorHex
        applyPenWidthIcon(penWidthIndex)
        applyItemColor(penColorIndex, penColorHex, 0)
        applyItemColor(markColorIndex, markColorHex, 1)
    }

    private fun bindClickListeners() {
        findViewById<PenAttributeItem>(R.id.pen_width_item).setOnClickListener(this)
        findViewById<PenAttributeItem>(R.id.pen_color_item).setOnClickListener(this)
        findViewById<PenAttributeItem>(R.id.mark_color_item).setOnClickListener(this)
    }

    /**
     * Indexes 0 to 3 pick their width drawable, and any other value falls back to the index-0
     * drawable, so 5 shows ic_width_0.
     */
    private fun applyPenWidthIcon(index: Int) {
        findViewById<PenAttributeItem>(R.id.pen_width_item).setAttributeSelectedIcon(
            when (index) {
                0 -> R.drawable.ic_width_0; 1 -> R.drawable.ic_width_1
                2 -> R.drawable.ic_width_2; 3 -> R.drawable.ic_width_3
                else -> R.drawable.ic_width_0
            }
        )
    }

    // itemIndex 0 targets the pen color item, anything else the mark color item
    private fun applyItemColor(index: Int, colorHex: String, itemIndex: Int) {
        val rid = if (itemIndex == 0) R.id.pen_color_item else R.id.mark_color_item
        // The item gets whatever color ColorResolver derives from the index and hex pair.
        findViewById<PenAttributeItem>(rid).setAttributeSelectedColor(ColorResolver.resolveColor(index, colorHex))
    }

    /**
     * Uses the same mapping as applyItemColor. The popup callbacks call this one, while loading
     * calls the other.
     */
    private fun applyItemColorValue(index: Int, colorHex: String, itemIndex: Int) {
        val rid = if (itemIndex == 0) R.id.pen_color_item else R.id.mark_color_item
        findViewById<PenAttributeItem>(rid).setAttributeSelectedColor(ColorResolver.resolveColor(index, colorHex))
    }

    override fun onClick(v: View?) {
        if (v == null) return
        when (v.id) {
            R.id.pen_width_item -> {
                // The popup is built only on the first click and reused afterwards, so its
                // starting index is penWidthIndex as it was at that first click.
                if (penWidthPopup == null) {
                    // The callback's four arguments are used here as index, hex, width and color
                    // index. The width popup reads only the first and third.
                    penWidthPopup = PenStylePopup(this, penWidthIndex, 2, true) { idx, _, width, _ ->
                        penWidthIndex = idx
                        applyPenWidthIcon(idx)
                        // Fetching the row fresh before updating keeps the fields written by the
                        // other popups' callbacks, and !! throws if the row is gone.
                        val e = database.penAttributeDao().getPenAttributeByUserId(userId)!!
                        e.penWidth = width; e.penWidthIndex = penWidthIndex
                        database.penAttributeDao().update(e)
                    }
                }
                // This only narrows the nullable field, since the popup was assigned just above.
                val b = penWidthPopup ?: return
                b.showAtLocation(findViewById<PenAttributeItem>(R.id.pen_width_item), Gravity.CENTER_VERTICAL, 0, 0)
            }
            R.id.pen_color_item -> {
                if (penColorPopup == null) {
                    // The pen color popup is seeded with penWidthIndex, not penColorIndex.
                    penColorPopup = PenStylePopup(this, penWidthIndex, 1, true) { _, colorHex, _, ci ->
                        applyItemColorValue(ci, colorHex, 0)
                        val e = database.penAttributeDao().getPenAttributeByUserId(userId)!!
                        e.penColorIndex = ci; e.penColorHex = colorHex
                        database.penAttributeDao().update(e)
                    }
                }
                val b = penColorPopup ?: return
                b.showAtLocation(findViewById<PenAttributeItem>(R.id.pen_color_item), Gravity.CENTER_VERTICAL, 0, 0)
            }
            R.id.mark_color_item -> {
                if (markColorPopup == null) {
                    // The mark color popup always starts at index 0, whatever mark color is
                    // stored.
                    markColorPopup = PenStylePopup(this, 0, 1, true) { _, colorHex, _, ci ->
                        applyItemColorValue(ci, colorHex, 1)
                        val e = database.penAttributeDao().getPenAttributeByUserId(userId)!!
                        e.markColorIndex = ci; e.markColorHex = colorHex
                        database.penAttributeDao().update(e)
                    }
                }
                val b = markColorPopup ?: return
                b.showAtLocation(findViewById<PenAttributeItem>(R.id.mark_color_item), Gravity.CENTER_VERTICAL, 0, 0)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_pen_attribute)
        super.onCreate(savedInstanceState)
        // Listeners and loading run after setContentView, so findViewById finds the three items.
        bindClickListeners()
        loadPenAttributes()
    }

    companion object
}
