package ocr;

import android.content.Context;
import android.net.Uri;

import com.google.gson.Gson;
import com.youdao.ocr.online.OCRListener;
import com.youdao.ocr.online.OCRParameters;
import com.youdao.ocr.online.OCRResult;
import com.youdao.ocr.online.OcrErrorCode;
import com.youdao.sdk.app.HttpErrorCode;
import com.youdao.sdk.app.other.HttpPostTask;

import java.util.LinkedHashMap;
import java.util.Map;

import app.network.ServerSetting;
import core.AuthRequest.AuthCallback;

/**
 * Posts one image to the online OCR service and hands its answer, parsed, to the listener. The
 * request runs on its own thread, and the listener is called there.
 */
public final class OcrService {
    /** Path of the OCR service, on the service's host or on the server the setting names. */
    static final String PATH = "/ocrapi";
    private static final String URL = "https://openapi.youdao.com" + PATH;

    private OcrService() {
    }

    public static void recognize(final String base64Img, final OCRListener listener,
                                 OCRParameters parameters, Context context) {
        AuthCallback callback = new AuthCallback() {
            @Override
            public void onError(HttpErrorCode httpErrorCode) {
                listener.onError(OcrErrorCode.REQUEST_ERROR);
            }

            @Override
            public void onSuccess(String responseData) {
                OCRResult result;
                try {
                    result = parse(responseData);
                } catch (Exception e) {
                    listener.onError(OcrErrorCode.RESPONSE_ERROR);
                    return;
                }
                if (result.success()) {
                    listener.onResult(result, base64Img);
                } else {
                    listener.onError(OcrErrorCode.SERVICE_ERROR);
                }
            }
        };
        new Thread(new HttpPostTask(formFields(parameters.paramString(context, base64Img)),
                ServerSetting.address(URL), parameters.getTimeout(), callback)).start();
    }

    /** The fields of an "a=1&b=2&" string, values decoded. */
    private static Map<String, String> formFields(String paramString) {
        Map<String, String> fields = new LinkedHashMap<>();
        for (String pair : paramString.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                fields.put(pair.substring(0, eq), Uri.decode(pair.substring(eq + 1)));
            }
        }
        return fields;
    }

    /**
     * The answer has the shape of OCRResult: {errorCode, type, language, orientation, textAngle,
     * regions: [{boundingBox, lines: [{boundingBox, words: [{boundingBox, text}]}]}],
     * regions_Line: [{boundingBox, lines: [{boundingBox, text}]}]}, each box {x, y, width, height}.
     */
    static OCRResult parse(String json) {
        OCRResult result = new Gson().fromJson(json, OCRResult.class);
        result.setJson(json);
        return result;
    }
}
