package com.zendeza.zytnote.oss

import java.io.Serializable

/**
 * @description：OSS临时鉴权
 */
data class OssAuthCredentials(
    val AccessKeyId: String,
    val OssPath: OssPath,
    val StatusCode: Int,
    val AccessKeySecret: String,
    val SecurityToken: String,
    val Expiration: String,
    val ErrorCode: String,
    val ErrorMessage: String
): Serializable
