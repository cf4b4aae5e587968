/*
 * Reporting contract: get a per-class reporter, then record each usage under a numeric id.
 */
package logging;

public interface UsageReporter {
	UsageReporter forClass(Class <?> clazz);
	void recordUsage(long bid);
}
