package app.home

import android.content.Intent
import android.view.View
import android.widget.ImageView
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import app.base.BaseFragment
import app.dialog.CommonDialog
import entity.EventMessage
import app.notes.viewmodel.NoteBookViewModel
import com.zendeza.zytnote.R
import com.zendeza.zytnote.activity.AddFolderActivity
import com.zendeza.zytnote.room.bean.NoteBookEntity
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * The notebooks of the Note tab: one NoteBookListFragment (listType 2, book folders) shown as a
 * carousel (folderListShowType 0) or a list (1), and the receiver of the notebook menu
 * (EventMessage code 0 rename, 1 delete, 3 lock or unlock). Its resume reloads the notebooks from
 * the server.
 */
class MainFragment : BaseFragment() {

    var folderListShowType = 0
        private set

    private var bookList: NoteBookListFragment? = null
    private lateinit var bookViewModel: NoteBookViewModel

    override fun getLayoutId(): Int = R.layout.fragment_main

    override fun initView() {
        bookViewModel = ViewModelProvider(this, object : ViewModelProvider.Factory {
            override fun <T : ViewModel> create(modelClass: Class<T>): T {
                @Suppress("UNCHECKED_CAST")
                return NoteBookViewModel(NoteBookEntity(0, NoteBookViewModel.generateFolderId()), requireActivity().application) as T
            }
        })[NoteBookViewModel::class.java]
        bookViewModel.resultState.observe(viewLifecycleOwner) { bookList?.refreshBooks() }
        bookList = childFragmentManager.findFragmentById(R.id.book_container) as NoteBookListFragment?
        if (bookList == null) {
            bookList = NoteBookListFragment(2)
            childFragmentManager.beginTransaction().add(R.id.book_container, bookList!!).commitNow()
        }
        updateShowTypeIcon()
    }

    override fun initListener() {
        requireView().findViewById<ImageView>(R.id.iv_show_type).setOnClickListener { onShowTypeClick(it) }
        EventBus.getDefault().register(this)
    }

    override fun onResume() {
        super.onResume()
        bookList?.refreshBooks()
    }

    override fun onDestroyView() {
        EventBus.getDefault().unregister(this)
        super.onDestroyView()
    }

    private fun onShowTypeClick(view: View) {
        folderListShowType = if (folderListShowType == 0) 1 else 0
        updateShowTypeIcon()
        bookList?.refreshLayout()
    }

    private fun updateShowTypeIcon() {
        requireView().findViewById<ImageView>(R.id.iv_show_type).setImageResource(
            if (folderListShowType == 0) R.drawable.ic_show_data_type_list else R.drawable.ic_show_data_type_folder
        )
    }

    /**
     * The notebook menu's choice: 0 opens the notebook in AddFolderActivity to rename it, 1 asks
     * and then deletes it, 3 locks or unlocks it. Other codes (2 is posted when a notebook opens)
     * are not for this menu.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onBookMenuEvent(event: EventMessage<NoteBookEntity>) {
        val book = event.data ?: return
        when (event.code) {
            0 -> startActivity(Intent(requireContext(), AddFolderActivity::class.java).apply {
                putExtra("key_data", book)
                putExtra("key_folder_type", book.folderType)
            })
            1 -> CommonDialog.Builder()
                .setTitle(getString(R.string.delete_note_book_title))
                .setMessage(getString(R.string.delete_note_book_message))
                .setLeftButton(getString(R.string.cancel)) { it.dismiss() }
                .setRightButton(getString(R.string.delete_note_dialog_right_button_text)) {
                    it.dismiss()
                    bookViewModel.noteBook = book
                    bookViewModel.triggerOperation2()
                }.create().showIn(childFragmentManager)
            3 -> {
                bookViewModel.noteBook = book
                bookViewModel.triggerOperation5()
            }
        }
    }
}
