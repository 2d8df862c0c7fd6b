/*
 * Declares the back-end HTTP endpoints as a Retrofit service interface. Each method returns an
 * unexecuted Call whose result type is the model the response is parsed into. Every path begins
 * with services/v1/ followed by a {language} segment filled from the language argument, so each
 * call needs a language code.
 */
package it.brilavik.golife.clientbackend;

import java.util.List;

import okhttp3.MultipartBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * Interface for the request of the back end
 */
public interface ApiInterfaceBackEnd {

    /**
     * Sends the image as a multipart part and also passes the file argument as an HTTP header
     * named file.
     */
    @Multipart
    @POST("services/v1/{language}/nutrition/searchByPhoto")
    Call<List<ResponseByPhoto>> getFoodByPhoto(@Header("file") String file, @Path("language") String language, @Part MultipartBody.Part body);

    @GET("services/v1/{language}/nutrition/search")
    Call<List<Food>> getFood(@Path("language") String language, @Query("text") String text);

    /**
     * page and size go out as query parameters, and the paged result comes back wrapped in one
     * SearchDishResponse rather than as a bare list.
     */
    @GET("services/v1/{language}/dish/search")
    Call<SearchDishResponse> getDish(@Path("language") String language, @Query("text") String text, @Query("page") int page, @Query("size") int size);

    /**
     * Takes the same text, page and size query parameters as dish search, but returns a plain list
     * of FoodResponseVoice.
     */
    @GET("services/v1/{language}/nutrition/assistant/search_ex")
    Call<List<FoodResponseVoice>> getFoodsByVoice(@Path("language") String language, @Query("text") String text, @Query("page") int page, @Query("size") int size);

    @GET("services/v1/{language}/nutrition/{foodId}")
    Call<FoodResponse> getFoodById(@Path("language") String language, @Path("foodId") String foodId);

    @GET("services/v1/{language}/weather/forecast")
    Call<List<WeatherResponse>> getWeather(@Path("language") String language, @Query("lat") String lat, @Query("lon") String lon);

    /**
     * Unlike the other lookups this is a POST, and the NutritionalContext is serialized as the
     * request body.
     */
    @POST("services/v1/{language}/dish/detail")
    Call<Dish> getDishDetail(@Path("language") String language, @Body NutritionalContext nutritionalContext);

    /**
     * HandlerToken.callBackEnd calls this with a RequestToken built from the stored or newly
     * generated installation UUID.
     */
    @POST("services/v1/{language}/register")
    Call<TokenResponse> getToken(@Path("language") String language, @Body RequestToken requestToken);

}
