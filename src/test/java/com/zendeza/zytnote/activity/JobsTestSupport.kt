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
