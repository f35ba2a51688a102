/*
 * Deletes a file, or a directory with everything under it, working depth first so each directory
 * is already empty when its own delete runs.
 */
package com.raldafen.seal.utils;

import java.io.File;

/**
 * 文件工具类
 */
public class FileUtils {
    //删除本地文件或目录
    public static void deleteLocal(File file) {
        if (file == null || !file.exists()) {
            return;
        }
        if (file.isDirectory()) {
            File[] files = file.listFiles();
            // listFiles returns null on an I/O error, and the children are then skipped.
            if (files != null) {
                for (File f : files) {
                    deleteLocal(f);
                }
            }
        }
        file.delete();
    }
}
