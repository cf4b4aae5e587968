/*
 * Singleton whose forClass delegates to a NullLogger, so every logger it hands out discards all
 * output.
 */
package logging;

public class LoggerHolder {
    private static LoggerHolder instance = new LoggerHolder();
    private Logger2 logger = new NullLogger();

    private LoggerHolder() {

    }

    public static Logger2 forClass(Class<?> clazz) {
        return instance.logger.forClass(clazz);
    }
}
