/*
 * Collects device and app parameters into the params map inherited from BaseParams. The
 * constructor reads the Android device id. Each setter then stores one value, either under a fixed
 * key through a(name, value) or through a BaseParams method. Field a is the same map object as
 * params, so entries from both land in one place.
 */
package com.youdao.sdk.app.other;

import android.content.Context;
import android.provider.Settings;

import java.util.Map;

/**
 * Device and app parameters sent with every request of the SDK. Each setter adds one entry;
 * BaseParams drops null and empty values.
 */
public class l_2 extends BaseParams {
    protected final Map<String, String> a = params;
    protected final Context b;
    /** The app key. */
    protected String c;
    /** The device id. */
    protected String d;

    public l_2(Context context) {
        b = context;
        // ANDROID_ID is read once and kept in d; this constructor adds no entry to the map.
        d = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    protected void a(String name, String value) {
        addParam(name, value);
    }

    protected void b(String versionCode) {
        setAppVersion(versionCode);
    }

    protected void c(String buildId) {
        a("buildId", buildId);
    }

    protected void d(String... deviceNames) {
        setDeviceNames(deviceNames);
    }

    protected void e(String osVersion) {
        a("osVersion", osVersion);
    }

    protected void i(String appKey) {
        a("appKey", appKey);
    }

    protected void j(String hardware) {
        a("hardware", hardware);
    }

    protected void k(String apiLevel) {
        a("apiLevel", apiLevel);
    }

    protected void l(String appName) {
        a("appName", appName);
    }

    protected void m(String timeZone) {
        a("timeZone", timeZone);
    }

    protected void n(String brand) {
        a("brand", brand);
    }

    protected void o(String udid) {
        setUdid(udid);
    }

    protected void p(String packageName) {
        a("pkg", packageName);
    }

    /**
     * Together with p, this stores the same package name under two keys, pkg and bundleId.
     */
    protected void q(String packageName) {
        a("bundleId", packageName);
    }

    protected void r(String dpi) {
        a("dpi", dpi);
    }

    protected void s(String language) {
        a("language", language);
    }

    protected void t(String buildType) {
        a("buildType", buildType);
    }

    protected void u(String auid) {
        setAuid(auid);
    }

    /**
     * Takes no argument and always stores client with the value sdk.
     */
    protected void v() {
        a("client", "sdk");
    }
}
