/*
 * Serializable pair of user id and display name; the picker library shows userName while userId
 * stays with the chosen entry.
 */
package com.calleto.androidgzz.entity;

import com.bigkoo.pickerview.model.IPickerViewData;

import java.io.Serializable;

/**
 * 用户（项目经理、技术员、当前登录用户）
 */
public class User implements IPickerViewData, Serializable {

    public String userId;
    public String userName;

    public User(String userId, String userName) {
        this.userId = userId;
        this.userName = userName;
    }

    @Override
    public String getPickerViewText() {
        return this.userName;
    }
}
