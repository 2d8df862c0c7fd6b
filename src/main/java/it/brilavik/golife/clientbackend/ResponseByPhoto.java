/*
 * Gson model of one photo lookup result: an id, a localised name and two numbers, score and
 * probability. It exposes only getters, so it does not change after construction or parsing.
 */
package it.brilavik.golife.clientbackend;

import com.google.gson.annotations.SerializedName;

public class ResponseByPhoto {

    @SerializedName("id")
    String id;
    @SerializedName("localisedName")
    String localisedName;
    /**
     * As primitives, score and probability stay 0 when the JSON lacks them.
     */
    @SerializedName("score")
    double score;
    @SerializedName("probability")
    double probability;

    public ResponseByPhoto(String id, String localisedName, double score, double probability) {
        this.id = id;
        this.localisedName = localisedName;
        this.score = score;
        this.probability = probability;
    }

    public String getId() {
        return id;
    }

    public String getLocalisedName() {
        return localisedName;
    }

    public double getScore() {
        return score;
    }

    public double getProbability() {
        return probability;
    }
}
