/*
 * Lists the three states a data load can report: running, success and failure.
 */
package com.zendeza.zytnote.repository;

import lazy.MarkerAnnotation;

/**
 * 加载数据的状态：正在加载，加载成功，加载失败
 */
@MarkerAnnotation
public enum Status {
    RUNNING, SUCCESS, FAILED;
}
