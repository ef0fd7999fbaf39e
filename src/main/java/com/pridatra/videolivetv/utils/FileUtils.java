package com.pridatra.videolivetv.utils;

import java.io.File;

/**
 * Deletes a file or a directory tree depth-first, children before parent; the result reports only
 * whether the top entry was deleted, and null gives false.
 */
public class FileUtils {

    /**
     * 删除目录及其内容
     */
    public static boolean deleteDir(File dir) {
        if (dir == null) {
            return false;
        }
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteDir(child);
            }
        }
        return dir.delete();
    }
}
