// Stand-in for the kotlin-android-extensions accessors of layout activity_modify_audio_name (views the importing file uses).
package kotlinx.android.synthetic.main.activity_modify_audio_name

import android.app.Activity
import android.view.View
import com.zendeza.zytnote.R
import com.zendeza.zytnote.widget.ClearEditText

val Activity.complete: View get() = findViewById(R.id.complete)
val Activity.new_audio_name: ClearEditText get() = findViewById(R.id.new_audio_name)
