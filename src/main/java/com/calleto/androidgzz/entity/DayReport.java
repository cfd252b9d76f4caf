/*
 * Holds one daily report row as received, plus an isSelect flag for selection state. Every count
 * and id is a String, so arithmetic needs parsing; for example, Integer.parseInt(curFinishNum)
 * throws NumberFormatException on null or non-numeric text.
 */
package com.calleto.androidgzz.entity;

import java.io.Serializable;

public class DayReport implements Serializable {

	public String otherFinishTotalNum;
	public String checkFinishNum;
	public String curFinishNum;
	public String pileTotalNum;
	/**
	 * The allowed status values are not defined in this class. Compare them as strings, with the
	 * literal first, to avoid a NullPointerException when status is null.
	 */
	public String status;
	public String description;
	public String dailyId;
	public String confirmUserlinkMan;
	public String jobTime;
	public String projectId;
	public String rownumber;
	public String noFinishNum;
	public String projectName;

	/**
	 * The only non-String field. The constructor sets it, and the JavaBean-style pair
	 * isSelect()/setSelect reads and writes it.
	 */
	public boolean isSelect;

	/**
	 * The fourteen parameters follow the field declaration order exactly. The first thirteen are
	 * all Strings, so passing them in the wrong order compiles without any warning.
	 */
	public DayReport(String otherFinishTotalNum, String checkFinishNum, String curFinishNum, String pileTotalNum, String status, String description, String dailyId, String confirmUserlinkMan, String jobTime, String projectId, String rownumber, String noFinishNum, String projectName, boolean isSelect) {
		this.otherFinishTotalNum = otherFinishTotalNum;
		this.checkFinishNum = checkFinishNum;
		this.curFinishNum = curFinishNum;
		this.pileTotalNum = pileTotalNum;
		this.status = status;
		this.description = description;
		this.dailyId = dailyId;
		this.confirmUserlinkMan = confirmUserlinkMan;
		this.jobTime = jobTime;
		this.projectId = projectId;
		this.rownumber = rownumber;
		this.noFinishNum = noFinishNum;
		this.projectName = projectName;
		this.isSelect = isSelect;
	}

	public String getOtherFinishTotalNum() {
		return otherFinishTotalNum;
	}

	public void setOtherFinishTotalNum(String otherFinishTotalNum) {
		this.otherFinishTotalNum = otherFinishTotalNum;
	}

	public String getCheckFinishNum() {
		return checkFinishNum;
	}

	public void setCheckFinishNum(String checkFinishNum) {
		this.checkFinishNum = checkFinishNum;
	}

	public String getCurFinishNum() {
		return curFinishNum;
	}

	public void setCurFinishNum(String curFinishNum) {
		this.curFinishNum = curFinishNum;
	}

	public String getPileTotalNum() {
		return pileTotalNum;
	}

	public void setPileTotalNum(String pileTotalNum) {
		this.pileTotalNum = pileTotalNum;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getDailyId() {
		return dailyId;
	}

	public void setDailyId(String dailyId) {
		this.dailyId = dailyId;
	}

	public String getConfirmUserlinkMan() {
		return confirmUserlinkMan;
	}

	public void setConfirmUserlinkMan(String confirmUserlinkMan) {
		this.confirmUserlinkMan = confirmUserlinkMan;
	}

	public String getJobTime() {
		return jobTime;
	}

	public void setJobTime(String jobTime) {
		this.jobTime = jobTime;
	}

	public String getProjectId() {
		return projectId;
	}

	public void setProjectId(String projectId) {
		this.projectId = projectId;
	}

	public String getRownumber() {
		return rownumber;
	}

	public void setRownumber(String rownumber) {
		this.rownumber = rownumber;
	}

	public String getNoFinishNum() {
		return noFinishNum;
	}

	public void setNoFinishNum(String noFinishNum) {
		this.noFinishNum = noFinishNum;
	}

	public String getProjectName() {
		return projectName;
	}

	public void setProjectName(String projectName) {
		this.projectName = projectName;
	}

	public boolean isSelect() {
		return isSelect;
	}

	public void setSelect(boolean select) {
		isSelect = select;
	}
}
