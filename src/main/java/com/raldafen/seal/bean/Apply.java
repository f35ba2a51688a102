/*
 * Holds the text fields of one application as strings, each read and written through its own
 * getter and setter pair with no checks or conversion. It implements Serializable, and since every
 * field is a String, Java serialization of an instance needs nothing further. Field declarations
 * sit among the methods, which changes nothing about how the class behaves.
 */
package com.raldafen.seal.bean;

import java.io.Serializable;

public class Apply implements Serializable {
    private String archive;
    /**
     * Spelled as it stands; its accessors getChackType and setChackType match this spelling, and
     * so does any mapper that goes by field names.
     */
    private String chackType;
    private String checkResult;
    private String employBeginTime;
    private String employDesc;
    private String employName;
    /**
     * Held as a String here, while LendOrderInfo keeps its employState as an int.
     */
    private String employState;
    private String employTime;
    private String fileName;
    private String lendEndTime;

    public String getLendOrder() {
        return lendOrder;
    }

    public void setLendOrder(String lendOrder) {
        this.lendOrder = lendOrder;
    }

    /**
     * Declared after its accessors; Java resolves field references regardless of where the
     * declaration sits.
     */
    private String lendOrder;

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getEmployState() {
        return employState;
    }

    public void setEmployState(String employState) {
        this.employState = employState;
    }

    /**
     * Like every other field here, it starts as null until its setter is called.
     */
    private String storageName;

    public String getStorageName() {
        return storageName;
    }

    public void setStorageName(String storageName) {
        this.storageName = storageName;
    }

    public String getEmployTime() {
        return employTime;
    }

    public void setEmployTime(String employTime) {
        this.employTime = employTime;
    }

    public String getCheckResult() {
        return checkResult;
    }

    public void setCheckResult(String checkResult) {
        this.checkResult = checkResult;
    }

    public String getChackType() {
        return chackType;
    }

    public void setChackType(String chackType) {
        this.chackType = chackType;
    }

    public String getEmployName() {
        return employName;
    }

    public void setEmployName(String employName) {
        this.employName = employName;
    }

    public String getEmployDesc() {
        return employDesc;
    }

    public void setEmployDesc(String employDesc) {
        this.employDesc = employDesc;
    }

    public String getArchive() {
        return archive;
    }

    public void setArchive(String archive) {
        this.archive = archive;
    }

    public String getEmployBeginTime() {
        return employBeginTime;
    }

    public void setEmployBeginTime(String employBeginTime) {
        this.employBeginTime = employBeginTime;
    }

    public String getLendEndTime() {
        return lendEndTime;
    }

    public void setLendEndTime(String lendEndTime) {
        this.lendEndTime = lendEndTime;
    }
}
