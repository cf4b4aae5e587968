/*
 * Routes java.util.logging records from a named logger to Android's logcat. A static initializer
 * registers the logger, attaches LogcatHandler and sets level FINE. The static helpers log at
 * CONFIG, WARNING or SEVERE with an optional throwable.
 */
package app.youdao;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogManager;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

public class YoudaoLogger {
    private static final LogcatHandler handler = new LogcatHandler();
    /**
     * Declared after handler and before the static block, so both fields are set when that block
     * runs.
     */
    private static final Logger logger = Logger.getLogger("com.youdao");

    static final class LogcatHandler extends Handler {
        // Maps java.util.logging levels to android.util.Log priorities
        private static final Map<Level, Integer> priorities = new HashMap<>(7);

        private LogcatHandler() {
        }

        static {
            // 2 to 6 are Log.VERBOSE, DEBUG, INFO, WARN and ERROR, so FINE and everything below it
            // map to VERBOSE.
            priorities.put(Level.FINEST, Integer.valueOf(2));
            priorities.put(Level.FINER, Integer.valueOf(2));
            priorities.put(Level.FINE, Integer.valueOf(2));
            priorities.put(Level.CONFIG, Integer.valueOf(3));
            priorities.put(Level.INFO, Integer.valueOf(4));
            priorities.put(Level.WARNING, Integer.valueOf(5));
            priorities.put(Level.SEVERE, Integer.valueOf(6));
        }

        @Override
        public void close() {
        }

        @Override
        public void flush() {
        }

        @Override
        public void publish(LogRecord logRecord) {
            if (isLoggable(logRecord)) {
                // Levels outside the map, such as ALL or a custom level, fall back to priority 2.
                int intValue = priorities.containsKey(logRecord.getLevel()) ? priorities.get(logRecord.getLevel()).intValue() : 2;
                // The stack trace, when present, follows the message after a newline.
                String str = logRecord.getMessage() + "\n";
                Throwable thrown = logRecord.getThrown();
                if (thrown != null) {
                    str = str + Log.getStackTraceString(thrown);
                }
                Log.println(intValue, "YouDao", str);
            }
        }
    }

    static {
        LogManager.getLogManager().addLogger(logger);
        logger.addHandler(handler);
        // FINE lets CONFIG and above through, while FINER and FINEST records are dropped before
        // reaching the handler.
        logger.setLevel(Level.FINE);
    }

    public static void logConfig(String str) {
        logConfig(str, null);
    }

    public static void logConfig(String str, Throwable th) {
        logger.log(Level.CONFIG, str, th);
    }

    /**
     * Logs at SEVERE, the same as logSevere.
     */
    public static void logException(String str, Throwable th) {
        logSevere(str, th);
    }

    public static void logSevere(String str) {
        logSevere(str, null);
    }

    public static void logSevere(String str, Throwable th) {
        logger.log(Level.SEVERE, str, th);
    }

    public static void logWarning(String str) {
        logWarning(str, null);
    }

    public static void logWarning(String str, Throwable th) {
        logger.log(Level.WARNING, str, th);
    }
}
