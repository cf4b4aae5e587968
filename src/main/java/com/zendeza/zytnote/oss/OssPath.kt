package com.zendeza.zytnote.oss

import java.io.Serializable

/**
 * @description：OSS操作目录
 */
data class OssPath(
    val bucketName: String,
    val recordPath: String,
    val imagePath: String,
    val originPath: String,
    val dotPath: String,
    val newimagePath: String,
    val feedbackPath: String
): Serializable
