/*
 * Province entry for the picker library: the wheel shows its name, and its city list starts empty
 * for callers to fill through getCitys.
 */
package com.calleto.androidgzz.entity;

import com.bigkoo.pickerview.model.IPickerViewData;

import java.util.ArrayList;

/**
 * 省份及其城市
 */
public class Province implements IPickerViewData {

    private String name;
    private ArrayList<City> citys = new ArrayList<>();

    public Province(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public ArrayList<City> getCitys() {
        return citys;
    }

    @Override
    public String getPickerViewText() {
        return this.name;
    }
}
