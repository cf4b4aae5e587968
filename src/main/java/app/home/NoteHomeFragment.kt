package app.home

import android.content.Intent
import android.view.View
import android.widget.TextView
import app.account.AccountManager
import app.base.BaseFragment
import com.zendeza.lib.pen.cache.PenCacheManager
import com.zendeza.zytnote.R
import com.zendeza.zytnote.activity.PadNoteListActivity
import com.zendeza.zytnote.activity.SearchActivity

/**
 * MainActivity's Note tab: the notebooks (MainFragment) under a header that reaches all notes and
 * the note search.
 */
class NoteHomeFragment : BaseFragment() {

    override fun getLayoutId(): Int = R.layout.fragment_note_home

    override fun initView() {
        // The notes' stroke caches live under the signed-in user's folder.
        PenCacheManager.getInstance().init(requireContext(), AccountManager.getUid())
        if (childFragmentManager.findFragmentById(R.id.home_container) == null) {
            childFragmentManager.beginTransaction().add(R.id.home_container, MainFragment()).commitNow()
        }
    }

    override fun initListener() {
        requireView().findViewById<TextView>(R.id.tv_all_notes).setOnClickListener { onAllNotesClick(it) }
        requireView().findViewById<View>(R.id.iv_search).setOnClickListener { onSearchClick(it) }
    }

    private fun onAllNotesClick(view: View) {
        startActivity(Intent(requireContext(), PadNoteListActivity::class.java))
    }

    private fun onSearchClick(view: View) {
        // 0 searches every note, as the note lists do.
        startActivity(Intent(requireContext(), SearchActivity::class.java).putExtra("key_data", 0))
    }
}
