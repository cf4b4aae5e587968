// Stand-in for ShareSDK's Wechat platform (cn.sharesdk.wechat.friends), not served: reports that the WeChat app is not installed.
package cn.sharesdk.wechat.friends;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.wechat.utils.WechatClientNotExistException;

public class Wechat extends Platform {

    public static final String NAME = "Wechat";

    @Override
    protected Throwable clientMissing() {
        return new WechatClientNotExistException();
    }
}
