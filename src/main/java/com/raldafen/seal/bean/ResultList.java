/*
 * A page of Device items with a total; MineFragment shows the list only when that total is
 * positive.
 */
package com.raldafen.seal.bean;

import java.util.List;

/**
 * 设备用户列表
 */
public class ResultList {
    private int total;
    private List<Device> list;

    public int getTotal() {
        return total;
    }

    public List<Device> getList() {
        return list;
    }
}
