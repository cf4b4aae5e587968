// Stand-in for the kotlin-android-extensions accessors of layout activity_set_default_email (views the importing file uses).
package kotlinx.android.synthetic.main.activity_set_default_email

import android.app.Activity
import android.view.View
import com.zendeza.zytnote.R
import com.zendeza.zytnote.widget.ClearEditText

val Activity.complete: View get() = findViewById(R.id.complete)
val Activity.default_email_name: ClearEditText get() = findViewById(R.id.default_email_name)
