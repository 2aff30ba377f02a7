package com.evbevex.fisheye.io;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Zip archive helpers.
 */
public class ZipHelper {

    /**
     * Extracts the zip read from in into destDir, creating directories as needed. A file that
     * already exists is left alone unless overwrite is set. The stream is not closed.
     *
     * @return the number of files written
     */
    public static int unzip(InputStream in, File destDir, boolean overwrite) throws IOException {
        // The trailing separator stops the prefix check from accepting a sibling such as "dest2"
        // for "dest".
        String dirPath = destDir.getCanonicalPath() + File.separator;
        ZipInputStream zin = new ZipInputStream(in);
        int count = 0;
        ZipEntry entry;
        while ((entry = zin.getNextEntry()) != null) {
            File entryFile = new File(destDir, entry.getName());
            // refuse entries that would be written outside destDir, as IOHelper.unzip does
            if (!entryFile.getCanonicalPath().startsWith(dirPath)) {
                throw new IOException("Zip entry outside target directory: " + entry.getName());
            }
            if (entry.isDirectory()) {
                mkdirs(entryFile);
                continue;
            }
            // Skipped entries are passed over by the next getNextEntry without being read.
            if (entryFile.exists() && !overwrite) {
                continue;
            }
            // Parents are made here too, since a file entry may come without entries for its
            // directories.
            mkdirs(entryFile.getParentFile());
            OutputStream out = new FileOutputStream(entryFile);
            try {
                byte[] buf = new byte[8192];
                int n;
                // zin.read gives -1 at the end of the current entry, not of the archive.
                while ((n = zin.read(buf)) != -1) {
                    out.write(buf, 0, n);
                }
            } finally {
                out.close();
            }
            // Only files written count; directories and skipped files do not.
            count++;
        }
        return count;
    }

    private static void mkdirs(File dir) throws IOException {
        // An existing directory is accepted as it is.
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("Could not create directory: " + dir);
        }
    }
}
