/*
 * Holds one device's usage record as strings, with an expanded-state flag. The isError field
 * defaults to "0", but the constructor always overwrites that default with its argument, and the
 * getter restores the fallback only when the value is null.
 */
package com.calleto.androidgzz.entity;

import java.io.Serializable;

public class DeviceUseInfo implements Serializable {

	public String sensoridProduceData;
	public String status;
	public String deviceID;
	public String isElectStatus;
	public String projectId;
	public String ssIDReduceTime;
	public String elcMany;
	public String lastRunTime;
	public String ssIDTotalTimes;
	public String projectName;
	public String ssID;
	public String firstRunTime;
	/**
	 * This "0" never outlives construction, because the single constructor assigns isError.
	 */
	public String isError = "0";

	public boolean isOpen = false;

	/**
	 * The fourteen parameters follow field declaration order, and the first thirteen are all
	 * Strings, so swapped positions still compile. isError and isOpen are taken as given, with no
	 * defaulting here.
	 */
	public DeviceUseInfo(String sensoridProduceData, String status, String deviceID, String isElectStatus, String projectId, String ssIDReduceTime, String elcMany, String lastRunTime, String ssIDTotalTimes, String projectName, String ssID, String firstRunTime, String isError, boolean isOpen) {
		this.sensoridProduceData = sensoridProduceData;
		this.status = status;
		this.deviceID = deviceID;
		this.isElectStatus = isElectStatus;
		this.projectId = projectId;
		this.ssIDReduceTime = ssIDReduceTime;
		this.elcMany = elcMany;
		this.lastRunTime = lastRunTime;
		this.ssIDTotalTimes = ssIDTotalTimes;
		this.projectName = projectName;
		this.ssID = ssID;
		this.firstRunTime = firstRunTime;
		this.isError = isError;
		this.isOpen = isOpen;
	}

	public String getSensoridProduceData() {
		return sensoridProduceData;
	}

	public void setSensoridProduceData(String sensoridProduceData) {
		this.sensoridProduceData = sensoridProduceData;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getDeviceID() {
		return deviceID;
	}

	public void setDeviceID(String deviceID) {
		this.deviceID = deviceID;
	}

	public String getIsElectStatus() {
		return isElectStatus;
	}

	public void setIsElectStatus(String isElectStatus) {
		this.isElectStatus = isElectStatus;
	}

	public String getProjectId() {
		return projectId;
	}

	public void setProjectId(String projectId) {
		this.projectId = projectId;
	}

	public String getSsIDReduceTime() {
		return ssIDReduceTime;
	}

	public void setSsIDReduceTime(String ssIDReduceTime) {
		this.ssIDReduceTime = ssIDReduceTime;
	}

	public String getElcMany() {
		return elcMany;
	}

	public void setElcMany(String elcMany) {
		this.elcMany = elcMany;
	}

	public String getLastRunTime() {
		return lastRunTime;
	}

	public void setLastRunTime(String lastRunTime) {
		this.lastRunTime = lastRunTime;
	}

	public String getSsIDTotalTimes() {
		return ssIDTotalTimes;
	}

	public void setSsIDTotalTimes(String ssIDTotalTimes) {
		this.ssIDTotalTimes = ssIDTotalTimes;
	}

	public String getProjectName() {
		return projectName;
	}

	public void setProjectName(String projectName) {
		this.projectName = projectName;
	}

	public String getSsID() {
		return ssID;
	}

	public void setSsID(String ssID) {
		this.ssID = ssID;
	}

	public String getFirstRunTime() {
		return firstRunTime;
	}

	public void setFirstRunTime(String firstRunTime) {
		this.firstRunTime = firstRunTime;
	}

	public String getIsError() {
		// Reading through the getter turns null into "0", while reading the field does not. For
		// example, after constructing with isError null, getIsError() returns "0" but the isError
		// field is still null.
		return isError == null ? "0" : isError;
	}

	public void setIsError(String isError) {
		this.isError = isError;
	}

	public boolean isOpen() {
		return isOpen;
	}

	public void setOpen(boolean open) {
		isOpen = open;
	}
}
