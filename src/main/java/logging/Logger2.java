/*
 * Logging contract: a per-level enable check, a per-class instance from forClass, and plain and
 * error messages.
 */
package logging;

import com.itextpdf.text.log.Level;

public interface Logger2 {
    boolean isEnabled(Level level);
    Logger2 forClass(Class<?> clazz);
    void log(String message);
    void logError(String message, Exception e);
}
