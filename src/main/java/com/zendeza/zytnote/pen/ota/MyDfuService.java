/*
 * Subclasses the Nordic DFU base service to run firmware updates, naming no notification target
 * activity.
 */
package com.zendeza.zytnote.pen.ota;

import android.app.Activity;

import no.nordicsemi.android.dfu.DfuBaseService;

public class MyDfuService extends DfuBaseService {

    @Override
    protected Class<? extends Activity> getNotificationTarget() {
        return null;
    }
}
