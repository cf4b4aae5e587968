/*
 * Context extensions that read the app-wide debug flag and show a short toast only when it is set.
 */
package app.account

import android.content.Context
import android.widget.Toast

import com.zendeza.zytnote.MyApplication

// 判断是否是测试版本
fun Context.isAppDebug(): Boolean {
    return MyApplication.isDebug
}


fun Context.showDebugToast(message: String) {
    if (isAppDebug()) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
    }
}
