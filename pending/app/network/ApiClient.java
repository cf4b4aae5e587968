package app.network;

import com.google.gson.FieldNamingPolicy;

import app.util.AppUtils;
import app.util.SslHelper;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.logging.HttpLoggingInterceptor;

import q9.a0_2;
import q9.b0_2;
import q9.d0_2;
import q9.x_2;

import retrofit2.t_2;

/**
 * Holds one shared HTTP client and the service built on it. Both are set up once, when the class
 * loads.
 */
public class ApiClient {
    public static String defaultBaseUrl = "https://gateway.example";
    public static String baseUrl;

    private static a0_2 okHttpClient;
    private static ApiService apiService;


    private static SslHelper.SslConfig sslSettings;

    static {
        // Must be read before the service below is built, because that service uses it as the base
        // URL.
        baseUrl = fetchBaseUrl();

        sslSettings = SslHelper.createSslConfig();

        a0_2.a_2 builder = new a0_2.a_2()
                .a(new x_2() {
                    @Override
                    public d0_2 intercept(x_2.a_2 chain) throws IOException {
                        b0_2 orig = chain.c();
                        b0_2.a_2 reqBuilder = orig.h();
                        // Every request through this client gets a "token" header with this fixed
                        // value, including requests from createService.
                        reqBuilder.a("token", "123");
                        return chain.e(reqBuilder.b());
                    }
                })
                .a(new RequestParamInterceptor())
                .a(new TimeoutInterceptor())
                .a(new HttpLoggingInterceptor(new HttpLoggingInterceptor.a_2() {
                    @Override
                    public void a(String msg) {
                        // log output is discarded
                    }
                }).c(HttpLoggingInterceptor.Level.BODY));


        okHttpClient = builder
                .e(15, TimeUnit.SECONDS)
                .O(15, TimeUnit.SECONDS)
                .Q(sslSettings.socketFactory,sslSettings.trustManager)
                .P(true).c();

        apiService = new t_2.b_2()
                .c(baseUrl)
                .b(jb.a_2.a(createGson()))
                .a(ib.g_2.d())
                .g(okHttpClient)
                .e()
                .b(ApiService.class);
    }

    /**
     * IDENTITY keeps JSON keys equal to the Java field names. A new instance is made for each
     * service built.
     */
    private static com.google.gson.e_2 createGson() {
        com.google.gson.e_2 gson = new com.google.gson.f_2()
                .c()
                .e(FieldNamingPolicy.IDENTITY)
                .b();
        return gson;
    }

    private static String fetchBaseUrl(){
        return AppUtils.INSTANCE.getNoteServerUrl();
    }

    public static ApiService getApiService() {
        return apiService;
    }

    /**
     * Builds a service for another base URL but reuses the shared client, so its header,
     * interceptors and SSL settings still apply.
     */
    public static ApiService createService(String baseUrl){
        return new t_2.b_2()
                .c(baseUrl)
                .b(jb.a_2.a(createGson()))
                .a(ib.g_2.d())
                .g(okHttpClient)
                .e()
                .b(ApiService.class);

    }

    public static void refresh() {
        baseUrl = fetchBaseUrl();
        // Callers that kept the service from an earlier getApiService call still use the old base
        // URL and must fetch it again.
        apiService = new t_2.b_2()
                .c(baseUrl)
                .b(jb.a_2.a(createGson()))
                .a(ib.g_2.d())
                .g(okHttpClient)
                .e()
                .b(ApiService.class);
    }
}
