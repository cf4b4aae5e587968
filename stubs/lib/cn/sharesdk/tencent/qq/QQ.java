// Stand-in for ShareSDK's QQ platform (cn.sharesdk.tencent.qq), not served: reports that the QQ app is not installed.
package cn.sharesdk.tencent.qq;

import cn.sharesdk.framework.Platform;

public class QQ extends Platform {

    public static final String NAME = "QQ";

    @Override
    protected Throwable clientMissing() {
        return new Throwable("The QQ client is not installed");
    }
}
