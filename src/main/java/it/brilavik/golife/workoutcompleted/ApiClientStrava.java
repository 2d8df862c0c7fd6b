package it.brilavik.golife.workoutcompleted;

import it.brilavik.golife.R;
import it.brilavik.golife.clientbackend.ApiClientBackEnd;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Retrofit client of Strava; the base URL is the string strava_base_url,
 * overridden by the same key in the shared preferences
 */
public class ApiClientStrava {

    public static final String BASE_URL_KEY = "strava_base_url";
    private static Retrofit retrofit = null;

    public static Retrofit getClient() {
        String baseUrl = ApiClientBackEnd.getBaseUrl(BASE_URL_KEY, R.string.strava_base_url);
        if (retrofit == null || !retrofit.baseUrl().toString().equals(baseUrl)) {
            retrofit = new Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
        }
        return retrofit;
    }
}
