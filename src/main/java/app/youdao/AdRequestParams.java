/*
 * Builds a string map of request parameters by feeding values from one device-information object
 * into inherited methods in a fixed order, plus a few named keys set here. It returns the
 * inherited map field a.
 */
package app.youdao;

import android.content.Context;

import com.youdao.sdk.app.other.h_2;
import com.youdao.sdk.app.other.l_2;
import com.youdao.sdk.app.other.n_2;

import java.util.Map;

public class AdRequestParams extends l_2 {
    public AdRequestParams(Context context) {
        super(context);
    }

    protected void setSdkVersion(String str) {
        this.a("sdkversion", str);
    }

    protected void setVersion(String str) {
        a("version", str);
    }

    /**
     * Stores the value in the inherited field c and returns this for chaining. buildParams reads c
     * when it runs, so call this first.
     */
    public AdRequestParams setChannel(String str) {
        this.c = str;
        return this;
    }

    public Map<String, String> buildParams() {
        this.i(this.c);
        this.o(this.d);
        h_2 deviceInfo = h_2.a(this.b);
        setSdkVersion(deviceInfo.t());
        setVersion(deviceInfo.u());
        this.d(deviceInfo.q(), deviceInfo.r(), deviceInfo.s());
        this.e(deviceInfo.n());
        this.b(deviceInfo.o());
        this.u(n_2.c());
        this.s(deviceInfo.b());
        this.k(deviceInfo.i());
        String sharedParam = deviceInfo.k();
        // The same value is passed to both p and q.
        this.p(sharedParam);
        this.q(sharedParam);
        this.m(deviceInfo.e());
        this.n(deviceInfo.l());
        this.j(deviceInfo.m());
        this.r(deviceInfo.c());
        this.l(deviceInfo.g());
        this.c(deviceInfo.v());
        this.t(deviceInfo.w());
        setOsType();
        this.v();
        setScreen(deviceInfo.p());
        return this.a;
    }

    protected void setOsType() {
        a("osType", "Android");
    }

    protected void setScreen(String str) {
        a("screen", str);
    }
}
