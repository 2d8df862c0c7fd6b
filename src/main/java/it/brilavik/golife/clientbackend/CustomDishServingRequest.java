/*
 * Request body that pairs a NutritionalContext with a serving weight, serialized under the keys
 * nutritionalContext and weight_gr.
 */
package it.brilavik.golife.clientbackend;

import com.google.gson.annotations.SerializedName;

public class CustomDishServingRequest {
    @SerializedName("nutritionalContext")
    private NutritionalContext nutritionalContext;

    /**
     * Weight is a whole number of grams, as the _gr key says, so fractions of a gram cannot be
     * expressed.
     */
    @SerializedName("weight_gr")
    private int weight_gr;

    public CustomDishServingRequest(NutritionalContext nutritionalContext, int weight_gr) {
        this.nutritionalContext = nutritionalContext;
        this.weight_gr = weight_gr;
    }

    public NutritionalContext getNutritionalContext() {
        return nutritionalContext;
    }

    /**
     * Setters return this so that values can be chained after construction.
     */
    public CustomDishServingRequest setNutritionalContext(NutritionalContext nutritionalContext) {
        this.nutritionalContext = nutritionalContext;
        return this;
    }

    public int getWeight_gr() {
        return weight_gr;
    }

    public CustomDishServingRequest setWeight_gr(int weight_gr) {
        this.weight_gr = weight_gr;
        return this;
    }
}
