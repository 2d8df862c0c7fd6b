/*
 * Mutable holder of the user profile of the swim watch. Every field has a plain getter and setter
 * with no validation; unset fields stay at 0 or null.
 */
package com.example.swimjar;

import java.util.Date;

/**
 * User registered on the swim watch.
 */
public class UserInfo {

	private int weight;
	/**
	 * The unit fields are int codes stored as given; this class does not convert weight or pool
	 * size by them.
	 */
	private int weightUnit;
	private int heigh;
	/**
	 * The Date setters keep the caller's object, not a copy, so later changes to it show through
	 * the getters.
	 */
	private Date brithday;
	private int gender;
	private int poolSize;
	private int poolSizeUnit;
	private Date registDate;

	public int getWeight() {
		return weight;
	}
	public void setWeight(int weight) {
		this.weight = weight;
	}
	public int getWeightUnit() {
		return weightUnit;
	}
	public void setWeightUnit(int weightUnit) {
		this.weightUnit = weightUnit;
	}
	public int getHeigh() {
		return heigh;
	}
	public void setHeigh(int heigh) {
		this.heigh = heigh;
	}
	public Date getBrithday() {
		return brithday;
	}
	public void setBrithday(Date brithday) {
		this.brithday = brithday;
	}
	public int getGender() {
		return gender;
	}
	public void setGender(int gender) {
		this.gender = gender;
	}
	public int getPoolSize() {
		return poolSize;
	}
	public void setPoolSize(int poolSize) {
		this.poolSize = poolSize;
	}
	public int getPoolSizeUnit() {
		return poolSizeUnit;
	}
	public void setPoolSizeUnit(int poolSizeUnit) {
		this.poolSizeUnit = poolSizeUnit;
	}
	public Date getRegistDate() {
		return registDate;
	}
	public void setRegistDate(Date registDate) {
		this.registDate = registDate;
	}
}
