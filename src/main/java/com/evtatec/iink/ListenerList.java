package com.evtatec.iink;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Listeners of an editor. Iteration works on a snapshot, so a listener may add or remove
 * listeners while it is being notified.
 */
public class ListenerList<T> {
    public interface Consumer<T> {
        void accept(T listener);
    }

    private final CopyOnWriteArrayList<T> listeners = new CopyOnWriteArrayList<>();

    public void add(T listener) {
        listeners.addIfAbsent(listener);
    }

    public void remove(T listener) {
        listeners.remove(listener);
    }

    public void forEach(Consumer<T> consumer) {
        for (T listener : listeners) {
            consumer.accept(listener);
        }
    }
}
