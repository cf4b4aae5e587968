package com.zendeza.zytnote.model.jbean;

/**
 * Result of a call whose answer carries no payload (user/feedback, note/clear).
 */
public class BaseBean {
}
