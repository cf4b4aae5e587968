/*
 * Shows the text recognized from a follow-up form or a medication list, and lets the user export
 * it as a Word document. initData relies on formType, which initView reads from the intent, both
 * to pick the item list and to format each value. The edited items are joined into one text with
 * one line per row, and the user can still change it in the text field. Saving hands that text to
 * the repository export. The export's callback copies the resulting .docx out, shows a success
 * dialog, clears the temporary form folder and closes the loading dialog.
 */
package com.zendeza.zytnote.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import app.account.FollowUpFormLayout
import app.base.ViewBindingActivity
import app.binding.FormDisplayResultBinding
import app.dialog.CommonDialog
import app.form.FormItem
import app.network.NoteRequests
import app.util.ToastUtils
import app.util.AppUtils
import app.util.DateUtils
import com.zendeza.lib.pen.cache.FileUtils
import com.zendeza.zytnote.R
import com.zendeza.zytnote.room.RoomAiWriterDatabase
import com.zendeza.zytnote.widget.LoadingDialog
import note.paging.EditNoteRepository
import java.io.File

/**
 * 识别 跟访表、用药清单 结果展示页面
 */
class FormRecognizeResultActivity : ViewBindingActivity<FormDisplayResultBinding>() {
    /**
     * Created on the first successful save and reused on every later save.
     */
    private var saveDialog: CommonDialog? = null
    /**
     * 0 selects the follow-up form; any other value selects the medication items, and only 1 gets
     * the medication unit formatting.
     */
    private var formType: Int = 0

    override val bindingInflater: (LayoutInflater) -> FormDisplayResultBinding
        get() = FormDisplayResultBinding::inflate

    override fun initData() {
        val items = if (formType == 0) {
            FollowUpFormLayout.getInstance().items
        } else {
            FollowUpFormLayout.getInstance().medicationItems
        }

        // Holds the row coordinate of the last item written; items with the same y are appended to
        // the same line.
        var tempY = 0
        val builder = StringBuilder()
        items.filter {
            it.isEdit
        }.forEach {
            // A new line starts whenever y differs from the previous item's y, so lines follow the
            // list order rather than grouping equal rows.
            if (tempY == it.y) {
                // In the medication table, an item whose index leaves remainder 5 mod 8 (for
                // example 13) is joined with a space; other items on the same row are joined with
                // a full-width comma.
                if (formType == 1 && it.index < 50 && it.index % 8 == 5) builder.append(
                    " "
                )
                else builder.append("，")
                // Type 0 items carry a recognized result that gets formatted; other types use
                // their text unchanged.
                builder.append(if (it.type == 0) formatResultText(it) else it.text)
            } else {
                // Each new row begins with a newline and the item's title, so the whole result
                // starts with a line break.
                builder.append("\n")
                builder.append(it.title)
                builder.append(if (it.type == 0) formatResultText(it) else it.text)
                tempY = it.y
            }
        }
        binding.extRecognizeResult.setText(builder.toString())
        binding.btnSaveDoc.visibility = View.VISIBLE
    }

    override fun initListeners() {
        binding.toolbar.setNavigationOnClickListener { onBackClick(it) }
        binding.btnSaveDoc.setOnClickListener { onSaveClick(it) }
    }

    override fun initView() {
        // Must be set before the text is built, or the follow-up form default of 0 would be used.
        formType = intent.getIntExtra("key_form_type", 0)
        binding.tvTitle.text =
            getString(if (formType == 0) R.string.form_title_1 else R.string.form_title_2)
    }

