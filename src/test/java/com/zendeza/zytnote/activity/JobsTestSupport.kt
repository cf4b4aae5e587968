package com.zendeza.zytnote.activity

import android.app.Application
import android.content.ComponentName
import android.content.Intent
import android.os.Looper
import app.account.ServerQueueSync
import app.download.OssFileManager
import com.liulishuo.filedownloader.services.FileDownloadService
import com.zendeza.zytnote.MyApplication
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** Waits until [done], moving the main looper's clock on (delayed posts, such as a view's redraw, need it). */
fun waitFor(what: String, seconds: Int = 10, done: () -> Boolean) {
    val end = System.currentTimeMillis() + seconds * 1000
    while (!done()) {
        assertTrue("timed out waiting until $what", System.currentTimeMillis() < end)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
        Thread.sleep(20)
    }
}

/**
 * A sync loop left by an earlier test runs on that test's database and would cancel this test's
 * loop. A reply to its last request starts it again from the main looper, which runs only when a
 * test idles it: so the loop is paused, the looper run, and the loop paused again, until quiet.
 */
fun stopLeftoverSyncLoop() {
    repeat(5) {
        ServerQueueSync.getInstance().pause()
        Thread.sleep(200)
        shadowOf(Looper.getMainLooper()).idle()
    }
    ServerQueueSync.getInstance().pause()
}

/** Robolectric binds no service by itself: it is handed the binder of the downloader's service, which the manifest must declare. */
fun bindFileDownloader(app: Application) {
    val downloader = ComponentName(app, FileDownloadService.SeparateProcessService::class.java)
    app.packageManager.getServiceInfo(downloader, 0)
    val service = Robolectric.buildService(FileDownloadService.SeparateProcessService::class.java).create().get()
    shadowOf(app).setComponentNameAndServiceForBindService(downloader, service.onBind(Intent().setComponent(downloader)))
}

/** The object store's credentials of the signed-in user, as the app fetches them at its start, and a client for them. */
fun fetchOssCredentials() {
    var kept = false
    MyApplication.instance.requestOssConfig { kept = it }
    waitFor("the credentials are kept") { kept }
    OssFileManager.getInstance().initClient()
}
