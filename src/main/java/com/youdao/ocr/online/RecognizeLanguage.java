/*
 * Language options whose code OCRParameters sends as langType, each with a display name; LINE_AUTO
 * is the fallback there.
 */
package com.youdao.ocr.online;

public enum RecognizeLanguage {

    /**
     * 自动语种
     * 默认语言
     */
    LINE_AUTO("自动", "auto"),
    // 中英繁
    LINE_CHINESE_ENGLISH("中英繁", "zh-en"),
    // 日韩通用
    LINE_ENGLISH("日韩", "ja-ko"),
    // 拉丁语系
    LINE_KOREAN("拉丁语系", "la-all"),
    // 印地语
    LINE_FRENCH("印地", "hi"),

    // 图像文字识别中英混合
    TEXT_CHINESE_ENGLISH("中英混合", "zh-en"),
    // 图像文字识别英文
    TEXT_Vietnamese("英文", "en"),
    ;

    private final String code;
    private final String name;

    /**
     * Arguments come name first, then code; LINE_CHINESE_ENGLISH and TEXT_CHINESE_ENGLISH share
     * the code zh-en.
     */
    RecognizeLanguage(final String name, final String code) {
        this.name = name;
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }
}
