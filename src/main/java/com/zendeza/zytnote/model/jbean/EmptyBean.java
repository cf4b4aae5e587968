package com.zendeza.zytnote.model.jbean;

/**
 * 空接收实体类
 */
public final class  EmptyBean {
}
