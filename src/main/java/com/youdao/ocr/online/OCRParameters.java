/*
 * Holds recognition options fixed when the nested Builder calls build, and turns them into request
 * parameters. params starts from the map AdRequestParams builds for the context, with the app key
 * as its channel. It then adds the image, language, detection type, a random salt and a signature
 * from TranslateSdk, followed by the source and any positive timeout. paramString flattens that
 * map into a URL-encoded query string, and the getters fall back to defaults for fields left
 * unset.
 */
package com.youdao.ocr.online;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.youdao.sdk.ydtranslate.TranslateSdk;

import java.util.Map;
import java.util.Random;

import core.AnalyticsInit;

import app.youdao.AdRequestParams;

public final class OCRParameters {
    // 文字 检测的类型
    public static String TYPE_TEXT = "10011";

    // 行的类型
    public static String TYPE_LINE = "10012";


    // 需要 请求的参数
    private final String mType;
    /**
     * Zero or negative means unset: getTimeout then reports 10*1000, and params leaves out the
     * timeout key.
     */
    private final int mTimeout;

    /**
     * Always put under source by params; paramString drops it when it is null or empty.
     */
    private final String mSource;

    /**
     * When this is null or empty, getLanType sends the LINE_AUTO code instead.
     */
    private final String mLanType;

    public OCRParameters(Builder builder) {
        mType = builder.type;
        mTimeout = builder.timeout;
        mSource = builder.source;
        mLanType = builder.lanType;
    }

    /**
     * 是该容器类的 测试代码
     *
     * @param context 上下文
     * @param base64Img base64 图像
     * @return Map
     */
    private Map<String, String> test(Context context, String base64Img) {
        String appKey = getAppKey();


        AdRequestParams adParams = new AdRequestParams(context);
        adParams.setChannel(appKey);
        Map<String, String> params = adParams.buildParams();


        // 相关默认参数
        params.put("type", mType);

        if (mTimeout > 0) {
            params.put("timeout", String.valueOf(mTimeout));
        }
        params.put("img", base64Img);
        return params;
    }

    public final String getAppKey() {
        return AnalyticsInit.appKey;
    }


    // 通用的 请求参数

    public final String getLanType() {
        return (TextUtils.isEmpty(mLanType))? RecognizeLanguage.LINE_AUTO.getCode() : mLanType;
    }

    public final int getTimeout() {
        // Example: a builder timeout of 0 or -5 gives 10000 here, while 3000 comes back unchanged.
        return (mTimeout < 1)? 10*1000 : mTimeout;
    }

    public final String getType() {
        return (TextUtils.isEmpty(mType))? TYPE_LINE : mType;
    }



    /**
     * Joins each non-empty value as key=encodedValue& in the map's iteration order, so the result
     * ends with an ampersand, e.g. a=1&b=x%20y&; an empty map gives an empty string.
     */
    public String paramString(Context context, String base64Img) {
        Map<String, String> params = params(context, base64Img);

        StringBuilder builder = new StringBuilder("");
        for (Map.Entry<String, String> entry: params.entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();
            if (!TextUtils.isEmpty(value)) {
                builder.append(key).append("=").append(Uri.encode(value)).append("&");
            }
        }


        return builder.toString();
    }


    /**
     * Each call draws a new salt and passes it to the signer, so the sign value belongs to this
     * one map and must not be mixed with another call's salt.
     */
    Map<String, String> params(Context context, String base64Img) {
        String appKey = getAppKey();
        AdRequestParams adParams = new AdRequestParams(context);
        adParams.setChannel(appKey);
        Map<String, String> params = adParams.buildParams();
        // Salt is in 0..999; the same number is signed and sent as salt, so the two must stay in
        // step.
        int saltInt = new Random().nextInt(1000);
        String signStr = new TranslateSdk().sign(context, appKey, base64Img, String.valueOf(saltInt));


        String img = base64Img;
        String langType = getLanType();
        String detectType = getType();
        String imageType = "1";
        String salt = String.valueOf(saltInt);
        String signType = "v1";
        String docType = "json";
        String sign = signStr;

        /* 后面的参数为配置参数 */
        params.put("img", img);
        params.put("langType", langType);
        params.put("detectType", detectType);
        params.put("imageType", imageType);
        params.put("salt", salt);
        params.put("signType", signType);
        params.put("docType", docType);
        params.put("sign", sign);

        params.put("source", mSource);

        // 相关默认参数
        if (mTimeout > 0) {
            // Only a positive timeout is sent; the 10*1000 default from getTimeout is never put
            // here.
            params.put("timeout", String.valueOf(mTimeout));
        }


        return params;
    }




    // builder
    public static final class Builder {
        private String type;
        private int timeout;
        private String source;

        private String lanType;

        /**
         * Builder fields left unset stay null or 0, and the getters resolve them to defaults.
         */
        public final OCRParameters build() {
            return new OCRParameters(this);
        }

        public final Builder lanType(String v) {
            this.lanType = v;
            return this;
        }
        public final Builder source(String v) {
            this.source = v;
            return this;
        }
        public final Builder timeout(int v) {
            this.timeout = v;
            return this;
        }
        public final Builder type(String v) {
            this.type = v;
            return this;
        }
    }
}
