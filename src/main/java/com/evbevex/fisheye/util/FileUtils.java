package com.evbevex.fisheye.util;

import java.io.File;

public class FileUtils {
    /**
     * Deletes a file, or a directory with everything below it. Symbolic links are removed, not
     * followed.
     *
     * @return true if nothing is left at f
     */
    public static boolean deleteTree(File f) {
        File[] children = java.nio.file.Files.isSymbolicLink(f.toPath()) ? null : f.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteTree(child);
            }
        }
        return f.delete() || !f.exists();
    }
}
