/*
 * Builds one shared OkHttp client and a Retrofit ApiService when the class loads, then hands that
 * service out through static getters. The server address is read first, then interceptors,
 * timeouts and TLS settings go into okHttpClient, and only then is the service bound to baseUrl.
 * refresh and createService reuse that same client, so every service they build runs through the
 * same interceptors.
 */
package app.network;

import com.google.gson.FieldNamingPolicy;

import app.util.AppUtils;
import app.util.SslHelper;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class ApiClient {
    /**
     * Read once when the class loads and never changed, so createService can still reach this
     * address after refresh has moved baseUrl elsewhere.
     */
    public static String defaultBaseUrl = ServerSetting.address("https://gateway.example");
    public static String baseUrl;

    private static OkHttpClient okHttpClient;
    private static ApiService apiService;


    private static SslHelper.SslConfig sslSettings;

    static {
        baseUrl = fetchBaseUrl();

        sslSettings = SslHelper.createSslConfig();

        // On each request the interceptors run in the order added: header, then
        // RequestParamInterceptor, then TimeoutInterceptor, then body logging, so the logger sees
        // the request after the earlier ones have changed it.
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .addInterceptor(new Interceptor() {
                    @Override
                    public Response intercept(Interceptor.Chain chain) throws IOException {
                        Request orig = chain.request();
                        Request.Builder reqBuilder = orig.newBuilder();
                        // addHeader appends rather than replaces, so a request that already has a
                        // token header ends up with two values.
                        reqBuilder.addHeader("token", "123");
                        return chain.proceed(reqBuilder.build());
                    }
                })
                .addInterceptor(new RequestParamInterceptor())
                .addInterceptor(new TimeoutInterceptor())
                .addInterceptor(new HttpLoggingInterceptor(new HttpLoggingInterceptor.Logger() {
                    @Override
                    public void log(String msg) {
                        // log output is discarded
                    }
                }).setLevel(HttpLoggingInterceptor.Level.BODY));


        okHttpClient = builder
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(15, TimeUnit.SECONDS)
                .sslSocketFactory(sslSettings.socketFactory,sslSettings.trustManager)
                .retryOnConnectionFailure(true).build();

        apiService = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create(createGson()))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .client(okHttpClient)
                .build()
                .create(ApiService.class);
    }

    /**
     * With HTML escaping off, characters such as < and = are written as they are; IDENTITY naming
     * makes each JSON key equal its Java field name.
     */
    private static com.google.gson.Gson createGson() {
        com.google.gson.Gson gson = new com.google.gson.GsonBuilder()
                .disableHtmlEscaping()
                .setFieldNamingPolicy(FieldNamingPolicy.IDENTITY)
                .create();
        return gson;
    }

    private static String fetchBaseUrl(){
        return AppUtils.INSTANCE.getNoteServerUrl();
    }

    public static ApiService getApiService() {
        return apiService;
    }

    public static ApiService getInstance() {
        return apiService;
    }

    public static ApiService createService(String baseUrl){
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create(createGson()))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .client(okHttpClient)
                .build()
                .create(ApiService.class);

    }

    /**
     * Callers that kept the instance returned by an earlier getApiService call still use the old
     * address; only later getter calls see the new service.
     */
    public static void refresh() {
        baseUrl = fetchBaseUrl();
        apiService = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create(createGson()))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .client(okHttpClient)
                .build()
                .create(ApiService.class);
    }
}
