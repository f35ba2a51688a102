/*
 * Serializable, so it can travel in intent extras and fragment arguments, as DeviceActivity does.
 * The equipment fields describe a device, while userNewName and mobile describe a bound user.
 * prohibit is the only field with a setter, so it is the only one that callers can change after
 * the object is filled.
 */
package com.raldafen.seal.bean;

import java.io.Serializable;

/**
 * 设备, 或设备下绑定的一个用户
 */
public class Device implements Serializable {
    private int id;
    private int equipmentId;
    private int equipmentIsadmin;
    private String equipmentCode;
    private String equipmentNewName;
    private String createTime;
    //2 禁用
    private int prohibit;
    private String userNewName;
    private String mobile;

    public int getId() {
        return id;
    }

    public int getEquipmentId() {
        return equipmentId;
    }

    public int getEquipmentIsadmin() {
        return equipmentIsadmin;
    }

    public String getEquipmentCode() {
        return equipmentCode;
    }

    public String getEquipmentNewName() {
        return equipmentNewName;
    }

    public String getCreateTime() {
        return createTime;
    }

    public int getProhibit() {
        return prohibit;
    }

    /**
     * Changes only this in-memory object.
     */
    public void setProhibit(int prohibit) {
        this.prohibit = prohibit;
    }

    public String getUserNewName() {
        return userNewName;
    }

    public String getMobile() {
        return mobile;
    }
}
