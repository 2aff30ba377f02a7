package com.evbevex.fisheye.util;

import java.io.File;

public class FileUtils {

    /**
     * Deletes a file, or a directory with everything under it. Returns false if something could
     * not be deleted.
     */
    public static boolean deleteTree(File file) {
        boolean ok = true;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                ok &= deleteTree(child);
            }
        }
        return file.delete() && ok;
    }
}
