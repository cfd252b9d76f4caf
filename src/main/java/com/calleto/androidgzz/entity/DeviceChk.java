/*
 * Holds one device self-check record as strings: error code, update time, a performation value,
 * device id and row number. isOpen tracks an expanded state; the constructor never sets it and it
 * has no accessor, so every instance starts collapsed and callers toggle the field directly.
 */
package com.calleto.androidgzz.entity;

import java.io.Serializable;

public class DeviceChk implements Serializable {

	public String errCode;
	public String updateTime;
	public String performation;
	public String deviceID;
	public String rownumber;
	public boolean isOpen = false;

	/**
	 * The five Strings follow the field order, and nothing checks or converts them. A null
	 * errCode, for example, stays null.
	 */
	public DeviceChk(String errCode, String updateTime, String performation, String deviceID, String rownumber) {
		this.errCode = errCode;
		this.updateTime = updateTime;
		this.performation = performation;
		this.deviceID = deviceID;
		this.rownumber = rownumber;
	}

	public String getErrCode() {
		return errCode;
	}

	public void setErrCode(String errCode) {
		this.errCode = errCode;
	}

	public String getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(String updateTime) {
		this.updateTime = updateTime;
	}

	public String getPerformation() {
		return performation;
	}

	public void setPerformation(String performation) {
		this.performation = performation;
	}

	public String getDeviceID() {
		return deviceID;
	}

	public void setDeviceID(String deviceID) {
		this.deviceID = deviceID;
	}

	public String getRownumber() {
		return rownumber;
	}

	public void setRownumber(String rownumber) {
		this.rownumber = rownumber;
	}
}
