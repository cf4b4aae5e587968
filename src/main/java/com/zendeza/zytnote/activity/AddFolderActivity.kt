/*
 * Screen for creating a new notebook folder or renaming an existing one. initEvents reads the
 * intent extras and turns on edit mode when an existing entity is passed in. initData then builds
 * a NoteBookViewModel around that entity, or a newly created one, and observes its resultState.
 * onClick writes the typed name onto the entity and starts the save through triggerOperation0. The
 * observer reports the outcome, stores the returned folder id, and closes the screen. A cover
 * image for the folder type is loaded on its own path, separate from the save.
 */
package com.zendeza.zytnote.activity

import app.account.AccountManager
import app.account.GlideHelper
import app.account.NotePrefs
import android.content.Intent
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import base.BaseActivity
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.zendeza.zytnote.R
import com.zendeza.zytnote.repository.Status
import com.zendeza.zytnote.room.bean.NoteBookEntity
import com.zendeza.zytnote.widget.LoadingDialog
import app.download.OssFileManager
import kotlinx.android.synthetic.main.activity_add_folder.*
import app.network.ApiClient
import app.network.subscribeWithError
import note.paging.NetworkState
import app.share.NetworkUtils
import app.util.ToastUtils
import app.notes.viewmodel.NoteBookViewModel

class AddFolderActivity : BaseActivity() {

    /**
     * Comes from the "key_data" extra when editing, otherwise initData creates it; the view model
     * is built around this same reference.
     */
    private var noteBook: NoteBookEntity? = null
    private lateinit var viewModel: NoteBookViewModel
    /**
     * True only when an entity arrived in the extras; on success it skips the toast and the jump
     * to the note list.
     */
    private var isEditMode = false
    /**
     * From "key_folder_type" (default 0); written onto the entity and sent as the cover query
     * type.
     */
    private var folderType = 0

    override val layoutId: Int
        get() = R.layout.activity_add_folder

    override fun initData() {
        // A new folder gets id 0 and a folder id from generateFolderId.
        if (noteBook == null) {
            noteBook = NoteBookEntity(0, NoteBookViewModel.generateFolderId())
        }
        noteBook?.folderType = folderType
        // A custom factory is needed because the view model's constructor takes the entity and the
        // application.
        val factory = object : ViewModelProvider.Factory {
            override fun <T : ViewModel> create(modelClass: Class<T>): T {
                return NoteBookViewModel(noteBook!!, application) as T
            }
        }
        viewModel = ViewModelProvider(this, factory).get(NoteBookViewModel::class.java)
        viewModel.resultState.observe(this, Observer<NetworkState> { result ->
            when (result!!.status) {
                // Failures whose tag is not 0 show no toast; only the loading dialog is dismissed.
                Status.FAILED -> if (result.tag as Int == 0) {
                    ToastUtils
                        .show(
                            this,
                            getString(if (NetworkUtils.isConnected()) R.string.toast_edit_note_save_failed else R.string.toast_edit_note_save_failed_no_net)
                        )
                }
                Status.SUCCESS -> {
                    // The result message is saved as the folder id for this bookId.
                    NotePrefs.setBookFolderId(noteBook!!.bookId, result.msg!!)
                    if (!isEditMode) {
                        ToastUtils.show(this, getString(R.string.add_new_note_book_success))

                        val intent = Intent(this, NoteBookNoteListActivity::class.java)
                        intent.putExtra("key_data", noteBook)
                        startActivity(intent)
                    }
                    finish()
                }
                else -> {}
            }
            // Runs for every state, including the ones the when ignores.
            LoadingDialog.dismissCurrent()
        })

        // An empty URL shows the default background; otherwise the cover gets 6-pixel rounded
        // corners.
        loadCovers(folderType.toString()) {
            (if (it.isEmpty()) GlideHelper.with(this).load(R.drawable.home_item_bg_default)
            else GlideHelper.with(this).load(it).apply(RequestOptions.bitmapTransform(RoundedCorners(6))))
                .into(img_bg)
        }
    }

    // Resolves the URL of the cover marked as chosen; passes "" when none is chosen.
    private fun loadCovers(folderType: String, onUrlReady: (url: String) -> Unit) {
        ApiClient.getInstance().queryCovers(
            AccountManager.getUid(),
            AccountManager.getAccessToken(), folderType
        ).subscribeWithError({
            if (it.isSuccess) {
                val bean = it.result
                val list = bean.covers
                // A cover counts as chosen when choose == 1; if several match, the first one is
                // used.
                val select = list.filter { s -> s.choose == 1 }
                if (select.isNotEmpty()) {
                    val url = select[0].url
                    // When the signed URL is null, or the response is not successful, the callback
                    // never runs and the image stays unchanged.
                    OssFileManager.getInstance().getSignedUrl(url, url) { signedUrl ->
                        signedUrl?.let(onUrlReady)
                    }
                } else onUrlReady("")
            }
        }, { it.printStackTrace() })
    }

    override fun initEvents() {
        ed_input.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {

            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // Only recolours the finish label; onClick still checks for an empty name itself.
                val color = if (s.isEmpty()) R.color.gray_aa else R.color.colorD60024
                setTextColorRes(R.id.tv_finish, color)
            }
        })
        noteBook = intent.getSerializableExtra("key_data") as NoteBookEntity?
        folderType = intent.getIntExtra("key_folder_type", 0)
        // The watcher is registered first, so the setText below also recolours the finish button
        // for the prefilled name.
        if (noteBook != null) {
            isEditMode = true
            ed_input.setText(noteBook!!.folderName)
        }
    }

    override fun initView() {
        addStatusBarPadding(findView(R.id.rl) as ViewGroup)
        setClickListener(R.id.img_back)
        setClickListener(R.id.tv_finish)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.img_back -> {
                finish()
            }
            R.id.tv_finish -> {
                val inputText = getInputText(R.id.ed_input)
                if (TextUtils.isEmpty(inputText)) {
                    showToast(R.string.input_note_book_name)
                    return
                }
                // The name and modify time are set on the entity before triggerOperation0, so the
                // save uses them.
                noteBook!!.folderName = inputText
                noteBook!!.modifyTime = System.currentTimeMillis().toString()
                LoadingDialog.showOnUiThread(
                    this,
                    0,
                    getString(R.string.label_edit_note_saving)
                )
                // The outcome arrives through the resultState observer set up in initData.
                viewModel.triggerOperation0()
            }
        }
    }

    companion object
}
