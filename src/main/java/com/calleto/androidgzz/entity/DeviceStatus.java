/*
 * Holds a normal and an abnormal count as strings. With no constructor or accessors, callers read
 * and write the fields directly, and both are null until set.
 */
package com.calleto.androidgzz.entity;

import java.io.Serializable;

public class DeviceStatus implements Serializable {

	public String normalCount;
	public String abnormalCount;
}
