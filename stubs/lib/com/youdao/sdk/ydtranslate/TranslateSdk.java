// Stand-in for the Youdao SDK's TranslateSdk (com.youdao.sdk.ydtranslate), not served: signs an online OCR request.
package com.youdao.sdk.ydtranslate;

import android.content.Context;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/*
 * The signing rule (OCRParameters sends it as signType "v1", together with appKey, img and salt).
 * The caller holds no app secret and sends no time, so the sign covers what it has:
 *   sign  = lower-case hex of SHA-256(UTF-8 bytes of appKey + input + salt)
 *   input = img when it is at most 20 characters long, else its first 10 characters
 *           + its length in decimal + its last 10 characters
 * A null argument counts as "". The OCR endpoint of the server replacement checks the same rule.
 */
public class TranslateSdk {

    public String sign(Context context, String appKey, String base64Img, String salt) {
        String text = nonNull(appKey) + truncate(nonNull(base64Img)) + nonNull(salt);
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                hex.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String truncate(String input) {
        int length = input.length();
        return length <= 20 ? input : input.substring(0, 10) + length + input.substring(length - 10);
    }

    private static String nonNull(String value) {
        return value == null ? "" : value;
    }
}
