/*
 * Hosts a CameraFragment in R.id.container. Both starters launch the activity with mode and
 * photo-type extras under "key_mode" and "key_take_photo_type", and startWithFolder also adds a
 * path.
 */
package com.zendeza.zytnote.camera2

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import app.base.AutoSizeActivity
import app.scan.CameraFragment
import com.zendeza.zytnote.R
import com.zendeza.zytnote.activity.EditNoteBgActivity

class CameraActivityNew : AutoSizeActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_camera_new)

        // On recreation the fragment manager restores the existing fragment, so replacing it again
        // would discard the restored one.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                    .replace(R.id.container, CameraFragment())
                    .commit()
        }
    }

    companion object ActivityStarter {
        /**
         * Both values are put as Int extras, so a reader must use getIntExtra with the same keys.
         */
        fun start(activity: Activity, mode: Int, takePhotoType: Int) {
            val intent = Intent(activity, CameraActivityNew::class.java)
            intent.putExtra("key_mode", mode);
            intent.putExtra("key_take_photo_type", takePhotoType)
            activity.startActivity(intent)
        }

        /**
         * Same extras as start plus path under ARG_NOTE_KEY; a null path is still put as a
         * null extra.
         */
        fun startWithFolder(activity: Activity, mode: Int, path: String?, takePhotoType: Int) {
            val intent = Intent(activity, CameraActivityNew::class.java)
            intent.putExtra("key_mode", mode);
            intent.putExtra("key_take_photo_type", takePhotoType)
            intent.putExtra(EditNoteBgActivity.ARG_NOTE_KEY, path)
            activity.startActivity(intent)
        }
    }
}
