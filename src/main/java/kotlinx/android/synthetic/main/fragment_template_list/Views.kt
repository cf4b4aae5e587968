// Stand-in for the kotlin-android-extensions accessors of layout fragment_template_list (views the importing file uses).
package kotlinx.android.synthetic.main.fragment_template_list

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.zendeza.zytnote.R

val Fragment.rv_template: RecyclerView get() = requireView().findViewById(R.id.rv_template)
