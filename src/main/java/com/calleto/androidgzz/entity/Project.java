/*
 * Serializable project record with public fields, passed between screens as intent extras such as
 * "selectList". The chart screens turn its string counts into numbers with Utils.StringToInt.
 */
package com.calleto.androidgzz.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 工程项目；status "0" 施工，"1" 暂停，"2" 完工。数量均为字符串
 */
public class Project implements Serializable {

    public String id;
    public String name;
    public String provinceName;
    public String cityName;
    public String address;
    public String companyId;
    public String companyName;
    public String managerId;
    public String technicistIds;
    public String pileTotalNum;
    /**
     * MultiBarChartActivity and PieChartActivity read checkFinishNum, otherFinishNum and
     * noFinishNum as numbers through Utils.StringToInt.
     */
    public String checkFinishNum;
    public String otherFinishNum;
    public String curFinishNum;
    public String noFinishNum;
    public String status;
    public String lastCalTime;
    public String deviceId;
    public String lastCalValue;
    public User manageData;
    /**
     * Starts as an empty list rather than null.
     */
    public List<User> technicistData = new ArrayList<>();
    public DeviceStatus deviceStatus;
    public boolean isSelect;
    public boolean isOpen;

    public String getId() {
        return id;
    }

    public User getManageData() {
        return manageData;
    }

    public List<User> getTechnicistData() {
        return technicistData;
    }

    public boolean isSelect() {
        return isSelect;
    }
}
