/*
 * Shows a configurable dialog fragment whose content comes entirely from a Builder. Callers fill
 * in Builder fields or chain its setters, then create() hands that builder to a new dialog.
 * initView later reads it to show or hide the top operate row, the edit field, the title, the
 * message and both buttons. Button clicks pass the dialog itself to the stored actions, so an
 * action can read getEditInput and dismiss. The builder is stored by reference, so changes made to
 * it after create() but before the view is built still appear.
 */
package app.dialog

import android.view.View.GONE
import android.view.View.VISIBLE
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.annotation.DrawableRes
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.FragmentManager
import app.base.ViewBindingDialogFragment
import app.binding.DialogCommonBinding
import app.util.EditTextHelper
import com.zendeza.zytnote.R

class CommonDialog : ViewBindingDialogFragment<DialogCommonBinding>() {


    /**
     * With this default builder every optional part stays hidden: no operate row, edit field,
     * title, message or buttons.
     */
    private var builder: Builder = Builder()


    class Builder {
        // Java callers chain the setX functions below; the property setters stay out of their way.
        @set:JvmSynthetic
        var title: String? = null
        @set:JvmSynthetic
        var message: String? = null


        @set:JvmSynthetic
        var operateTitle: String? = null

        @DrawableRes
        @set:JvmSynthetic
        var iconRes = 0


        // A null or empty text hides that button in initView.
        var rightText: String? = null
        var leftText: String? = null
        // The action receives the dialog; clicks never dismiss it on their own, so an action must
        // call dismiss itself if needed, and a null action makes the click do nothing.
        var leftAction: ((CommonDialog) -> Unit)? = null
        var rightAction: ((CommonDialog) -> Unit)? = null


        // Controls both whether the edit field is visible and whether getEditInput returns its
        // text or "".
        var editable: Boolean = false
        var hint: String? = null
        var editContent: String? = null

        // Checked after the left button is set up, so it hides the button even when leftText is
        // set.
        var hideLeft = false


        // Zero is treated as unset, so the layout's own text colour stays in place.
        var leftTextColor = 0
        var rightTextColor = 0

        // Only applied when the matching button is shown.
        var leftEnabled = true
        var rightEnabled = true

        fun setTitle(title: String) = apply { this.title = title }
        fun setMessage(message: String) = apply { this.message = message }
        fun setOperateTitle(operateTitle: String) = apply { this.operateTitle = operateTitle }

        fun setIconRes(@DrawableRes iconRes: Int) = apply { this.iconRes = iconRes }
        fun setIcon(@DrawableRes iconRes: Int) = setIconRes(iconRes)
        fun setIconTitle(title: String) = setOperateTitle(title)
        // A null content becomes "", and the hint stays at its default of "".
        fun setInput(content: String?, canEdit: Boolean) = setEditContent(content ?: "", canEdit)

        fun setRightButton(rightBtnTxt: String, action: ((CommonDialog) -> Unit)?) = apply {
            this.rightText = rightBtnTxt
            this.rightAction = action
        }

        fun setLeftButton(leftBtnTxt: String, action: ((CommonDialog) -> Unit)?) = apply {
            this.leftText = leftBtnTxt
            this.leftAction = action
        }

        fun setEditContent(
            originalFolderName: String,
            canEdit: Boolean,
            hintContent: String = ""
        ) = apply {
            this.editContent = originalFolderName
            this.editable = canEdit
            this.hint = hintContent
        }

        // The dialog keeps this builder instance itself, so one builder shared by two dialogs
        // drives both.
        fun create(): CommonDialog {
            return CommonDialog().also {
                it.builder = this
            }
        }

        fun build() = create()

        // Returns the created dialog so the caller can later call getEditInput or dismiss on it.
        fun showIn(manager: FragmentManager) = create().also { it.showIn(manager) }
    }

    override fun bindingInflater() = DialogCommonBinding::inflate

    override fun initView() {
        val binding2 : DialogCommonBinding = binding
        if (!builder.operateTitle.isNullOrEmpty()) {
            requireView().findViewById<LinearLayout>(R.id.layout_top_view).visibility = VISIBLE
            requireView().findViewById<AppCompatTextView>(R.id.tv_operate_title).text =
                builder.operateTitle
            // The icon is only set when the operate row is shown; with a non-empty operateTitle
            // and iconRes 0 the layout's icon stays.
            if (builder.iconRes != 0) requireView().findViewById<ImageView>(R.id.img_operate_icon).setImageResource(builder.iconRes)
        } else {
            requireView().findViewById<LinearLayout>(R.id.layout_top_view).visibility = GONE
        }


        if (builder.editable) {
            requireView().findViewById<AppCompatEditText>(R.id.edt_edit_content).visibility = VISIBLE
            requireView().findViewById<AppCompatEditText>(R.id.edt_edit_content).hint = builder.hint
            requireView().findViewById<AppCompatEditText>(R.id.edt_edit_content).setText(builder.editContent)
        } else {
            requireView().findViewById<AppCompatEditText>(R.id.edt_edit_content).visibility = GONE
        }


        if (builder.title.isNullOrEmpty().not()) {
            binding2.tvDialogTitle.visibility = VISIBLE
            binding2.tvDialogTitle.text = builder.title
        } else {
            binding2.tvDialogTitle.visibility = GONE
        }

        if (builder.message.isNullOrEmpty().not()) {
            binding2.tvDialogMsg.visibility = VISIBLE
            binding2.tvDialogMsg.text = builder.message
        } else {
            binding2.tvDialogMsg.visibility = GONE
        }
        if (!builder.leftText.isNullOrEmpty()) {
            binding2.btnDialogCancel.visibility = VISIBLE
            binding2.btnDialogCancel.text = builder.leftText
            binding2.btnDialogCancel.isEnabled = builder.leftEnabled
        } else {
            binding2.btnDialogCancel.visibility = GONE
        }

        if (!builder.rightText.isNullOrEmpty()) {
            binding2.btnDialogConfirm.visibility = VISIBLE
            binding2.btnDialogConfirm.text = builder.rightText
            binding2.btnDialogConfirm.isEnabled = builder.rightEnabled
        } else {
            binding2.btnDialogConfirm.visibility = GONE
        }
        if (builder.hideLeft) {
            binding2.btnDialogCancel.visibility = GONE
        }

        if (builder.leftTextColor != 0) {
            binding2.btnDialogCancel.setTextColor(builder.leftTextColor)
        }
        if (builder.rightTextColor != 0) {
            binding2.btnDialogConfirm.setTextColor(builder.rightTextColor)
        }
        // The actions are read at click time, so swapping them on the builder after showing still
        // takes effect.
        binding2.btnDialogCancel.setOnClickListener { builder.leftAction?.invoke(this) }
        binding2.btnDialogConfirm.setOnClickListener { builder.rightAction?.invoke(this) }
    }

    /**
     * Passes the edit field to EditTextHelper.focusAndShow on every call, then returns the trimmed
     * text, for example "  Notes " becomes "Notes"; when editable is false it returns "" whatever
     * the field holds.
     */
    fun getEditInput(): String {
        val editText = requireView().findViewById<AppCompatEditText>(R.id.edt_edit_content)
        EditTextHelper.focusAndShow(editText)
        return if (builder.editable) {
            editText.text.toString().trim()
        } else {
            ""
        }
    }

    fun getInputText() = getEditInput()

    override fun initListeners() {
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    fun showIn(manager: FragmentManager) {
        // All CommonDialog instances use the same fragment tag.
        show(manager, "CommonDialog")
    }

    companion object
}
