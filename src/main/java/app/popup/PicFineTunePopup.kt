/*
 * Panel with three seek bars for contrast, brightness and details that reports each change to an
 * optional callback as a (type, progress) pair. Init attaches this popup as the listener of every
 * bar, then loads the starting values. A caption shows the name and value of the bar that last
 * changed. showAbove places the panel so that its bottom meets the top of a given view, using the
 * height measured in bindListeners.
 */
package app.popup

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.SeekBar
import android.widget.TextView
import com.zendeza.zytnote.R

class PicFineTunePopup(
    private val context: Context,
    private val contrastValue: Int,
    private val brightnessValue: Int,
    private val detailsValue: Int
) : BasePopup(context), SeekBar.OnSeekBarChangeListener {

    companion object {
        //对比度
        const val TUNING_SPECIAL_CONTRAST_RATIO = 0
        //亮度
        const val TUNING_SPECIAL_BRIGHTNESS = 1
        //细节
        const val TUNING_SPECIAL_DETAILS = 2
    }

    /**
     * Stays null until setCallback is called after construction, so progress changes fired during
     * init are not reported.
     */
    private var fineTuneCallback: ((Int, Int) -> Unit)? = null

    init {
        bindListeners()
        updateViews()
    }

    /**
     * Runs after the listeners are attached, so setting progress can fire onProgressChanged and
     * rewrite the caption; the caption is set last, so init ends by showing the contrast value.
     */
    private fun updateViews() {
        mContentView.findViewById<SeekBar>(R.id.seek_bar_contrast_ratio).progress = contrastValue
        mContentView.findViewById<SeekBar>(R.id.seek_bar_brightness).progress = brightnessValue
        mContentView.findViewById<SeekBar>(R.id.seek_bar_details).progress = detailsValue
        mContentView.findViewById<TextView>(R.id.current_type_and_value).text =
            context.getString(
                R.string.special_pic_fine_tune,
                context.getString(R.string.special_pic_contrast_ratio),
                contrastValue
            )
    }

    private fun bindListeners() {
        with(mContentView.findViewById<SeekBar>(R.id.seek_bar_contrast_ratio)) {
            setOnSeekBarChangeListener(this@PicFineTunePopup)
        }
        with(mContentView.findViewById<SeekBar>(R.id.seek_bar_brightness)) {
            setOnSeekBarChangeListener(this@PicFineTunePopup)
        }
        with(mContentView.findViewById<SeekBar>(R.id.seek_bar_details)) {
            setOnSeekBarChangeListener(this@PicFineTunePopup)
        }
        with(mContentView) {
            measure(0, 0)
        }
    }


    override fun createView(): View {
        return View.inflate(mContext, R.layout.pop_pic_special_fine_tune, null)
    }

    override fun getPopupWidth(): Int = WindowManager.LayoutParams.MATCH_PARENT
    override fun getHeight(): Int = WindowManager.LayoutParams.WRAP_CONTENT

    fun setCallback(callback: ((Int, Int) -> Unit)?) {
        fineTuneCallback = callback
    }

    fun showAbove(v: View) {
        val location = IntArray(2)
        v.getLocationOnScreen(location)
        // Example: if v's top is at y 1500 and the measured height is 400, the panel is placed at
        // 1100, directly above v.
        val y = location[1]

        //显示在v的上方，高度取自预先测量的结果
        showAtLocation(v, Gravity.NO_GRAVITY, 0, y - mContentView.measuredHeight)
    }

    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
        val type: Int
        // Any id other than the contrast and brightness bars, including a null seekBar, falls
        // through to details.
        val typeRes = when (seekBar?.let {
            it.id
        }) {
            R.id.seek_bar_contrast_ratio -> {
                type = TUNING_SPECIAL_CONTRAST_RATIO
                R.string.special_pic_contrast_ratio
            }

            R.id.seek_bar_brightness -> {
                type = TUNING_SPECIAL_BRIGHTNESS
                R.string.special_pic_brightness
            }

            else -> {
                type = TUNING_SPECIAL_DETAILS
                R.string.special_pic_details
            }
        }
        mContentView.findViewById<TextView>(R.id.current_type_and_value).text =
            context.getString(
                R.string.special_pic_fine_tune,
                context.getString(typeRes),
                progress
            )
        // This also fires for changes made in code, because fromUser is not checked.
        fineTuneCallback?.let {
            it(type, progress)
        }
    }

    override fun onStartTrackingTouch(seekBar: SeekBar?) = Unit
    override fun onStopTrackingTouch(seekBar: SeekBar?) = Unit
}
