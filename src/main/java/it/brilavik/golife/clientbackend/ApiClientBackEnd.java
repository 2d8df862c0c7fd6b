package it.brilavik.golife.clientbackend;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import it.brilavik.golife.GoLifeApplication;
import it.brilavik.golife.R;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Retrofit client of the back end; the base URL is the string backend_base_url,
 * overridden by the same key in the shared preferences; answers come on the main thread, as Retrofit does on Android
 */
public class ApiClientBackEnd {

    public static final String BASE_URL_KEY = "backend_base_url";
    private static Retrofit retrofit = null;

    public static Retrofit getClient() {
        String baseUrl = getBaseUrl(BASE_URL_KEY, R.string.backend_base_url);
        if (retrofit == null || !retrofit.baseUrl().toString().equals(baseUrl)) {
            retrofit = new Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .client(new InterceptorRetrofit().createInterceptor(new OkHttpClient.Builder()))
                    .addConverterFactory(GsonConverterFactory.create())
                    .callbackExecutor(command -> new Handler(Looper.getMainLooper()).post(command))
                    .build();
        }
        return retrofit;
    }

    public static String getBaseUrl(String key, int defaultUrl) {
        Context context = GoLifeApplication.getContext();
        return context.getSharedPreferences("it.brilavik.golife.shared_init", Context.MODE_PRIVATE)
                .getString(key, context.getString(defaultUrl));
    }
}
