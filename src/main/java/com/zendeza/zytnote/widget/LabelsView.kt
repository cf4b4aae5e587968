package com.zendeza.zytnote.widget

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import android.view.ViewGroup
import com.zendeza.zytnote.R
import com.zendeza.zytnote.room.bean.LabelEntity

/**
 * Labels in rows that wrap. When the labels are selectable a tap toggles one; every tap is
 * reported to the click listener. With setCanAdd(true) an input field follows the labels, and its
 * done action reports the trimmed text to the input listener.
 */
class LabelsView(context: Context, attrs: AttributeSet? = null) : ViewGroup(context, attrs) {

    fun interface LabelTextProvider<T> {
        fun getLabelText(label: TextView, position: Int, data: T): CharSequence?
    }

    fun interface OnLabelClickListener {
        fun onLabelClick(label: TextView, data: Any?, isSelected: Boolean, position: Int)
    }

    interface LabelInputListener {
        fun onLabelInput(content: String)
    }

    private val labels = ArrayList<LabelEntity>()
    private val selected = sortedSetOf<Int>()
    private var selectable = false
    private var canAdd = false
    private var clickListener: OnLabelClickListener? = null
    private var inputListener: LabelInputListener? = null
    private val spacing = (8 * resources.displayMetrics.density).toInt()

    /** The selected labels, in list order. */
    val selectLabelDatas: List<LabelEntity>
        get() = selected.map { labels[it] }

    fun setLabels(selectable: Boolean, labels: List<LabelEntity>?, provider: LabelTextProvider<LabelEntity>) {
        this.selectable = selectable
        this.labels.clear()
        labels?.let { this.labels.addAll(it) }
        selected.clear()
        removeAllViews()
        this.labels.forEachIndexed { position, data ->
            val label = TextView(context)
            label.text = provider.getLabelText(label, position, data)
            label.setPadding(spacing * 2, spacing, spacing * 2, spacing)
            label.setOnClickListener {
                if (selectable && !selected.remove(position)) selected.add(position)
                updateLabel(position)
                clickListener?.onLabelClick(label, data, position in selected, position)
            }
            addView(label)
            updateLabel(position)
        }
        addInput()
    }

    fun setCanAdd(canAdd: Boolean) {
        this.canAdd = canAdd
        addInput()
    }

    fun setGetEtLabelListener(listener: LabelInputListener) {
        inputListener = listener
    }

    fun setOnLabelClickListener(listener: OnLabelClickListener) {
        clickListener = listener
    }

    /** Selects the labels at these positions and clears the others; unknown positions are skipped. */
    fun setSelects(positions: List<Int>) {
        selected.clear()
        selected.addAll(positions.filter { it in labels.indices })
        labels.indices.forEach { updateLabel(it) }
    }

    private fun updateLabel(position: Int) {
        val label = getChildAt(position) as TextView
        val on = position in selected
        label.isSelected = on
        label.setBackgroundColor(if (on) Color.rgb(0x21, 0x6f, 0xd8) else Color.rgb(0xe8, 0xe8, 0xe8))
        label.setTextColor(if (on) Color.WHITE else Color.BLACK)
    }

    private fun addInput() {
        if (childCount > labels.size) removeViewAt(labels.size)
        if (!canAdd) return
        addView(EditText(context).apply {
            setHint(R.string.input_title_tag)
            isSingleLine = true
            imeOptions = EditorInfo.IME_ACTION_DONE
            setOnEditorActionListener { v, _, _ ->
                inputListener?.onLabelInput(v.text.toString().trim())
                true
            }
        })
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val maxWidth = MeasureSpec.getSize(widthMeasureSpec) - paddingLeft - paddingRight
        var x = 0
        var y = 0
        var rowHeight = 0
        var usedWidth = 0
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            child.measure(MeasureSpec.makeMeasureSpec(maxWidth, MeasureSpec.AT_MOST), MeasureSpec.UNSPECIFIED)
            if (x > 0 && x + child.measuredWidth > maxWidth) {
                x = 0
                y += rowHeight + spacing
                rowHeight = 0
            }
            x += child.measuredWidth + spacing
            usedWidth = maxOf(usedWidth, x - spacing)
            rowHeight = maxOf(rowHeight, child.measuredHeight)
        }
        setMeasuredDimension(
            resolveSize(usedWidth + paddingLeft + paddingRight, widthMeasureSpec),
            resolveSize(y + rowHeight + paddingTop + paddingBottom, heightMeasureSpec)
        )
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        val maxWidth = r - l - paddingLeft - paddingRight
        var x = 0
        var y = 0
        var rowHeight = 0
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            if (x > 0 && x + child.measuredWidth > maxWidth) {
                x = 0
                y += rowHeight + spacing
                rowHeight = 0
            }
            child.layout(paddingLeft + x, paddingTop + y, paddingLeft + x + child.measuredWidth, paddingTop + y + child.measuredHeight)
            x += child.measuredWidth + spacing
            rowHeight = maxOf(rowHeight, child.measuredHeight)
        }
    }
}
