/*
 * Gson model for the athlete reply; it keeps only the numeric id field.
 */
package it.brilavik.golife.workoutcompleted;

import com.google.gson.annotations.SerializedName;

public class AthleteResponse {
    @SerializedName("id")
    public int id;
}
