/*
 * Process-wide singleton whose forClass always delegates to one UsageReporterImpl, so every caller
 * shares that reporter's counters.
 */
package logging;

public class UsageReporterHolder {
    private static UsageReporterHolder instance = new UsageReporterHolder();
    private UsageReporter reporter = new UsageReporterImpl();

    private UsageReporterHolder() {

    }

    public static UsageReporter forClass(Class<?> clazz) {
        return instance.reporter.forClass(clazz);
    }

}
