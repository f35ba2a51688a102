/*
 * Selectable list item with string ids that can also carry its storage id and name; the
 * two-argument constructor leaves those two null. pos is the only field with a setter and starts
 * at 0 until set.
 */
package com.raldafen.seal.bean;

import java.io.Serializable;

/**
 * 选择列表中的一项
 */
public class Type implements Serializable {
    private String id;
    private String name;
    private String storageId;
    private String storageName;
    private int pos;

    public Type(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public Type(String id, String name, String storageId, String storageName) {
        this.id = id;
        this.name = name;
        this.storageId = storageId;
        this.storageName = storageName;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getStorageId() {
        return storageId;
    }

    public String getStorageName() {
        return storageName;
    }

    public int getPos() {
        return pos;
    }

    /**
     * Only mutable field; callers record the item's position after construction.
     */
    public void setPos(int pos) {
        this.pos = pos;
    }
}
