/*
 * Plain mutable sort option whose public fields callers read and change directly; flag holds the
 * current direction.
 */
package com.calleto.androidgzz.entity;

/**
 * 排序项：flag 0 未排序，1 升序，-1 降序；engName 为请求的 sortField
 */
public class Sort {

    public String name;
    public int flag;
    public String engName;

    public Sort(String name, int flag, String engName) {
        this.name = name;
        this.flag = flag;
        this.engName = engName;
    }
}
