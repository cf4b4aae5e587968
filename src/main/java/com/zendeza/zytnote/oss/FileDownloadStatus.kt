/*
 * Lists the stages of a file download and gives each one a display label through toString, which
 * reads a string resource from the application instance at call time, so labels follow the current
 * resource configuration.
 */
package com.zendeza.zytnote.oss

import com.zendeza.zytnote.MyApplication
import com.zendeza.zytnote.R

enum class FileDownloadStatus {
    NOT_STARTED {
        // The not-started stage deliberately has no label.
        override fun toString(): String = ""                    // 未开始
    },
    PENDING {
        // Looked up on each call rather than stored, so this needs the application instance to be
        // available whenever the label is read.
        override fun toString(): String = MyApplication.instance().resources.getString(R.string.file_download_line_up)       // 排队中
    },
    CONNECTED {
        override fun toString(): String = MyApplication.instance().resources.getString(R.string.file_download_connected)      // 已连接
    },
    DOWNLOADING {
        override fun toString(): String = MyApplication.instance().resources.getString(R.string.file_downloading)      // 正在下载
    },
    DOWNLOAD_ERROR {
        override fun toString(): String = MyApplication.instance().resources.getString(R.string.file_download_error)      // 下载错误
    },
    COMPLETED {
        override fun toString(): String = MyApplication.instance().resources.getString(R.string.file_download_ok)      // 下载完成
    }
}
