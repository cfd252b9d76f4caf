/*
 * Carries one confirming user's id and display name. It is Serializable so it can be stored or
 * passed as bytes, and it implements the pickerview interface so a list of these can feed a picker
 * directly.
 */
package com.calleto.androidgzz.entity;

import com.bigkoo.pickerview.model.IPickerViewData;

import java.io.Serializable;

/**
 * 并未继承数据库
 */
public class ConfirmUser implements Serializable, IPickerViewData {

    public String confirmUserlinkMan;//确认人名字
    public String confirmUserId; //用户Id

    public String getConfirmUserId() {
        return confirmUserId;
    }

    public void setConfirmUserId(String confirmUserId) {
        this.confirmUserId = confirmUserId;
    }

    public String getConfirmUserlinkMan() {
        return confirmUserlinkMan;
    }

    public void setConfirmUserlinkMan(String confirmUserlinkMan) {
        this.confirmUserlinkMan = confirmUserlinkMan;
    }

    /**
     * The id comes first, which is the reverse of the field order above. Both parameters are
     * Strings, so swapped arguments still compile.
     */
    public ConfirmUser(String confirmUserId, String confirmUserlinkMan) {
        this.confirmUserId = confirmUserId;
        this.confirmUserlinkMan = confirmUserlinkMan;
    }

    @Override
    public String getPickerViewText() {
        // The picker shows only the name, so two users with the same name look identical there.
        // Read confirmUserId from the chosen object to tell them apart.
        return this.confirmUserlinkMan;
    }
}
