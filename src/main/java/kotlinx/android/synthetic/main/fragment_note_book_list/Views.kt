// Stand-in for the kotlin-android-extensions accessors of layout fragment_note_book_list (views the importing file uses).
package kotlinx.android.synthetic.main.fragment_note_book_list

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.zendeza.zytnote.R
import com.zendeza.zytnote.widget.HIndicatorsView

val Fragment.indicator: HIndicatorsView get() = requireView().findViewById(R.id.indicator)
val Fragment.list_note: RecyclerView get() = requireView().findViewById(R.id.list_note)
