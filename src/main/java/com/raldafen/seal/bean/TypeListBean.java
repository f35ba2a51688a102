/*
 * Pairs a title string with a list of Type entries and is Serializable; serializing it also writes
 * each list element, so those elements must be serializable too.
 */
package com.raldafen.seal.bean;

import java.io.Serializable;
import java.util.List;

public class TypeListBean implements Serializable {
    private String titilename;
    private List<Type> typeList;

    /**
     * The only constructor takes both values; the list is kept by reference, not copied.
     */
    public TypeListBean(String titilename, List<Type> typeList) {
        this.titilename = titilename;
        this.typeList = typeList;
    }

    public String getTitilename() {
        return titilename;
    }

    public void setTitilename(String titilename) {
        this.titilename = titilename;
    }

    public List<Type> getTypeList() {
        return typeList;
    }

    public void setTypeList(List<Type> typeList) {
        this.typeList = typeList;
    }
}
