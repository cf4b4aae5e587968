/*
 * Full-screen panel that shows a note's creation time, update time and character count, and lets
 * the user ask for a recount. Init binds the click listeners, then fills the texts. Tapping the
 * state icon shows a counting text and the loading image, then calls requestCallback with this
 * popup. The caller reports the result through updateCharCount, which puts the refresh icon back.
 * The close icon dismisses the panel; other clicks, including those on the root view, do nothing.
 */
package app.popup

import android.content.Context
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import com.zendeza.zytnote.R

class NoteInfoPopup(
    private val context: Context,
    private val createTime: String,
    private val updateTime: String,
    private val charCount: Int,
    private val requestCallback: (NoteInfoPopup) -> Unit
) : BasePopup(context), View.OnClickListener {

    /**
     * Chooses the state icon in bindInfo: 0 shows the refresh icon and any other value shows the
     * loading image.
     */
    private var requestState = 0


    init {
        bindListeners()
        bindInfo()

    }

    /**
     * 绑定信息
     */
    private fun bindInfo() {
        mContentView.findViewById<TextView>(R.id.create_time).text =
            context.getString(R.string.note_info_create_time, createTime)
        mContentView.findViewById<TextView>(R.id.update_time).text =
            context.getString(R.string.note_info_update_time, updateTime)
        mContentView.findViewById<TextView>(R.id.char_count).text =
            context.getString(
                R.string.note_info_char_count,
                if (charCount == 0) context.getString(R.string.note_info_no_count) else charCount.toString()
            )
        mContentView.findViewById<ImageView>(R.id.request_state_icon).setImageResource(
            when (requestState) {
                0 -> R.drawable.ic_menu_refresh
                else -> R.mipmap.note_info_rec_loading
            }
        )
    }

    /**
     * 绑定监听
     */
    private fun bindListeners() {
        with(mContentView.findViewById<ImageView>(R.id.request_state_icon)) {
            setOnClickListener(this@NoteInfoPopup)
        }
        with(mContentView) {
            setOnClickListener(this@NoteInfoPopup)
        }
        with(mContentView.findViewById<AppCompatImageView>(R.id.img_cancel)) {
            setOnClickListener(this@NoteInfoPopup)
        }
        with(mContentView) {
            // A measure spec of 0 is UNSPECIFIED, so the content computes its natural size before
            // it is shown.
            measure(0, 0)
        }
    }


    override fun createView(): View {
        return View.inflate(mContext, R.layout.pop_note_info, null)
    }

    override fun getPopupWidth(): Int = WindowManager.LayoutParams.MATCH_PARENT
    override fun getHeight(): Int = WindowManager.LayoutParams.MATCH_PARENT

    /**
     * 更新字数
     */
    fun updateCharCount(count: Int) {
        mContentView.findViewById<TextView>(R.id.char_count).text =
            context.getString(R.string.note_info_char_count, count.toString())
        mContentView.findViewById<ImageView>(R.id.request_state_icon)
            .setImageResource(R.drawable.ic_menu_refresh)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.request_state_icon -> {
                mContentView.findViewById<TextView>(R.id.char_count).text =
                    context.getString(
                        R.string.note_info_char_count,
                        context.getText(R.string.note_info_counting)
                    )
                mContentView.findViewById<ImageView>(R.id.request_state_icon)
                    .setImageResource(R.mipmap.note_info_rec_loading)
                requestCallback(this)
            }

            R.id.img_cancel -> {
                dismiss()

            }

            else -> {}
        }
    }
}
