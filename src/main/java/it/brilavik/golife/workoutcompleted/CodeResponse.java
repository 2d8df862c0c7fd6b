/*
 * Gson model for the token reply. It maps JSON access_token to token, and its setter returns this
 * so calls can be chained.
 */
package it.brilavik.golife.workoutcompleted;

import com.google.gson.annotations.SerializedName;

public class CodeResponse {
    @SerializedName("access_token")
    public String token;

    public String getToken() {
        return token;
    }

    public CodeResponse setToken(String token) {
        this.token = token;
        return this;
    }
}
