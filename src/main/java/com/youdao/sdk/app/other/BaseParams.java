/*
 * Base for parameter builders that collect string pairs in one shared map; every setter goes
 * through addParam, so null or empty values never enter it.
 */
package com.youdao.sdk.app.other;

import java.util.HashMap;
import java.util.Map;

public abstract class BaseParams {
    protected Map<String, String> params = new HashMap();

    protected void addParam(String name, String value) {
        if (value != null && !StringUtils.isEmpty(value)) {
            this.params.put(name, value);
        }
    }

    protected void setAuid(String auid) {
        addParam("auid", auid);
    }

    protected void setAppVersion(String av) {
        addParam("av", av);
    }

    /**
     * Joins the names with commas and stores them under dn, e.g. ("a", "b") gives a,b; a null
     * array or no arguments leaves dn unset.
     */
    protected void setDeviceNames(String... deviceNames) {
        StringBuilder names = new StringBuilder();

        if (deviceNames != null && deviceNames.length >= 1) {
            for (int i = 0; i < deviceNames.length - 1; i++) {
                names.append(deviceNames[i]);
                names.append(",");
            }
            names.append(deviceNames[deviceNames.length - 1]);
            addParam("dn", names.toString());
        }
    }

    protected void setUdid(String udid) {
        addParam("udid", udid);
    }
}
