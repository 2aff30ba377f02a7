/*
 * Collects path-to-file pairs, expanding each directory into one pair per contained file, and
 * writes them as zip entries in the order they were added. A LinkedHashMap keeps that order, and a
 * later add with an equal path replaces the earlier file. zip skips null or missing files with a
 * warning instead of failing. The static unzip extracts an archive under a directory.
 */
package com.evbevex.fisheye.util;

import com.evbevex.fisheye.Path;
import com.evbevex.fisheye.io.IOHelper;
import com.evbevex.fisheye.logging.Logs;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.apache.log4j.Logger;

/**
 * Builds zip archives from files and extracts zip archives into a directory.
 */
public class Zipper {
    private Map<Path,File> files = new LinkedHashMap<Path,File>();
    private final Logger statusLogger;

    /**
     * A null logger is replaced here, so the logging calls in zip need no null check.
     */
    public Zipper(Logger logger) {
        statusLogger = logger!=null?logger:Logs.makeAnonymousLogger();
    }

    /**
     * Recurses so that each file in a directory tree becomes its own entry under a child path
     * built from pathInZip and the file's name. An empty directory produces no entry. A null file
     * is stored as it is and skipped later by zip.
     */
    public void add(Path pathInZip, File file) {
        if (file!=null && file.isDirectory()) {
            for (File entry: file.listFiles()) {
                add(new Path(pathInZip, entry.getName()), entry);
            }
        } else {
            files.put(pathInZip, file);
        }
    }


    public void zip(OutputStream destination) throws IOException {
        ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(destination));
        try {
            out.setComment("zip, created by FishEye");
            for (Map.Entry<Path,File> entry : files.entrySet()) {
                Path path = entry.getKey();
                File file = entry.getValue();
                if (file == null) {
                    String msg = "Not adding file for path: " + path + ". File is null.";
                    statusLogger.warn(msg);
                    Logs.APP_LOG.warn(msg);
                    continue;
                }

                if (!file.exists()) {
                    String msg = "File does not exist " + file.getAbsolutePath() + " (as path " + path+ ").";
                    statusLogger.warn(msg);
                    Logs.APP_LOG.info(msg);
                    continue;
                }

                String msg = "adding entry: " + file.getAbsolutePath() + ", as " + path;
                statusLogger.debug(msg);
                Logs.APP_LOG.debug(msg);
                // The entry is named by the path's string form and carries the file's
                // last-modified time.
                ZipEntry zentry = new ZipEntry(path.toString());
                zentry.setTime(file.lastModified());

                out.putNextEntry(zentry);
                IOHelper.copyStream(file, out);
                out.closeEntry();
            }
        } finally {
            // finish and close run even when copying fails. Closing the ZipOutputStream also
            // closes the destination stream passed in.
            out.finish();
            out.close();

        }
    }

    /**
     * Creates dest, including its parents, when it does not exist, and then requires it to be a
     * directory.
     */
    public static void unzip(File source, File dest) throws IOException {
        if (dest == null) {
            throw new NullPointerException("Destination is null");
        } else if (!dest.exists()){
            dest.mkdirs();
        }

        if (!dest.isDirectory()) {
            throw new IOException("Destination must be a directory. (" + dest.getName() + ")");
        }

        // Canonical paths resolve ".." segments and links, so the check below compares real
        // locations. The separator is appended so that a sibling such as /out2 does not pass as
        // being inside /out.
        String destRoot = dest.getCanonicalPath();
        ZipFile zipFile = new ZipFile(source);
        try {
            Enumeration entries = zipFile.entries();
            while (entries.hasMoreElements()) {
                ZipEntry zentry = (ZipEntry) entries.nextElement();
                File f = new File(dest, zentry.getName());
                // refuse entries that would be written outside the destination directory
                String target = f.getCanonicalPath();
                if (!target.equals(destRoot) && !target.startsWith(destRoot + File.separator)) {
                    throw new IOException("Zip entry is outside the destination directory: " + zentry.getName());
                }
                // Parent folders are made for every entry, so files still extract when their
                // directory entries are absent or come later. A directory entry gets only its
                // parent created, not itself.
                f.getParentFile().mkdirs();
                if (!zentry.isDirectory()) {
                    OutputStream out = null;
                    // Only the output is closed here; closing it flushes and releases the file,
                    // and the entry's input stream is closed when zipFile is closed.
                    try {
                        InputStream in = new BufferedInputStream(zipFile.getInputStream(zentry));
                        out = new BufferedOutputStream(new FileOutputStream(f));
                        IOHelper.copyStream(in, out);
                        out.flush();
                    } finally {
                        if (out != null) out.close();
                    }
                }
            }
        } finally {
            zipFile.close();
        }
    }
}
