/*
 * Groups the DayProgress rows that share one jobTime. isOpen records whether the group is expanded
 * and starts false, and it has no accessor, so callers use the field directly.
 */
package com.calleto.androidgzz.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class DayProgressTotal implements Serializable {

	public String jobTime;
	public List<DayProgress> data = new ArrayList<>();
	public boolean isOpen = false;

	public DayProgressTotal(String jobTime, List<DayProgress> data) {
		this.jobTime = jobTime;
		// Stores the caller's list reference in place of the default empty list. Later changes to
		// that list show up here, and passing null leaves data null.
		this.data = data;
	}

	public String getJobTime() {
		return jobTime;
	}

	public void setJobTime(String jobTime) {
		this.jobTime = jobTime;
	}

	public List<DayProgress> getData() {
		return data;
	}

	public void setData(List<DayProgress> data) {
		this.data = data;
	}
}
