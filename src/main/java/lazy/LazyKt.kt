/*
 * Public lazy entry points that pass construction to LazyFactory; without a mode, initialization
 * is synchronized.
 */
package lazy

import kotlin.LazyThreadSafetyMode

/**
 * @des lazy 懒加载
 */
public fun <T> lazy(initializer: () -> T): Lazy<T> =
    LazyFactory.createLazy(initializer)

public fun <T> lazy(mode: LazyThreadSafetyMode, initializer: () -> T): Lazy<T> = LazyFactory.createLazy(mode, initializer)
