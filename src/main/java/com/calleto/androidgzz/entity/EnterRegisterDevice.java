/*
 * Describes one registrable device. deviceVer, runTimes, deviceID, registeredTime and lastRunTime
 * default to empty strings, id defaults to null, and two flags mark selection and add state. A
 * full constructor sets every field, while a short one sets only the id, add flag and run count,
 * leaving the rest at their defaults.
 */
package com.calleto.androidgzz.entity;

import java.io.Serializable;

public class EnterRegisterDevice implements Serializable {

	public String deviceVer = "";
	public String runTimes = "";
	public String deviceID = "";
	public String registeredTime = "";
	public String lastRunTime = "";
	/**
	 * Unlike the String fields above, id has no initializer, so it is null unless the full
	 * constructor or setId supplies it.
	 */
	public String id;
	public boolean isSelect = false;
	public boolean isAdd = false;

	/**
	 * Field initializers run before this body, but every field is reassigned here, so a null
	 * argument yields null rather than the empty-string default.
	 */
	public EnterRegisterDevice(String deviceVer, String runTimes, String deviceID, String registeredTime, String lastRunTime, String id, boolean isSelect, boolean isAdd) {
		this.deviceVer = deviceVer;
		this.runTimes = runTimes;
		this.deviceID = deviceID;
		this.registeredTime = registeredTime;
		this.lastRunTime = lastRunTime;
		this.id = id;
		this.isSelect = isSelect;
		this.isAdd = isAdd;
	}

	/**
	 * The argument order is deviceID, isAdd, runTimes, which differs from the field order. Fields
	 * not assigned here keep their initial values: for example, new EnterRegisterDevice("D1",
	 * true, "3") leaves deviceVer, registeredTime and lastRunTime as "", id null and isSelect
	 * false.
	 */
	public EnterRegisterDevice(String deviceID, boolean isAdd, String runTimes) {
		this.deviceID = deviceID;
		this.isAdd = isAdd;
		this.runTimes = runTimes;
	}

	public boolean isAdd() {
		return isAdd;
	}

	public void setAdd(boolean add) {
		isAdd = add;
	}

	public String getDeviceVer() {
		return deviceVer;
	}

	public void setDeviceVer(String deviceVer) {
		this.deviceVer = deviceVer;
	}

	public String getRunTimes() {
		return runTimes;
	}

	public void setRunTimes(String runTimes) {
		this.runTimes = runTimes;
	}

	public String getDeviceID() {
		return deviceID;
	}

	public void setDeviceID(String deviceID) {
		this.deviceID = deviceID;
	}

	public String getRegisteredTime() {
		return registeredTime;
	}

	public void setRegisteredTime(String registeredTime) {
		this.registeredTime = registeredTime;
	}

	public String getLastRunTime() {
		return lastRunTime;
	}

	public void setLastRunTime(String lastRunTime) {
		this.lastRunTime = lastRunTime;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public boolean isSelect() {
		return isSelect;
	}

	public void setSelect(boolean select) {
		isSelect = select;
	}
}
