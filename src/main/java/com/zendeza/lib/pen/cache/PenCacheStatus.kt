package com.zendeza.lib.pen.cache

/**
 * What just happened to a page's cached strokes, as NoteCacheModel posts it.
 */
enum class PenCacheStatus {
    CREATED,
    LOADED,
    FIRST_STROKE,
    NEW_STROKE,
    REMOVE_LAST,
    ADD_PIC_TO_PREVIEW,
    CACHE_SAVED,
    CLEARALL,
    FINISHED
}
