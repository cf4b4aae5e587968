package com.dalrilor.bpen.net;

import app.network.ServerSetting;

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
 * Client of the pen vendor's server: the firmware version check. The setting zytnote.server
 * (ServerSetting) points it at another machine.
 */
public class ApiClient {

    /** The vendor's version check; no address of it is given, so this one stands for it. */
    private static final String CHECK_URL = "https://pen-vendor.example/bpen/firmware/check";

    private static final OkHttpClient client = new OkHttpClient();

    /** POSTs params as JSON and hands the JSON answer to callback, on a background thread. */
    public static void request(JsonObject params, final ResponseCallback callback) {
        Request request = new Request.Builder()
                .url(ServerSetting.address(CHECK_URL))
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
