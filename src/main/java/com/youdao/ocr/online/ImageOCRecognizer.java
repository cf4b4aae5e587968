/*
 * Entry point for online image text recognition. getInstance wraps an OCRParameters in a new
 * recognizer, and recognize passes the base64 image, the callback, those parameters and the
 * context from AnalyticsInit to OcrService. A null listener or a missing context is only logged,
 * and the call still goes through.
 */
package com.youdao.ocr.online;

import android.content.Context;

import ocr.OcrService;

import core.AnalyticsInit;

import app.youdao.YoudaoLogger;

/**
 * 在线图像文字识别接口
 */
public class ImageOCRecognizer {

    OCRParameters parameters;

    private ImageOCRecognizer(OCRParameters parameters) {
        this.parameters = parameters;
    }

    public static ImageOCRecognizer getInstance(OCRParameters parameters) {
        return new ImageOCRecognizer(parameters);
    }

    /**
     * 图像文字识别接口
     *
     * @param base64Img base64 图像数据
     * @param listener  识别结果回调函数
     */
    public void recognize(final String base64Img, OCRListener listener) {
        if (listener == null) {
            YoudaoLogger.logSevere("translate result callback is null listener!");
        }
        Context context = AnalyticsInit.getContext();
        if (context == null) {
            YoudaoLogger.logSevere("This application may be not init,please use YouDaoApplication init");
        }
        OcrService.recognize(base64Img, listener, parameters, context);
    }
}
