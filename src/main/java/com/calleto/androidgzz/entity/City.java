/*
 * Picker item that wraps a city name; the picker displays that same name.
 */
package com.calleto.androidgzz.entity;

import com.bigkoo.pickerview.model.IPickerViewData;

/**
 * 城市
 */
public class City implements IPickerViewData {

    private String name;

    public City(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    @Override
    public String getPickerViewText() {
        return this.name;
    }
}
