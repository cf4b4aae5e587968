package com.youdao.ocr.online;

/**
 * Result callback of ImageOCRecognizer.recognize, called on the thread that ran the request.
 */
public interface OCRListener {
    void onError(OcrErrorCode error);

    /**
     * @param input the Base64 image that was recognised
     */
    void onResult(OCRResult result, String input);
}
