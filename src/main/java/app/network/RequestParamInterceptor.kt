/*
 * Rewrites each outgoing request before passing it down the OkHttp chain. It appends the same
 * appId and serVer pair to GET query strings or POST form bodies. Other methods, and POST bodies
 * that are not a FormBody, such as JSON or multipart, go through unchanged.
 */
package app.network

import java.io.IOException
import okhttp3.FormBody
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response

/** Adds the common app parameters to GET query strings and POST form bodies. */
class RequestParamInterceptor internal constructor() : Interceptor {
    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        var originRequest = chain.request()
        originRequest = when (originRequest.method) {
            "GET" -> addCommonParams(originRequest)
            "POST" -> addFormParams(originRequest)
            else -> originRequest
        }
        return chain.proceed(originRequest)
    }

    private fun addCommonParams(request: Request): Request {
        val url = request.url
        // addQueryParameter appends without replacing, so a URL that already carries appId ends up
        // with the key twice.
        val urlBuilder = url.newBuilder()
            .addQueryParameter("appId", "YOUR_APP_ID")
            .addQueryParameter("serVer", "1.2.8")
        return request.newBuilder()
            .url(urlBuilder.build())
            .build()
    }

    /** add common params to form body.  */
    private fun addFormParams(request: Request): Request {
        val body = request.body
        var req = request
        if (body is FormBody) {
            val bodyBuilder = FormBody.Builder()
            // Existing fields are copied first and in order, so the common pair always comes last.
            // name and value return decoded text, which add encodes again.
            for (i in 0 until body.size) {
                bodyBuilder.add(body.name(i), body.value(i))
            }
            val newBody = bodyBuilder
                .add("appId", "YOUR_APP_ID")
                .add("serVer", "1.2.8")
                .build()
            // newBuilder keeps the URL and headers; only the body is swapped, and the method stays
            // POST.
            req = request.newBuilder()
                .post(newBody)
                .build()
        }
        return req
    }

    companion object
}
