/*
 * Serializable user record read through getters; role holds the user's roles.
 */
package com.calleto.androidgzz.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 用户管理列表中的用户；state "0" 启用，"1" 禁用
 */
public class Admin implements Serializable {

    private String id;
    private String userName;
    private String mobileNo;
    private String state;
    /**
     * AdminListAdapter checks this list for null before joining the role names.
     */
    private List<Role> role;

    public String getId() {
        return id;
    }

    public String getUserName() {
        return userName;
    }

    public String getMobileNo() {
        return mobileNo;
    }

    public String getState() {
        return state;
    }

    public List<Role> getRole() {
        return role;
    }
}
