/*
 * A Logger2 that reports every level as disabled, ignores all messages and returns itself from
 * forClass, so one instance serves every class.
 */
package logging;

import com.itextpdf.text.log.Level;

public final class NullLogger implements Logger2 {
    @Override
    public boolean isEnabled(Level level) {
        return false;
    }

    @Override
    public Logger2 forClass(Class<?> clazz) {
        return this;
    }

    @Override
    public void log(String message) {}

    @Override
    public void logError(String message, Exception e) {

    }
}
