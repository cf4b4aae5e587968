package com.zendeza.zytnote.activity

import android.os.Looper
import app.account.ServerQueueSync
import org.junit.Assert.assertTrue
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
 * loop; one caught mid-pass starts again, so it is paused twice, a pass apart.
 */
fun stopLeftoverSyncLoop() {
    ServerQueueSync.getInstance().pause()
    Thread.sleep(1000)
    ServerQueueSync.getInstance().pause()
}
