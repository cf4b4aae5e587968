// Stand-in for the kotlin-android-extensions accessors of layout activity_recognize_pick_area (views the importing file uses).
package kotlinx.android.synthetic.main.activity_recognize_pick_area

import android.app.Activity
import android.view.View
import android.widget.TextView
import com.zendeza.zytnote.R
import com.zendeza.zytnote.widget.pickarea.view.ZoomDragView

val Activity.img_cancel: View get() = findViewById(R.id.img_cancel)
val Activity.img_complete: View get() = findViewById(R.id.img_complete)
val Activity.tv_title: TextView get() = findViewById(R.id.tv_title)
val Activity.zoom_drag_view: ZoomDragView get() = findViewById(R.id.zoom_drag_view)
