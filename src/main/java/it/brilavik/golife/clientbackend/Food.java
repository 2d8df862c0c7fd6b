/*
 * Minimal food entry, a String id with a localised name, used as the element type of the getFood
 * text search. Setters return this for chaining.
 */
package it.brilavik.golife.clientbackend;

import com.google.gson.annotations.SerializedName;

/**
 * Model class for food
 */
public class Food {

	@SerializedName("id")
	String id;

	@SerializedName("localisedName")
	String localisedName;

	public Food(String id, String localisedName){
		this.id = id;
		this.localisedName = localisedName;
	}

	public String getId() {
		return id;
	}

	public Food setId(String id) {
		this.id = id;
		return this;
	}

	public String getLocalisedName() {
		return localisedName;
	}

	public Food setLocalisedName(String localisedName) {
		this.localisedName = localisedName;
		return this;
	}
}
