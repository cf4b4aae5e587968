// Stand-in for the kotlin-android-extensions accessors of layout activity_login (views the importing file uses).
package kotlinx.android.synthetic.main.activity_login

import android.app.Activity
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatEditText
import com.zendeza.zytnote.R
import com.zendeza.zytnote.widget.ClearEditText

/**
 * Each getter runs findViewById on every read, with no caching. It finds a view only once the
 * activity's content holds that id, and repeated reads repeat the search.
 */
val Activity.btnLoginPhone: View get() = findViewById(R.id.btnLoginPhone)
val Activity.btnSendVerifyCode: TextView get() = findViewById(R.id.btnSendVerifyCode)
/**
 * The declared type is what the result is cast to, so a view of another class under this id throws
 * ClassCastException when read.
 */
val Activity.etPhone: ClearEditText get() = findViewById(R.id.etPhone)
val Activity.etVerifyCode: AppCompatEditText get() = findViewById(R.id.etVerifyCode)
val Activity.ivPrivacyPolicy: View get() = findViewById(R.id.ivPrivacyPolicy)
val Activity.layoutLoginQQ: View get() = findViewById(R.id.layoutLoginQQ)
val Activity.layoutLoginWechat: View get() = findViewById(R.id.layoutLoginWechat)
val Activity.tvPrivacyPolicy: TextView get() = findViewById(R.id.tvPrivacyPolicy)
