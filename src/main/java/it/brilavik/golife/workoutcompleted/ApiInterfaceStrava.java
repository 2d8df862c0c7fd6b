/*
 * Retrofit interface to the Strava API: exchanges an authorization code for an access token, looks
 * up the athlete, and uploads a workout file with its metadata as multipart parts.
 */
package it.brilavik.golife.workoutcompleted;

import okhttp3.MultipartBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;

public interface ApiInterfaceStrava {
    /**
     * Client id, secret and code all travel as query parameters.
     */
    @POST("/oauth/token?")
    Call<CodeResponse> getToken(@Query("client_id") String clientId, @Query("client_secret") String clientSecret, @Query("code") String code);

    @GET("/api/v3/athlete")
    Call<AthleteResponse> getAthlete(@Query("access_token") String token);

    /**
     * Each upload field, including the access token, is its own multipart part that the caller
     * must build.
     */
    @Multipart
    @POST("/api/v3/uploads")
    Call<UploadResponse> updateWorkout(@Part MultipartBody.Part data_type, @Part MultipartBody.Part file, @Part MultipartBody.Part name, @Part MultipartBody.Part description, @Part MultipartBody.Part trainer, @Part MultipartBody.Part commute, @Part MultipartBody.Part access_token, @Part MultipartBody.Part external_id);
}
