package app.func;

/**
 * An operation that accepts two input arguments, returns no result
 * and may throw a checked exception.
 *
 * @param <T> the type of the first argument to the operation
 * @param <U> the type of the second argument to the operation
 */
public interface ThrowingBiConsumer<T, U> {

    /**
     * Performs this operation on the given arguments.
     *
     * @param t the first input argument
     * @param u the second input argument
     * @throws Exception on error
     */
    void accept(T t, U u) throws Exception;

}
