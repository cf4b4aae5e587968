/*
 * Carries token credentials as mutable strings defaulting to empty; only rtcAddress, a list, has
 * no default.
 */
package com.zendeza.zytnote.model.jbean

import lazy.MarkerAnnotation

@MarkerAnnotation
data class RtcTokenInfoBean(
    var rtcToken: String = "",
    var rtcAppid: String = "",
    var rtcNonce: String = "",
    var rtcTimestamp: String = "",
    var rtcChannelid: String = "",
    var rtcUid: String = "",
    var rtcAddress: List<String>
)
