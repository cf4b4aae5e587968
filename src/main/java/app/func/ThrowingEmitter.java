package app.func;

/**
 * Marker type with two type parameters; it declares no methods.
 */
public interface ThrowingEmitter<T1, T2> {
}
