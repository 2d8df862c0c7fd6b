/*
 * Mutable holder for what is gathered about one device: its udid, device, name, version and email
 * strings, a registration UserInfo, an update flag and three record lists. Every field starts as
 * null or false until its setter runs. The list getters return the stored list itself, so a caller
 * who modifies it changes this object's contents.
 */
package com.example.swimjar;

import java.util.ArrayList;

/**
 * 数据包
 *
 */
public class SwimInfo {

	private String udid;
	private UserInfo register;
	private boolean updateStatus;
	private String device;
	private String name;
	private String version;
	private String email;
	/**
	 * Exercise records are kept here, apart from the two timer lists below, which hold
	 * TimeModeHeader and TimeModeMessage entries respectively.
	 */
	private ArrayList<ExerciseTimeMode> exerciseTimeModeRecordList;
	private ArrayList<TimeModeHeader> timerModeRecordOneList;
	private ArrayList<TimeModeMessage> timerModeRecordTwoList;
	public String getUdid() {
		return udid;
	}
	public void setUdid(String udid) {
		this.udid = udid;
	}

	public UserInfo getRegister() {
		return register;
	}
	public void setRegister(UserInfo register) {
		this.register = register;
	}
	public boolean isUpdateStatus() {
		return updateStatus;
	}
	public void setUpdateStatus(boolean updateStatus) {
		this.updateStatus = updateStatus;
	}
	public String getDevice() {
		return device;
	}
	public void setDevice(String device) {
		this.device = device;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getVersion() {
		return version;
	}
	public void setVersion(String version) {
		this.version = version;
	}
	public String getEmail() {
		return email;
	}
	public void setEmail(String email) {
		this.email = email;
	}
	public ArrayList<ExerciseTimeMode> getExerciseTimeModeRecordList() {
		return exerciseTimeModeRecordList;
	}
	public void setExerciseTimeModeRecordList(
			ArrayList<ExerciseTimeMode> exerciseTimeModeRecordList) {
		this.exerciseTimeModeRecordList = exerciseTimeModeRecordList;
	}
	public ArrayList<TimeModeHeader> getTimerModeRecordOneList() {
		return timerModeRecordOneList;
	}
	public void setTimerModeRecordOneList(
			ArrayList<TimeModeHeader> timerModeRecordOneList) {
		this.timerModeRecordOneList = timerModeRecordOneList;
	}
	public ArrayList<TimeModeMessage> getTimerModeRecordTwoList() {
		return timerModeRecordTwoList;
	}
	public void setTimerModeRecordTwoList(
			ArrayList<TimeModeMessage> timerModeRecordTwoList) {
		this.timerModeRecordTwoList = timerModeRecordTwoList;
	}
}
