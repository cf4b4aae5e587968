package ocr;

import android.content.Context;
import android.net.Uri;

import com.youdao.ocr.online.Line;
import com.youdao.ocr.online.OCRListener;
import com.youdao.ocr.online.OCRParameters;
import com.youdao.ocr.online.OCRResult;
import com.youdao.ocr.online.OcrErrorCode;
import com.youdao.ocr.online.Rect;
import com.youdao.ocr.online.Rect_Line;
import com.youdao.ocr.online.Region;
import com.youdao.ocr.online.Region_Line;
import com.youdao.ocr.online.Word;
import com.youdao.sdk.app.HttpErrorCode;
import com.youdao.sdk.app.other.HttpPostTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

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
        final String type = parameters.getType();
        AuthCallback callback = new AuthCallback() {
            @Override
            public void onError(HttpErrorCode httpErrorCode) {
                listener.onError(OcrErrorCode.REQUEST_ERROR);
            }

            @Override
            public void onSuccess(String responseData) {
                OCRResult result;
                try {
                    result = parse(responseData, type);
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
     * An answer is {"errorCode":"0","Result":{"orientation","textAngle","language","regions":[..]}}.
     * In text mode (TYPE_TEXT) each region holds lines of words, boxes given as "left,top,width,height";
     * in line mode each region holds lines with their text, boxes given as four corners.
     */
    static OCRResult parse(String json, String type) throws JSONException {
        JSONObject answer = new JSONObject(json);
        OCRResult result = new OCRResult(json);
        result.setType(type);
        result.setErrorCode(Integer.parseInt(answer.getString("errorCode")));
        JSONObject body = answer.optJSONObject("Result");
        if (body == null) {
            return result;
        }
        result.setOrientation(body.optString("orientation"));
        result.setTextAngle(body.optInt("textAngle"));
        result.setLanguage(body.optString("language"));
        JSONArray regions = body.getJSONArray("regions");
        for (int i = 0; i < regions.length(); i++) {
            JSONObject region = regions.getJSONObject(i);
            JSONArray lines = region.getJSONArray("lines");
            if (OCRParameters.TYPE_TEXT.equals(type)) {
                Region textRegion = new Region();
                textRegion.setBoundingBox(new Rect(region.getString("boundingBox")));
                for (int j = 0; j < lines.length(); j++) {
                    JSONObject line = lines.getJSONObject(j);
                    Line textLine = new Line();
                    textLine.setBoundingBox(new Rect(line.getString("boundingBox")));
                    JSONArray words = line.getJSONArray("words");
                    for (int k = 0; k < words.length(); k++) {
                        Word word = new Word();
                        word.setBoundingBox(new Rect(words.getJSONObject(k).getString("boundingBox")));
                        word.setText(words.getJSONObject(k).getString("word"));
                        textLine.getWords().add(word);
                    }
                    textRegion.getLines().add(textLine);
                }
                result.getRegions().add(textRegion);
            } else {
                Region_Line lineRegion = new Region_Line();
                lineRegion.setBoundingBox(new Rect_Line(region.getString("boundingBox")));
                for (int j = 0; j < lines.length(); j++) {
                    Word line = new Word();
                    line.setBoundingBox_Line(new Rect_Line(lines.getJSONObject(j).getString("boundingBox")));
                    line.setText(lines.getJSONObject(j).getString("text"));
                    lineRegion.getLines().add(line);
                }
                result.getRegions_Line().add(lineRegion);
            }
        }
        return result;
    }
}
