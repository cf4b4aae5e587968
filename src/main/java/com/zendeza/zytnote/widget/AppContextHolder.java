/*
 * Holds a single static Context that any code can assign and read.
 */
package com.zendeza.zytnote.widget;

import android.content.Context;

/**
 * APP上下文缓存器
 */

public class AppContextHolder {
    public static Context appContext;
}
