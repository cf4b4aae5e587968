/*
 * Callable type taking three typed arguments and returning R, usable with call syntax.
 */
package app.callback

interface ThreeArgFunction<P1,P2,P3,R> : Function<R> {
    operator fun invoke(p1 : P1, p2 : P2, p3 : P3) : R
}
