/*
 * Read-only result of the voice assistant search, pairing an int id and dishId with a localised
 * name. Values are set only by the constructor or by Gson.
 */
package it.brilavik.golife.clientbackend;

import com.google.gson.annotations.SerializedName;

public class FoodResponseVoice {

	@SerializedName("id")
	private int id;

	@SerializedName("dishId")
	private int dishId;

	@SerializedName("localisedName")
	private String localisedName;

	public FoodResponseVoice(int id, int dishId, String localisedName) {
		this.id = id;
		this.dishId = dishId;
		this.localisedName = localisedName;
	}

	public int getId() {
		return id;
	}

	public int getDishId() {
		return dishId;
	}

	public String getLocalisedName() {
		return localisedName;
	}

}
