/*
 * Holds one page of Apply items, together with the total and pages counts; it has getters only.
 */
package com.raldafen.seal.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 申请单列表的一页
 */
public class ApplyList implements Serializable {
    private int total;
    private int pages;
    private List<Apply> list;

    public int getTotal() {
        return total;
    }

    public int getPages() {
        return pages;
    }

    public List<Apply> getList() {
        return list;
    }
}
