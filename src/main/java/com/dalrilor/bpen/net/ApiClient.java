package com.dalrilor.bpen.net;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Client of the pen vendor's server: the firmware version check.
 */
public class ApiClient {

    static final String DEFAULT_SERVER = "https://pen-vendor.example";
    static final String VERSION_PATH = "/bpen/firmware/check";

    private static final OkHttpClient client = new OkHttpClient();

    /** The server address: the system property zytnote.server when set (this machine's server), else the vendor's. */
    static String serverUrl() {
        String server = System.getProperty("zytnote.server");
        return server == null || server.isEmpty() ? DEFAULT_SERVER : server.replaceAll("/+$", "");
    }

    /** POSTs params as JSON and hands the JSON answer to callback, on a background thread. */
    public static void request(JsonObject params, final ResponseCallback callback) {
        Request request = new Request.Builder()
                .url(serverUrl() + VERSION_PATH)
                .post(RequestBody.create(params.toString(), MediaType.get("application/json; charset=utf-8")))
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                JsonObject error = new JsonObject();
                error.addProperty("msg", String.valueOf(e.getMessage()));
                callback.onFailure(error);
            }

            @Override
            public void onResponse(Call call, Response response) {
                JsonObject answer;
                try (Response r = response) {
                    if (!r.isSuccessful()) {
                        JsonObject error = new JsonObject();
                        error.addProperty("code", r.code());
                        error.addProperty("msg", r.message());
                        callback.onFailure(error);
                        return;
                    }
                    answer = JsonParser.parseString(r.body().string()).getAsJsonObject();
                } catch (Exception e) {
                    onFailure(call, new IOException(e.getMessage(), e));
                    return;
                }
                callback.onSuccess(answer);
            }
        });
    }
}
