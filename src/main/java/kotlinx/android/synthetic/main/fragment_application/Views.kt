// Stand-in for the kotlin-android-extensions accessors of layout fragment_application (views the importing file uses).
package kotlinx.android.synthetic.main.fragment_application

import android.view.View
import androidx.fragment.app.Fragment
import com.zendeza.zytnote.R

val Fragment.img_scan: View get() = requireView().findViewById(R.id.img_scan)
val Fragment.img_sync_online: View get() = requireView().findViewById(R.id.img_sync_online)
