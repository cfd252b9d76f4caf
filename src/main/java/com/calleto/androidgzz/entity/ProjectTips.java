/*
 * Holds a project's id, name and three device counts as strings. The counts start at "0", but the
 * only constructor assigns all three, so each instance ends up with whatever the caller passed,
 * including null.
 */
package com.calleto.androidgzz.entity;

import java.io.Serializable;

public class ProjectTips implements Serializable {

	public String projectId;
	public String projectName;
	/**
	 * The "0" defaults are always overwritten by the constructor. Unlike DeviceUseInfo.getIsError,
	 * these getters add no fallback, so a null count stays null when read.
	 */
	public String sensorExpireCount = "0";
	public String sensorNearCount = "0";
	public String sensorStopCount = "0";

	/**
	 * The parameters follow field order: id, name, then the expire, near and stop counts. All five
	 * are Strings, so swapping two counts compiles unnoticed.
	 */
	public ProjectTips(String projectId, String projectName, String sensorExpireCount, String sensorNearCount, String sensorStopCount) {
		this.projectId = projectId;
		this.projectName = projectName;
		this.sensorExpireCount = sensorExpireCount;
		this.sensorNearCount = sensorNearCount;
		this.sensorStopCount = sensorStopCount;
	}

	public String getProjectId() {
		return projectId;
	}

	public void setProjectId(String projectId) {
		this.projectId = projectId;
	}

	public String getProjectName() {
		return projectName;
	}

	public void setProjectName(String projectName) {
		this.projectName = projectName;
	}

	public String getSensorExpireCount() {
		return sensorExpireCount;
	}

	public void setSensorExpireCount(String sensorExpireCount) {
		this.sensorExpireCount = sensorExpireCount;
	}

	public String getSensorNearCount() {
		return sensorNearCount;
	}

	public void setSensorNearCount(String sensorNearCount) {
		this.sensorNearCount = sensorNearCount;
	}

	public String getSensorStopCount() {
		return sensorStopCount;
	}

	public void setSensorStopCount(String sensorStopCount) {
		this.sensorStopCount = sensorStopCount;
	}
}