    /**
     * For medication indexes below 50, the remainder mod 8 picks a unit template. For example,
     * index 10 leaves remainder 2 and uses the times-per-day string. Any other remainder returns
     * the raw result.
     */
    private fun formatResultText(it: FormItem): String {
        return if (formType == 1 && it.index < 50) {
            when (it.index % 8) {
                2 -> getString(R.string.form_medication_day_times, it.recognizeResult)
                3 -> getString(R.string.form_medication_each_time, it.recognizeResult)
                4 -> getString(R.string.form_medication_year, it.recognizeResult)
                5 -> getString(R.string.form_medication_month, it.recognizeResult)
                else -> it.recognizeResult
            }

        } else {
            // Follow-up item 28 is wrapped in the other-symptom template; every other item is
            // returned as recognized.
            if (formType == 0 && it.index == 28) {
                getString(R.string.form_symptom_other, it.recognizeResult)
            } else {
                it.recognizeResult
            }
        }

    }

    private fun onBackClick(view: View) {
        // Reports RESULT_OK to the caller on back navigation.
        setResult(Activity.RESULT_OK)
        finish()
    }

    private fun onSaveClick(view: View) {
        val result = binding.extRecognizeResult.text.toString()
        saveAsWord(result)
    }

    /**
     * 保存文档至手机本地
     */
    private fun saveAsWord(result: String) {
        // Empty text shows a toast instead of starting an export.
        if (result.isNotEmpty()) {
            LoadingDialog.showOnUiThread(this, 0, getString(R.string.label_edit_note_saving))
            // The current local time becomes the document name, and the export stores it under a
            // form subfolder.
            val name = DateUtils.formatTimeLocal(DateUtils.currentMillis(), "yyyy-MM-dd-hh_mm_ss")
            val fileName = "form/$name"
            // The loading dialog shown above is closed by SaveWordCallback, whatever the export
            // result.
            EditNoteRepository(
                RoomAiWriterDatabase.getInstance(this), NoteRequests()
            ).exportDoc(result, fileName, SaveWordCallback(fileName, this, name))
        } else {
            ToastUtils.showToast(this, getString(R.string.no_data_save))
        }
    }

    private fun showSaveSuccessDialog(docName: String) {
        if (saveDialog == null) {
            saveDialog =
                CommonDialog.Builder()
                    .setMessage(String.format(getString(R.string.save_doc_success_tips, docName)))
                    .setRightButton(getString(R.string.btn_right_text_ok),
                        DismissResultDialogAction)
                    .create()
        }
        saveDialog?.showIn(supportFragmentManager)
    }

    /**
     * Pass formType 0 for the follow-up form or 1 for the medication list.
     */
    companion object Launcher {
        fun start(context: Context, formType: Int) {
            val intent = Intent(context, FormRecognizeResultActivity::class.java)
            intent.putExtra("key_form_type", formType)
            context.startActivity(intent)
        }
    }

    /**
     * Receives the export result and uses the activity to copy the file out, report to the user
     * and close the loading dialog.
     */
    class SaveWordCallback(
        private val fileName: String, private val activity: FormRecognizeResultActivity,
        private val docName: String
    ) : (Boolean) -> Unit {
        override fun invoke(result: Boolean) {
            if (result) {
                //将保存的word文档复制到系统目录
                val wordPath = FileUtils.docDir
                // Rebuilds the exported file's path from the same form/ name that was passed to
                // exportDoc.
                val docFile = File(wordPath + fileName + ".docx")
                val saveResult = AppUtils.saveDocToDownloads(activity, docFile)
                if (saveResult) {
                    //展示保存成功提示弹框
                    activity.showSaveSuccessDialog("/sdcard/Documents/$docName.docx")
                    //删除本地form目录下的word文档
                    val handWriteContentPath = "$wordPath/form"
                    // The form folder is deleted only after a successful copy; if the copy fails,
                    // the local file stays.
                    FileUtils.deleteDirectory(File(handWriteContentPath))
                }
            } else {
                // A failed export shows a toast, and no file copy is attempted.
                ToastUtils.showToast(activity, activity.getString(R.string.share_word_failed))
            }
            // Runs on every outcome, closing the loading dialog opened in saveAsWord.
            LoadingDialog.dismissCurrent()
        }

    }

    object DismissResultDialogAction : (CommonDialog) -> Unit {
        override fun invoke(p1: CommonDialog) {
            p1.dismiss()
        }

    }

}
