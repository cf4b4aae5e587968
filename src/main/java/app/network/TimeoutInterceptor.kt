/*
 * Sets per-call connect, read and write timeouts from a Timeout annotation on the Retrofit service
 * method. The method is found through the Invocation tag Retrofit attaches to requests. Requests
 * without that tag or annotation keep the client's timeouts.
 */
package app.network

import okhttp3.Interceptor
import okhttp3.Response
import retrofit2.Invocation
import java.util.concurrent.TimeUnit

class TimeoutInterceptor : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val invocation = request.tag(Invocation::class.java)
        val method = invocation?.method()
        val ann = method?.getAnnotation(Timeout::class.java)

        ann?.apply {
            // A value of 0 or below is ignored. Timeout(30) gives each of the three phases 30
            // seconds.
            if(timeout > 0){
                return chain.withConnectTimeout(ann.timeout, TimeUnit.SECONDS)
                    .withReadTimeout(ann.timeout, TimeUnit.SECONDS)
                    .withWriteTimeout(ann.timeout, TimeUnit.SECONDS)
                    .proceed(request)
            }
        }
        return chain.proceed(request)
    }

}
