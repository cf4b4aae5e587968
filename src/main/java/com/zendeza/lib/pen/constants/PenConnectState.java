/*
 * Connection states of the pen: connecting, connected, connection failed and disconnected.
 */
package com.zendeza.lib.pen.constants;

import lazy.MarkerAnnotation;

@MarkerAnnotation
public enum PenConnectState {
    /**
     * 正在连接笔网络
     */
    CONNECTING,

    /**
     * 已经连接上
     */
    CONNECTED,

    /**
     * 连接失败
     */
    CONNECT_FAILED,

    /**
     * 断开了
     */
    DISCONNECTED
}
