// Stand-in for the kotlin-android-extensions accessors of layout activity_system_set (views the importing file uses).
package kotlinx.android.synthetic.main.activity_system_set

import android.app.Activity
import android.view.View
import android.widget.TextView
import com.zendeza.zytnote.R

/**
 * Each accessor looks its view up again with findViewById on every read. The lookup finds the view
 * only while the activity's content holds that id.
 */
val Activity.img_back: View get() = findViewById(R.id.img_back)
/**
 * Rows typed View expose only View methods such as setOnClickListener. tv_version alone is typed
 * TextView, so its text can be set without a cast.
 */
val Activity.layout_check_update: View get() = findViewById(R.id.layout_check_update)
val Activity.layout_delete_account: View get() = findViewById(R.id.layout_delete_account)
val Activity.layout_function_introduce: View get() = findViewById(R.id.layout_function_introduce)
val Activity.layout_logout: View get() = findViewById(R.id.layout_logout)
val Activity.layout_privacy_policy: View get() = findViewById(R.id.layout_privacy_policy)
val Activity.layout_user_agreement: View get() = findViewById(R.id.layout_user_agreement)
val Activity.tv_version: TextView get() = findViewById(R.id.tv_version)
/**
 * The property is named after the id view, so it reads R.id.view and nothing else.
 */
val Activity.view: View get() = findViewById(R.id.view)
