/*
 * Serializable, read-only item that is either a seal or a file, naming the storage it belongs to
 * by both id and name.
 */
package com.raldafen.seal.bean;

import java.io.Serializable;

/**
 * 印章或文件
 */
public class SealBean implements Serializable {
    private int id;
    private String storageName;
    private String fileName;
    private int storageId;

    public int getId() {
        return id;
    }

    public String getStorageName() {
        return storageName;
    }

    public String getFileName() {
        return fileName;
    }

    public int getStorageId() {
        return storageId;
    }
}
