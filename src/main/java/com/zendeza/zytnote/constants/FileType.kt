/*
 * Lists the kinds of stored files, each carrying an Int code, and maps codes back to constants.
 */
package com.zendeza.zytnote.constants

/**
 * 文件类型
 */
enum class FileType constructor(value: Int) {
    //未知文件类型
    UNKNOWN(0),

    DOT_FILE(1),

    //音频文件
    AUDIO_FILE(2),

    //图片
    IMG_FILE(3),

    //原图
    ORIGIN_IMG_FILE(4),

    // 背景图片
    IMG_BG(5),

    // 打印预览
    PRINTER_PREVIEW(6),

    // 打印图片
    PRINTER_IMAGE(7);

    /**
     * Set from the constructor argument in init, so each constant's code is the number in its
     * declaration.
     */
    val value: Int

    companion object {
        /**
         * Codes 1 to 7 map to their constants, while 0 and any other code, negatives included,
         * give UNKNOWN instead of throwing.
         */
        fun fromValue(value: Int): FileType {
            return when (value) {
                1 -> DOT_FILE
                2 -> AUDIO_FILE
                3 -> IMG_FILE
                4 -> ORIGIN_IMG_FILE
                5 -> IMG_BG
                6 -> PRINTER_PREVIEW
                7 -> PRINTER_IMAGE
                else -> {
                    UNKNOWN
                }
            }
        }
    }

    init {
        this.value = value
    }
}
