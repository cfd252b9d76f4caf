/*
 * Serializable role record read through getters; selected is the only field with a setter and
 * starts as "0" until a caller marks it.
 */
package com.calleto.androidgzz.entity;

import java.io.Serializable;

/**
 * 角色：id 为 p1 的是系统管理员；roleRank 1-4；selected "1" 选中，"0" 未选中
 */
public class Role implements Serializable {

    private String id;
    private String roleName;
    private String roleRank;
    private String selected = "0";

    public String getId() {
        return id;
    }

    public String getRoleName() {
        return roleName;
    }

    public String getRoleRank() {
        return roleRank;
    }

    public String getSelected() {
        return selected;
    }

    public void setSelected(String selected) {
        this.selected = selected;
    }
}
