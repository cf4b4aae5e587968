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
            // Stays true only while every copy succeeds.
            var allCopied = true
            val childFiles = oldFile.listFiles()
            childFiles?.forEach {
                // Entries whose length() is 0 stay in the old directory.
                if (it.length() != 0L) {
                    val destFileName = it.name
                    PenLogger.error("destFileName -> $destFileName")
                    val destFile = File(newFile, destFileName)
                    // a failed copy keeps the old file
                    val isSuccess = try {
                        // With overwrite false, a target that already exists makes this throw. The
                        // existing target is kept and so is the source.
                        it.copyRecursively(destFile, false)
                    } catch (e: Exception) {
                        e.printStackTrace()
                        false
                    }
                    if (isSuccess) {
                        it.deleteRecursively()
                    } else {
                        allCopied = false
                    }
                }

            }
            // The callback runs on the main thread and receives true only when every copy
            // succeeded.
            GlobalScope.launch(Dispatchers.Main) {
                callback?.invoke(allCopied)
            }
        }
    }
}
