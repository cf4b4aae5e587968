/*
 * Shows one category of notebooks in a RecyclerView inside MainFragment. When the parent's
 * folderListShowType is 0 the list is horizontal, snapping and paged with an indicator; otherwise
 * it is a one-column grid. The cover URL is fetched first, through the cover query and a
 * signed-URL lookup. Only after that is the paging adapter built, bound to the view model's book
 * list and network state, and the folder type set to start loading. The snap helper from
 * initListener must exist before that callback attaches it.
 */
package app.home

import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSnapHelper
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SnapHelper
import app.account.AccountManager
import app.adapter.NoteBookPagingAdapter
import app.base.BaseFragment
import app.download.OssFileManager
import app.network.ApiClient
import app.network.subscribeWithError
import app.notes.viewmodel.NoteBookViewModel2
import com.zendeza.zytnote.R
import com.zendeza.zytnote.repository.Status
import com.zendeza.zytnote.widget.RecyclerViewNoBugGridLayoutManager
import kotlinx.android.synthetic.main.fragment_note_book_list.*

/**
 * 全部列表
 */
class NoteBookListFragment(private val listType: Int = 2) : BaseFragment() {

    // Scoped to this fragment and created in initData.
    private lateinit var mBookViewModel: NoteBookViewModel2

    // Stays null until the cover request returns, so showFolderCover and refreshLayout leave the
    // adapter untouched before then.
    private var noteAdapter: NoteBookPagingAdapter? = null

    private lateinit var  mSnapHelper: SnapHelper

    override fun getLayoutId(): Int {
        return R.layout.fragment_note_book_list
    }

    override fun initData() {
        mBookViewModel = ViewModelProvider(this)[NoteBookViewModel2::class.java]

        // The cast requires this fragment to be a child of MainFragment; any other parent throws
        // ClassCastException.
        if ((parentFragment as MainFragment).folderListShowType == 0){
            val manager  = LinearLayoutManager(requireContext())
            manager.orientation = RecyclerView.HORIZONTAL
            list_note.layoutManager = manager

            indicator.visibility = View.VISIBLE
            indicator.attachToRecyclerView(list_note)
        }else{
            indicator.visibility = View.GONE

            list_note.layoutManager = RecyclerViewNoBugGridLayoutManager(requireContext(), 1)
        }

        initNoteAdapter()
    }


    override fun initView() {

    }

    override fun initListener() {
        mSnapHelper = LinearSnapHelper()

    }

    // Maps listType to the server folder type: 2 gives "0", 4 gives "1", 5 gives "2", and any
    // other value, for example 3, also gives "0".
    private fun computeTypeCode(): String {

        var typeCode = "0"
        when (listType) {
            2 -> typeCode = "0"
            4 -> typeCode = "1"
            5 -> typeCode = "2"
            else -> {}
        }

        return typeCode
    }

    /**
     * 初始化列表
     */
    private fun initNoteAdapter() {
         getFolderCover(computeTypeCode()){
             // The cover response can arrive after the view is gone, and then list_note and
             // viewLifecycleOwner could not be used.
             if (!isAdded || view == null) return@getFolderCover
             // The trailing lambda is the adapter's retry action, forwarded to the view model.
             noteAdapter = NoteBookPagingAdapter(requireActivity() as AppCompatActivity,(parentFragment as MainFragment).folderListShowType, it, computeTypeCode().toInt()) {
             mBookViewModel.retry()
             }

             list_note.adapter = noteAdapter

             if ((parentFragment as MainFragment).folderListShowType == 0){
                 mSnapHelper.attachToRecyclerView(list_note)
             }

             // The observer scrolls back to the top whenever items are inserted at position 0.
             noteAdapter!!.registerAdapterDataObserver(adapterObserver)

             mBookViewModel.bookList.observe(viewLifecycleOwner) {
                 noteAdapter!!.submitList(it)
             }

             mBookViewModel.state.observe(viewLifecycleOwner) {
                 if (it == null) return@observe
                 when (it.status) {
                     // A successful state goes to the adapter, then the view model's retry runs
                     // and every row is rebound.
                     Status.SUCCESS -> {
                         noteAdapter!!.setNetworkState(it)
                         mBookViewModel.retry()
                         noteAdapter!!.notifyDataSetChanged()

                     }
                     Status.FAILED ->{
                         return@observe
                     }
                     else -> {}
                 }
             }

             // Set last, after the observers exist. The type string is parsed back, so "1" becomes
             // 1.
             mBookViewModel.setFolderType(computeTypeCode().toInt())
         }
    }

    // Always answers through callback with a single URL: the signed URL of the first cover marked
    // choose == 1, or "" when the response fails, no cover is chosen or the request errors.
    private fun getFolderCover(folderType:String,callback:(coverUrl: String) -> Unit){
        //先获取封面url
        val  call  =  ApiClient.getInstance()
            .queryCovers(AccountManager.getUid(), AccountManager.getAccessToken(), folderType)

        subscribeWithError(call,{
            if (it.isSuccess){
                val coverList = it.result.covers.filter {
                    it.choose == 1
                }
                if (coverList.isNotEmpty()){

                    var url = coverList[0].url

                    OssFileManager.getInstance()
                        .getSignedUrl(url,url){url ->
                            var currentJumpUrl = url
                            // A null signed URL gives an empty URL.
                            currentJumpUrl?.apply {
                                callback(this)
                            } ?: callback("")
                        }

                }else{
                    callback("")
                }

            }else{
                callback("")
            }
        }, {
            // On request failure the adapter gets an empty URL.
            it.printStackTrace()
            callback("")
        })
    }

    // Fetches the cover for another folder type and only updates the background of an adapter that
    // already exists.
    fun showFolderCover(folderType: String, ){

        getFolderCover(folderType){
            noteAdapter?.setItemBgUrl(it)
        }
    }

    private val adapterObserver = object : RecyclerView.AdapterDataObserver() {
        // Only insertions at the head trigger scrolling; appended pages keep the current position.
        override fun onItemRangeInserted(positionStart: Int, itemCount: Int) {
            if (positionStart == 0) {
                list_note.scrollToPosition(0)
                list_note.smoothScrollToPosition(0)
            }
        }
    }

    // Rebuilds the layout manager with the same branches as initData for the parent's current show
    // type, then passes that style to the adapter.
    fun refreshLayout() {

        if ((parentFragment as MainFragment).folderListShowType == 0){
            val manager  = LinearLayoutManager(requireContext())
            manager.orientation = RecyclerView.HORIZONTAL
            list_note.layoutManager = manager

            indicator.visibility = View.VISIBLE
            indicator.attachToRecyclerView(list_note)
        }else{
            indicator.visibility = View.GONE
            list_note.layoutManager = RecyclerViewNoBugGridLayoutManager(requireContext(), 1)
        }
        noteAdapter?.setLayoutStyle((parentFragment as MainFragment).folderListShowType)
    }

    // Asks the view model to reload the book list, and the bookList observer submits the new list
    // to the adapter.
    fun refreshBooks() {
        mBookViewModel.reload()
    }


    override fun onDestroyView() {
        super.onDestroyView()
    }
}
