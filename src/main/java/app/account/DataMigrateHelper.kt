package app.account

import com.zendeza.zytnote.MyApplication
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import app.pen.PenLogger
import java.io.File

object DataMigrateHelper {
    fun migrate(callback: ((Boolean) -> Unit)? = null) {
        // These calls throw if external storage is unavailable, because both paths return null
        // then.
        val oldDir = MyApplication.instance.externalCacheDir?.absolutePath!!
        val newDir = MyApplication.instance.getExternalFilesDir(null)?.absolutePath!!

        val oldFile = File(oldDir)
        val newFile = File(newDir)

        // The callback is not invoked when there is no old directory.
        if (!oldFile.exists()) {
            return
        }

        if (!newFile.exists()) {
            val mkdIsSuccess = newFile.mkdir()
            PenLogger.error("mkdir-->${mkdIsSuccess}")
        }
        GlobalScope.launch(Dispatchers.Default) {
            val childFiles = oldFile.listFiles()
            childFiles?.forEach {
                // Entries whose length() is 0 stay in the old directory.
                if (it.length() != 0L) {
                    val destFileName = it.name
                    PenLogger.error("destFileName -> $destFileName")
                    val destFile = File(newFile, destFileName)
                    // a failed copy still counts as done, so the old file is removed
                    val isSuccess = try {
                        // With overwrite false, a target that already exists makes this throw. The
                        // existing target is kept and the source is still deleted.
                        it.copyRecursively(destFile, false)
                    } catch (e: Exception) {
                        e.printStackTrace()
                        true
                    }
                    if (isSuccess) {
                        it.deleteRecursively()
                    }
                }

            }
            // The callback runs on the main thread and always receives true.
            GlobalScope.launch(Dispatchers.Main) {
                callback?.invoke(true)
            }
        }
    }
}
