package com.youdao.ocr.online;

public enum OcrErrorCode {
    /** The request could not be sent or was not answered. */
    REQUEST_ERROR,
    /** The answer is not an OCR result. */
    RESPONSE_ERROR,
    /** The service answered with an error code other than 0. */
    SERVICE_ERROR
}
