/*
 * Holds one day-progress row as four strings: the finished-check count, job time, row number and
 * project name. Every value stays a string, so counting or sorting by number needs parsing first;
 * for example, Integer.parseInt(checkFinishNum) throws if the value is null or not numeric.
 */
package com.calleto.androidgzz.entity;

import java.io.Serializable;

public class DayProgress implements Serializable {

	public String checkFinishNum;
	public String jobTime;
	public String rownumber;
	public String projectName;

	/**
	 * The parameter order matches the field order above. All four are Strings, so the compiler
	 * cannot catch swapped arguments.
	 */
	public DayProgress(String checkFinishNum, String jobTime, String rownumber,
			String projectName) {
		this.checkFinishNum = checkFinishNum;
		this.jobTime = jobTime;
		this.rownumber = rownumber;
		this.projectName = projectName;
	}

	public String getCheckFinishNum() {
		return checkFinishNum;
	}

	public void setCheckFinishNum(String checkFinishNum) {
		this.checkFinishNum = checkFinishNum;
	}

	public String getJobTime() {
		return jobTime;
	}

	public void setJobTime(String jobTime) {
		this.jobTime = jobTime;
	}

	public String getRownumber() {
		return rownumber;
	}

	public void setRownumber(String rownumber) {
		this.rownumber = rownumber;
	}

	public String getProjectName() {
		return projectName;
	}

	public void setProjectName(String projectName) {
		this.projectName = projectName;
	}
}
