/*
 * Lets the user pick a pen width level and a color, and reports the choice through styleListener
 * as width level, color string, width scale and color type. penType sets the starting width level,
 * and penStyle can hide the width row or the color row. Width and swatch taps both go through
 * onClick, which reports the current state and dismisses, so each such tap closes the popup. The
 * custom color picker panel is opened separately, and its color is read only on confirm.
 */
package app.popup

import android.content.Context
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatImageView
import app.util.AppUtils
import com.zendeza.lib.pen.constants.PaletteColor
import com.zendeza.zytnote.R
import com.zendeza.zytnote.widget.ColorPickerView

class PenStylePopup(
    context: Context,
    private val penType: Int,
    private val penStyle: Int,
    private val showColor: Boolean = false,
    private val styleListener: (Int, String, Float, Int) -> Unit
) : BasePopup(context), View.OnClickListener {

    /**
     * Current width level, 0 to 3; it picks both the selected icon and getWidthScale's result.
     */
    private var widthLevel = 0
    /**
     * Empty until a color is chosen, so a width tap before any color tap reports an empty color
     * string.
     */
    private var colorValue:String = ""
    /**
     * Palette index of the chosen color, or -1 for a picker color; starts at 0.
     */
    private var selectedType = 0
    private val paletteColors:MutableList<PaletteColor> = mutableListOf()

    init {
        // With showColor the popup floats and uses the upward animation; otherwise it takes no
        // focus and ignores outside touches.
        if(showColor){
            isFloating = true
            animationStyle = R.style.pop_animation_up
        }else{
            isFocusable = false
            isOutsideTouchable = false
        }
        bindListeners()
        initViews()
    }

    private fun initViews() {
        // penStyle 1 hides the width row and 2 hides the color row; any other value shows both.
        contentView.findViewById<LinearLayout>(R.id.layout_width).visibility = if(penStyle == 1) View.GONE else View.VISIBLE
        contentView.findViewById<LinearLayout>(R.id.layout_color).visibility = if(penStyle == 2) View.GONE else View.VISIBLE

        // An out-of-range penType such as 5 matches no branch in selectWidth, so no icon is
        // selected and widthLevel stays 5, which getWidthScale maps to 1f.
        widthLevel = penType
        selectWidth(widthLevel)
        paletteColors.addAll(PaletteColor.values())
    }

    private fun bindListeners() {
        contentView.findViewById<AppCompatImageView>(R.id.img_confirm).setOnClickListener(this)
        // Cancel only hides the picker panel; it bypasses onClick, so nothing is reported and the
        // popup stays open.
        contentView.findViewById<AppCompatImageView>(R.id.img_cancel).setOnClickListener {
            contentView.findViewById<FrameLayout>(R.id.layout_color_picker_view).visibility = View.GONE
        }

        contentView.findViewById<FrameLayout>(R.id.layout_width_0).setOnClickListener(this)
        contentView.findViewById<FrameLayout>(R.id.layout_width_1).setOnClickListener(this)
        contentView.findViewById<FrameLayout>(R.id.layout_width_2).setOnClickListener(this)
        contentView.findViewById<FrameLayout>(R.id.layout_width_3).setOnClickListener(this)
        // The multi-color swatch toggles the picker panel instead of choosing a color.
        contentView.findViewById<FrameLayout>(R.id.layout_color_multiple).setOnClickListener {
            contentView.findViewById<FrameLayout>(R.id.layout_color_picker_view).visibility = if(contentView.findViewById<FrameLayout>(R.id.layout_color_picker_view).visibility == View.VISIBLE) View.GONE else View.VISIBLE
        }
        contentView.findViewById<FrameLayout>(R.id.layout_color_black).setOnClickListener(this)
        contentView.findViewById<FrameLayout>(R.id.layout_color_red).setOnClickListener(this)
        contentView.findViewById<FrameLayout>(R.id.layout_color_orange).setOnClickListener(this)
        contentView.findViewById<FrameLayout>(R.id.layout_color_green).setOnClickListener(this)
        contentView.findViewById<FrameLayout>(R.id.layout_color_blue).setOnClickListener(this)
        contentView.findViewById<FrameLayout>(R.id.layout_color_purple).setOnClickListener(this)

        contentView.findViewById<ColorPickerView>(R.id.color_picker_view).isDrawMagnifyCircle = true
        contentView.findViewById<ColorPickerView>(R.id.color_picker_view).isDrawMagnifyBounds = true
        contentView.findViewById<ColorPickerView>(R.id.color_picker_view).cornorCircleType = 1

    }

    /**
     * Passes elements 0, 1 and 2 of the picker's RGB array to AppUtils.rgbToHex as red, green and
     * blue, and stores the hex result in colorValue.
     */
    private fun updateColorFromPicker() {
        contentView.findViewById<ColorPickerView>(R.id.color_picker_view).getCurRGBColor()
        val rgbArray = contentView.findViewById<ColorPickerView>(R.id.color_picker_view).getRGBArray()
        colorValue = AppUtils.rgbToHex(rgbArray[0], rgbArray[1], rgbArray[2])
    }

    /**
     * Marks exactly one width icon as selected and records the level; values outside 0..3 change
     * nothing.
     */
    private fun selectWidth(widthLevel: Int) {
        when(widthLevel){
            0 -> {
                contentView.findViewById<AppCompatImageView>(R.id.img_width_0).isSelected = true
                contentView.findViewById<AppCompatImageView>(R.id.img_width_1).isSelected = false
                contentView.findViewById<AppCompatImageView>(R.id.img_width_2).isSelected = false
                contentView.findViewById<AppCompatImageView>(R.id.img_width_3).isSelected = false
                this.widthLevel = 0
            }
            1 -> {
                contentView.findViewById<AppCompatImageView>(R.id.img_width_0).isSelected = false
                contentView.findViewById<AppCompatImageView>(R.id.img_width_1).isSelected = true
                contentView.findViewById<AppCompatImageView>(R.id.img_width_2).isSelected = false
                contentView.findViewById<AppCompatImageView>(R.id.img_width_3).isSelected = false
                this.widthLevel = 1
            }
            2 -> {
                contentView.findViewById<AppCompatImageView>(R.id.img_width_0).isSelected = false
                contentView.findViewById<AppCompatImageView>(R.id.img_width_1).isSelected = false
                contentView.findViewById<AppCompatImageView>(R.id.img_width_2).isSelected = true
                contentView.findViewById<AppCompatImageView>(R.id.img_width_3).isSelected = false
                this.widthLevel = 2
            }
            3 -> {
                contentView.findViewById<AppCompatImageView>(R.id.img_width_0).isSelected = false
                contentView.findViewById<AppCompatImageView>(R.id.img_width_1).isSelected = false
                contentView.findViewById<AppCompatImageView>(R.id.img_width_2).isSelected = false
                contentView.findViewById<AppCompatImageView>(R.id.img_width_3).isSelected = true
                this.widthLevel = 3
            }
        }
    }

    /**
     * Maps level to stroke scale: 0 -> 1, 1 -> 2, 2 -> 3.5, 3 -> 6; anything else -> 1.
     */
    private fun getWidthScale(): Float {
        return when(widthLevel){
            0 -> 1f
            1 -> 2f
            2 -> 3.5f
            3 -> 6f
            else -> 1f
        }
    }

    override fun createView(): View {
        val rootView = View.inflate(mContext, R.layout.pop_attribute_view, null)
        return rootView
    }

    override fun getPopupWidth(): Int {
        return LinearLayout.LayoutParams.MATCH_PARENT
    }

    override fun getHeight(): Int {
        return LinearLayout.LayoutParams.WRAP_CONTENT
    }

    override fun onClick(widget: View?) {
        when(widget?.id){
            R.id.layout_width_0 -> selectWidth(0)
            R.id.layout_width_1 -> selectWidth(1)
            R.id.layout_width_2 -> selectWidth(2)
            R.id.layout_width_3 -> selectWidth(3)

            // Each swatch sets selectedType to its PaletteColor index and colorValue to that
            // entry's value as a string, e.g. red -> 7 and COLOR_7.
            R.id.layout_color_black -> {
                selectedType = 0
                colorValue = PaletteColor.COLOR_0.value.toString()
            }
            R.id.layout_color_red -> {
                selectedType = 7
                colorValue = PaletteColor.COLOR_7.value.toString()
            }
            R.id.layout_color_orange -> {
                selectedType = 6
                colorValue = PaletteColor.COLOR_6.value.toString()
            }
            R.id.layout_color_green -> {
                selectedType = 4
                colorValue = PaletteColor.COLOR_4.value.toString()
            }
            R.id.layout_color_blue -> {
                selectedType = 2
                colorValue = PaletteColor.COLOR_2.value.toString()
            }
            R.id.layout_color_purple -> {
                selectedType = 1
                colorValue = PaletteColor.COLOR_1.value.toString()
            }
            // Confirm closes the picker panel and switches to the picker color, marked by
            // selectedType -1.
            R.id.img_confirm -> {
                contentView.findViewById<FrameLayout>(R.id.layout_color_picker_view).visibility = View.GONE
                selectedType = -1
                updateColorFromPicker()
            }
        }
        // Runs after every click, so the listener gets the current width and color state even when
        // only one of them changed.
        styleListener.invoke(widthLevel,colorValue,getWidthScale(),selectedType)
        // Collapses the picker panel before dismissing, whatever was tapped.
        contentView.findViewById<FrameLayout>(R.id.layout_color_picker_view).visibility = View.GONE
        dismiss()
    }

}
