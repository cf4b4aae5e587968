/*
 * Groups the permission sets the app asks for, together with an interceptor that shows a
 * description popup while a request is running. bluetoothPermissions picks scan and connect on API
 * 31 and above, and the two location permissions below that. The interceptor raises a flag when a
 * request launches and posts the popup 300 ms later on the main looper. When the request finishes
 * it clears the flag and dismisses the popup, so a request that ends within 300 ms never shows
 * one.
 */
package app.util

import android.Manifest
import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.LayoutInflater
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.PopupWindow
import android.widget.TextView
import com.hjq.permissions.OnPermissionCallback
import com.hjq.permissions.OnPermissionInterceptor
import com.hjq.permissions.PermissionFragment
import com.zendeza.zytnote.R

object PermissionUtils{

    val bluetoothPermissions: Array<String> = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
        arrayOf(
            Manifest.permission.BLUETOOTH_SCAN,
            Manifest.permission.BLUETOOTH_CONNECT,
        )
    } else {
        arrayOf(
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION,
        )
    }
    val mediaPermissions: Array<String> = arrayOf(
        Manifest.permission.READ_MEDIA_IMAGES,
        Manifest.permission.READ_MEDIA_AUDIO,
    )
    val cameraPermissions: Array<String> = arrayOf(
        Manifest.permission.CAMERA,
        Manifest.permission.READ_MEDIA_IMAGES,
        Manifest.permission.READ_MEDIA_AUDIO,
    )

    /**
     * Each instance keeps one flag and one popup reference, so it follows a single request at a
     * time, and its description text is fixed at construction.
     */
    class PermissionDescriptionInterceptor(private val description: String) : OnPermissionInterceptor {
        private var isShowingDescription = false
        private var descriptionPopup: PopupWindow? = null
        private val handler = Handler(Looper.getMainLooper())

        private fun showDescriptionPopup(context: Context, rootView: ViewGroup, message: String) {
            // 使用自定义布局创建PopupWindow
            val popupView = LayoutInflater.from(context).inflate(R.layout.permission_description_popup, rootView, false)
            // Fills the screen width at the top of the window. The transparent background,
            // together with outside touch, lets a tap elsewhere close the popup.
            descriptionPopup = PopupWindow(context).apply {
                contentView = popupView
                width = WindowManager.LayoutParams.MATCH_PARENT
                height = WindowManager.LayoutParams.WRAP_CONTENT
                animationStyle = android.R.style.Animation_Dialog
                setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                isTouchable = true
                isOutsideTouchable = true
            }

            // 在自定义布局中找到TextView并设置内容
            val tvMessage = popupView.findViewById<TextView>(R.id.tv_permission_description_message)
            tvMessage.text = message

            // 显示PopupWindow
            descriptionPopup?.showAtLocation(rootView, Gravity.TOP, 0, 0)
        }

        // 延迟回调：仍在请求权限且页面有效时显示PopupWindow
        private fun showIfActive(activity: Activity, rootView: ViewGroup) {
            // The delayed check skips the popup if the request already finished or the activity is
            // finishing or destroyed, because a window cannot be shown on an activity that is
            // gone.
            if (isShowingDescription && !activity.isFinishing && !activity.isDestroyed) {
                showDescriptionPopup(activity, rootView, description)
            }
        }

        override fun launchPermissionRequest(activity: Activity, allPermissions: MutableList<String>, callback: OnPermissionCallback?) {
            // Set before the request launches, so the delayed callback can tell that the request
            // is still pending.
            isShowingDescription = true
            // The decor view is the parent used for inflating the layout and the anchor for
            // showAtLocation.
            val rootView = activity.window.decorView as ViewGroup

            // 使用PermissionFragment请求权限
            PermissionFragment.launch(activity, allPermissions, this, callback)

            // 延迟300ms显示权限说明弹窗
            handler.postDelayed({
                showIfActive(activity, rootView)
            }, 300)
        }

        override fun finishPermissionRequest(activity: Activity, allPermissions: MutableList<String>, skipRequest: Boolean, callback: OnPermissionCallback?) {
            // Clearing the flag first stops a still-pending delayed callback from showing the
            // popup later.
            isShowingDescription = false
            dismissPopup()
        }

        private fun dismissPopup() {
            // Dismisses only a popup that is currently showing. The reference is kept after
            // dismissal.
            if (descriptionPopup != null && descriptionPopup!!.isShowing) {
                descriptionPopup!!.dismiss()
            }
        }
    }

}
