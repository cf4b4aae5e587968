// Stand-in for the kotlin-android-extensions accessors of layout activity_add_folder (views the importing file uses).
package kotlinx.android.synthetic.main.activity_add_folder

import android.app.Activity
import android.widget.EditText
import android.widget.ImageView
import com.zendeza.zytnote.R

val Activity.ed_input: EditText get() = findViewById(R.id.ed_input)
val Activity.img_bg: ImageView get() = findViewById(R.id.img_bg)
