/*
 * One page of unlock records, holding a total count beside the list of LogBean items.
 */
package com.raldafen.seal.bean;

import java.util.List;

/**
 * 开锁记录列表
 */
public class LogList {
    private int total;
    private List<LogBean> list;

    public int getTotal() {
        return total;
    }

    public List<LogBean> getList() {
        return list;
    }
}
