package com.dalrilor.bpen.net;

import com.google.gson.JsonObject;

/**
 * Answer of the pen vendor's server to ApiClient.request.
 */
public interface ResponseCallback {

    void onSuccess(JsonObject response);

    /** response holds "msg" (and "code" for an HTTP error). */
    void onFailure(JsonObject response);
}
