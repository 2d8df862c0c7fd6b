/*
 * Holds the id and error that Gson reads from JSON fields of the same names in an upload reply;
 * the setters return this so calls can be chained.
 */
package it.brilavik.golife.workoutcompleted;

import com.google.gson.annotations.SerializedName;

public class UploadResponse {
    public long getId() {
        return id;
    }

    public UploadResponse setId(int id) {
        this.id = id;
        return this;
    }

    @SerializedName("id")
    public long id;
    @SerializedName("error")
    public String error;

    public String getError() {
        return error;
    }

    public UploadResponse setError(String error) {
        this.error = error;
        return this;
    }
}
