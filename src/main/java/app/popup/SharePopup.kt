/*
 * Full-screen share sheet that shows either a row of export actions or a row of video actions. It
 * passes the type constant of the tapped action to operateCallback, together with the popup
 * itself. Mode 0 shows the export row, and each button there is visible only when its entry in
 * statusList is non-zero. Any other mode shows the video row instead, and mode 2 also hides the
 * ten-second option. Only the cancel icon dismisses the sheet; after an action, the caller decides
 * whether to close it, using the popup passed to it.
 */
package app.popup

import android.content.Context
import android.view.View
import android.view.WindowManager
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatImageView
import com.zendeza.zytnote.R

class SharePopup(
    private val context: Context,
    private val statusList: List<Int>,//各按钮是否显示，0 为隐藏
    private val mode: Int = 0,
    private val operateCallback: (SharePopup, Int) -> Unit
) : BasePopup(context), View.OnClickListener {

    companion object {
        // ---------------------- 按钮操作类型常量 ----------------------
        const val TYPE_SAVE_PNG = 0          // 保存为图片
        const val TYPE_SHARE_PDF = 1         // 分享为PDF
        const val TYPE_SHARE_DOC = 2         // 分享为Word文档
        const val TYPE_SHARE_PNG = 3         // 分享为PNG图片
        const val TYPE_SHARE_TXT = 4         // 分享为txt文件
        const val TYPE_DONE_VIDEO = 5        // 完成视频
        const val TYPE_TEN_SECOND_VIDEO = 6   // 十秒视频
    }

    init {
        bindListeners()
        updateVisibility()
    }

    /**
     * Mode 0 reads indices 0 through 4 of statusList, so the list needs at least five entries in
     * that mode; for example, [1,0,0,1,1] leaves save as image, share as image and share as txt
     * visible.
     */
    private fun updateVisibility() {
        when (mode) {
            0 -> {
                mContentView.findViewById<LinearLayout>(R.id.layout_for_stroke_replay).visibility =
                    View.GONE
                mContentView.findViewById<LinearLayout>(R.id.layout_operate).visibility =
                    View.VISIBLE
                //保存为图片
                mContentView.findViewById<LinearLayout>(R.id.layout_save_png).visibility =
                    when (statusList[0]) {
                        0 -> View.GONE
                        else -> View.VISIBLE
                    }
                //以pdf形式分享
                mContentView.findViewById<LinearLayout>(R.id.layout_share_pdf).visibility =
                    when (statusList[1]) {
                        0 -> View.GONE
                        else -> View.VISIBLE
                    }
                //以word形式分享
                mContentView.findViewById<LinearLayout>(R.id.layout_share_doc).visibility =
                    when (statusList[2]) {
                        0 -> View.GONE
                        else -> View.VISIBLE
                    }
                //以图片形式分享
                mContentView.findViewById<LinearLayout>(R.id.layout_share_png).visibility =
                    when (statusList[3]) {
                        0 -> View.GONE
                        else -> View.VISIBLE
                    }
                //以txt形式分享
                mContentView.findViewById<LinearLayout>(R.id.layout_share_txt).visibility =
                    when (statusList[4]) {
                        0 -> View.GONE
                        else -> View.VISIBLE
                    }
            }

            else -> {
                // Modes other than 0 never read statusList, so the list may be empty there.
                mContentView.findViewById<LinearLayout>(R.id.layout_operate).visibility =
                    View.GONE
                mContentView.findViewById<LinearLayout>(R.id.layout_for_stroke_replay).visibility =
                    View.VISIBLE
                // Only mode 2 hides the ten-second button; other non-zero modes leave it as the
                // layout sets it.
                if (mode == 2) {
                    mContentView.findViewById<LinearLayout>(R.id.layout_ten_second_video).visibility =
                        View.GONE
                }
            }
        }

    }

    /**
     * Attaches this popup to all seven action buttons and the cancel icon in every mode, so
     * visibility alone decides which buttons can be tapped.
     */
    private fun bindListeners() {
        with(mContentView.findViewById<LinearLayout>(R.id.layout_save_png)) {
            setOnClickListener(this@SharePopup)
        }
        with(mContentView.findViewById<LinearLayout>(R.id.layout_share_pdf)) {
            setOnClickListener(this@SharePopup)
        }
        with(mContentView.findViewById<LinearLayout>(R.id.layout_share_doc)) {
            setOnClickListener(this@SharePopup)
        }
        with(mContentView.findViewById<LinearLayout>(R.id.layout_share_png)) {
            setOnClickListener(this@SharePopup)
        }
        with(mContentView.findViewById<LinearLayout>(R.id.layout_share_txt)) {
            setOnClickListener(this@SharePopup)
        }
        with(mContentView.findViewById<LinearLayout>(R.id.layout_done_video)) {
            setOnClickListener(this@SharePopup)
        }
        with(mContentView.findViewById<LinearLayout>(R.id.layout_ten_second_video)) {
            setOnClickListener(this@SharePopup)
        }
        with(mContentView.findViewById<AppCompatImageView>(R.id.img_cancel)) {
            setOnClickListener(this@SharePopup)
        }
        with(mContentView) {
            // A measure spec of 0 is UNSPECIFIED, so measuredWidth and measuredHeight hold the
            // content's natural size before the sheet is shown.
            measure(0, 0)
        }
    }


    override fun createView(): View {
        return View.inflate(mContext, R.layout.pop_share, null)
    }

    override fun getPopupWidth(): Int = WindowManager.LayoutParams.MATCH_PARENT
    override fun getHeight(): Int = WindowManager.LayoutParams.MATCH_PARENT
    /**
     * Maps each button id to its TYPE_ constant. The callback path does not dismiss, so the sheet
     * stays open until the caller or the cancel icon closes it.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.layout_save_png -> operateCallback(this, TYPE_SAVE_PNG)
            R.id.layout_share_pdf -> operateCallback(this, TYPE_SHARE_PDF)
            R.id.layout_share_doc -> operateCallback(this, TYPE_SHARE_DOC)
            R.id.layout_share_png -> operateCallback(this, TYPE_SHARE_PNG)
            R.id.layout_share_txt -> operateCallback(this, TYPE_SHARE_TXT)
            R.id.layout_done_video -> operateCallback(this, TYPE_DONE_VIDEO)
            R.id.layout_ten_second_video -> operateCallback(this, TYPE_TEN_SECOND_VIDEO)
            R.id.img_cancel -> dismiss()
            else -> {}
        }
    }
}
