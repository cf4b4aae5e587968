// Stand-in for the kotlin-android-extensions accessors of layout activity_recognize_language (views the importing file uses).
package kotlinx.android.synthetic.main.activity_recognize_language

import android.app.Activity
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zendeza.zytnote.R

val Activity.country_language_recycler_view: RecyclerView get() = findViewById(R.id.country_language_recycler_view)
val Activity.edit: TextView get() = findViewById(R.id.edit)
