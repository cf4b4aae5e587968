// Stand-in for the kotlin-android-extensions accessors of layout activity_play_audio (views the importing file uses).
package kotlinx.android.synthetic.main.activity_play_audio

import android.app.Activity
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.zendeza.lib.pen.ui.view.StrokeView
import com.zendeza.zytnote.R
import com.zendeza.zytnote.widget.PlayerControlView

/**
 * Each accessor calls findViewById afresh and casts to its declared type. A view of another class
 * under the id throws ClassCastException.
 */
val Activity.btn_audio_list: TextView get() = findViewById(R.id.btn_audio_list)
val Activity.player_control_view: PlayerControlView get() = findViewById(R.id.player_control_view)
val Activity.stroke_view: StrokeView get() = findViewById(R.id.stroke_view)
/**
 * toolbar is also declared in the activity_offline_data accessors, so a file should import only
 * one of the two.
 */
val Activity.toolbar: Toolbar get() = findViewById(R.id.toolbar)
