// Stand-in for ShareSDK's WechatClientNotExistException (cn.sharesdk.wechat.utils), not served: the WeChat app is not installed.
package cn.sharesdk.wechat.utils;

public class WechatClientNotExistException extends Throwable {

    public WechatClientNotExistException() {
        super("The WeChat client is not installed");
    }
}
