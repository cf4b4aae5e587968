package com.youdao.sdk.app.other;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.DisplayMetrics;

import java.util.Locale;
import java.util.TimeZone;

/**
 * What the device and the app tell about themselves, read once per request.
 */
public class h_2 {
    private final Context context;
    private final PackageInfo packageInfo;

    private h_2(Context context) {
        this.context = context;
        PackageInfo info;
        try {
            info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            info = null;
        }
        packageInfo = info;
    }

    public static h_2 a(Context context) {
        return new h_2(context);
    }

    /** Language of the default locale. */
    public String b() {
        return Locale.getDefault().getLanguage();
    }

    /** Screen density in dots per inch. */
    public String c() {
        return String.valueOf(context.getResources().getDisplayMetrics().densityDpi);
    }

    /** Time zone id. */
    public String e() {
        return TimeZone.getDefault().getID();
    }

    /** App name. */
    public String g() {
        return String.valueOf(context.getApplicationInfo().loadLabel(context.getPackageManager()));
    }

    /** Android API level. */
    public String i() {
        return String.valueOf(Build.VERSION.SDK_INT);
    }

    /** Package name. */
    public String k() {
        return context.getPackageName();
    }

    public String l() {
        return Build.BRAND;
    }

    public String m() {
        return Build.HARDWARE;
    }

    /** Android release. */
    public String n() {
        return Build.VERSION.RELEASE;
    }

    /** App version code. */
    public String o() {
        return packageInfo == null ? null : String.valueOf(packageInfo.versionCode);
    }

    /** Screen size in pixels, "width*height". */
    public String p() {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.widthPixels + "*" + metrics.heightPixels;
    }

    public String q() {
        return Build.MANUFACTURER;
    }

    public String r() {
        return Build.MODEL;
    }

    public String s() {
        return Build.DEVICE;
    }

    /** Version of this client. */
    public String t() {
        return "1.0";
    }

    /** App version name. */
    public String u() {
        return packageInfo == null ? null : packageInfo.versionName;
    }

    public String v() {
        return Build.ID;
    }

    public String w() {
        return Build.TYPE;
    }
}
