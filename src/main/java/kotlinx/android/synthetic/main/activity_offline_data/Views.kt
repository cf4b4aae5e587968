// Stand-in for the kotlin-android-extensions accessors of layout activity_offline_data (views the importing file uses).
package kotlinx.android.synthetic.main.activity_offline_data

import android.app.Activity
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import com.zendeza.zytnote.R

/**
 * Every read searches the activity's view tree again. A view under that id must already be in the
 * content, or nothing is found.
 */
val Activity.btn_create_new: View get() = findViewById(R.id.btn_create_new)
val Activity.loading_view: View get() = findViewById(R.id.loading_view)
/**
 * offline_grid is cast to RecyclerView on each read, so its adapter and layout manager are reached
 * directly.
 */
val Activity.offline_grid: RecyclerView get() = findViewById(R.id.offline_grid)
val Activity.toolbar: Toolbar get() = findViewById(R.id.toolbar)
val Activity.tv_load_dialog: TextView get() = findViewById(R.id.tv_load_dialog)
