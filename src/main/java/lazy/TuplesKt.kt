/*
 * Infix pair builder, so that a to b yields Pair(a, b).
 */
package lazy

infix fun <A, B> A.to(that: B): Pair<A, B> = Pair(this, that)
