/*
 * Gson model of a dish search result: the reported count and the list of Dish objects found. It
 * has getters only.
 */
package it.brilavik.golife.clientbackend;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class SearchDishResponse {

    /**
     * The count is read from its own JSON field and is never compared with the list's size.
     */
    @SerializedName("elementsFound")
    int elementsFound;
    @SerializedName("resultDishesReferenceViews")
    List<Dish> resultDishesReferenceViews;

    public SearchDishResponse (int elementsFound, List<Dish> dishes){
        this.elementsFound=elementsFound;
        this.resultDishesReferenceViews=dishes;
    }

    //methods:

    public int getElementsFound() {
        return elementsFound;
    }

    public List<Dish> getResultDishesReferenceViews() {
        return resultDishesReferenceViews;
    }
}
