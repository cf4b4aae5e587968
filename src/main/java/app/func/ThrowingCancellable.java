package app.func;

/**
 * A cancellation callback that may throw a checked exception.
 */
public interface ThrowingCancellable {
    /**
     * Cancels the outstanding work.
     * @throws Exception on error
     */
    void cancel() throws Exception;
}
