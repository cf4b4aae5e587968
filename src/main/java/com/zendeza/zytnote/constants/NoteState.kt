/*
 * Three note sync states with Int codes 0 to 2; the companion holds no lookup.
 */
package com.zendeza.zytnote.constants

/**
 * 笔记同步状态
 */
enum class NoteState constructor(value: Int) {
    //已同步
    SYNCHRONIZED(0),

    //未同步
    NOT_SYNCHRONIZED(1),

    //同步失败
    SYNCHRONIZE_FAILED(2);

    val value: Int

    companion object {}

    init {
        this.value = value
    }
}
