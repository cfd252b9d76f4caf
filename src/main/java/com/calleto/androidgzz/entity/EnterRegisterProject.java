/*
 * Groups the registrable devices of one project under its name and id. isOpen tracks an expanded
 * state and starts false; the constructor does not set it and there is no accessor for it.
 */
package com.calleto.androidgzz.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class EnterRegisterProject implements Serializable{

	public List<EnterRegisterDevice> deviceData = new ArrayList<>();
	public String projectName = "";
	public String projectId = "";
	public boolean isOpen = false;

	public EnterRegisterProject(List<EnterRegisterDevice> deviceData, String projectName, String projectId) {
		// Keeps the caller's list reference in place of the default empty list, so later changes
		// to that list show up here. A null argument leaves deviceData null, which makes a loop or
		// size() call on it throw.
		this.deviceData = deviceData;
		this.projectName = projectName;
		this.projectId = projectId;
	}

	public List<EnterRegisterDevice> getDeviceData() {
		return deviceData;
	}

	public void setDeviceData(List<EnterRegisterDevice> deviceData) {
		this.deviceData = deviceData;
	}

	public String getProjectName() {
		return projectName;
	}

	public void setProjectName(String projectName) {
		this.projectName = projectName;
	}

	public String getProjectId() {
		return projectId;
	}

	public void setProjectId(String projectId) {
		this.projectId = projectId;
	}
}
