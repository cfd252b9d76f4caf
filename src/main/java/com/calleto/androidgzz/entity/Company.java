/*
 * Serializable picker item for a company. The picker shows companyName, and companyId stays
 * available through its getter.
 */
package com.calleto.androidgzz.entity;

import com.bigkoo.pickerview.model.IPickerViewData;

import java.io.Serializable;

/**
 * 公司
 */
public class Company implements IPickerViewData, Serializable {

    private String companyId;
    private String companyName;

    public String getCompanyId() {
        return companyId;
    }

    public String getCompanyName() {
        return companyName;
    }

    @Override
    public String getPickerViewText() {
        return this.companyName;
    }
}
