package note.paging

import androidx.room.InvalidationTracker
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * Keeps one observer registered with the tracker: the one handed in by the newest call. It is
 * claimed on the calling thread, in call order; the registrations run on coroutines in any order,
 * and an older one that runs late stays out.
 */
internal class NewestObserver(private val tracker: InvalidationTracker) {
    @Volatile
    private var newest: InvalidationTracker.Observer? = null
    private var registered: InvalidationTracker.Observer? = null

    fun replaceWith(observer: InvalidationTracker.Observer) {
        newest = observer
        GlobalScope.launch {
            synchronized(this@NewestObserver) {
                if (newest === observer) {
                    registered?.let { tracker.removeObserver(it) }
                    registered = observer
                    tracker.addObserver(observer)
                }
            }
        }
    }
}
