package com.evbevex.fisheye.io;

import com.evbevex.fisheye.logging.Logs;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;
import java.nio.charset.Charset;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Common IO utils
 */
public class IOHelper {

    /**
     * Null is ignored and IOException is swallowed, so these can sit in finally blocks without
     * hiding the original exception.
     */
    public static void close(InputStream aIn) {
        if (aIn != null) {
            try {
                aIn.close();
            } catch (IOException e) {
                // ignored
            }
        }
    }


    public static void close(OutputStream aOut) {
        if (aOut != null) {
            try {
                aOut.close();
            } catch (IOException e) {
                // ignored
            }
        }
    }


    public static void close(Writer aOut) {
        if (aOut != null) {
            try {
                aOut.close();
            } catch (IOException e) {
                // ignored
            }
        }
    }

    public static void close(Reader aIn) {
        if (aIn != null) {
            try {
                aIn.close();
            } catch (IOException e) {
                // ignored
            }
        }
    }


    /**
     * Copy the contents of directory fromDir to directory toDir,
     * overwriting existing files as necessary
     *
     * @param fromDir the source directory.
     * @param toDir   the destination directory.
     */
    public static void copyDir(File fromDir, File toDir) throws IOException {
        // FileOutputStream truncates its target, so copying a path onto itself would empty the
        // source. Equal canonical paths therefore return early.
        if (fromDir.getCanonicalPath().equals(toDir.getCanonicalPath())) {
            return;
        }

        toDir.mkdirs();

        //  iterate over the fromDir
        File[] entries = fromDir.listFiles();
        for (int i = 0; i < entries.length; i++) {
            File entry = entries[i];
            File dest = new File(toDir, entry.getName());
            if (entry.isDirectory()) {
                copyDir(entry, dest);
            }
            else {
                copy(entry, dest);
            }
        }
    }

    /**
     * copies the src data to the <code>dest</code>
     *
     * @param src The source file.
     * @param dest If a directory is passed, the source filename is concatenated
     * to form a new file.
     *
     * @throws java.io.IOException if a problem occurs
     */
    public static void copy(File src, File dest) throws IOException {
        if (src.getCanonicalPath().equals(dest.getCanonicalPath())) {
            return;
        }
        // If dest is an existing directory, the copy goes to a file of the same name inside it.
        if (dest.exists() && dest.isDirectory()) {
            dest = new File(dest, src.getName());
            if (src.getCanonicalPath().equals(dest.getCanonicalPath())) {
                return;
            }
        }

        FileOutputStream out = new FileOutputStream(dest);
        try {
            copyStream(src, out);
        }
        finally {
            close(out);
        }
    }

    /**
     * Unlike the stream-to-stream overload, this closes is as well as the file stream.
     */
    public static void copyStream(InputStream is, File dest) throws IOException {
        FileOutputStream fos = new FileOutputStream(dest);
        try {
            copyStream(is, fos);
        } finally {
            close(is);
            close(fos);
        }
    }

    /**
     * Read the given file and write to the given stream
     *
     * @param srcFile
     * @param dest
     * @throws IOException
     */
    public static void copyStream(File srcFile, OutputStream dest) throws IOException {
        FileInputStream in = new FileInputStream(srcFile);
        try {
            copyStream(in, dest);
        } finally {
            close(in);
        }
    }

    /**
     * Does not close the streams
     * @param src
     * @param dest
     * @throws IOException
     */
    public static void copyStream(InputStream src, OutputStream dest) throws IOException {
        byte[] buffer = new byte[8*1024];
        int count = 0;
        // The first pass writes zero bytes. Each chunk is written on the following pass, and the
        // loop stops when read returns -1. A read of 0 writes nothing and loops again.
        do {
            dest.write(buffer, 0, count);
            count = src.read(buffer, 0, buffer.length);
        } while (count != -1);
    }

    /**
     * Does not close the streams
     * @param src
     * @param dest
     * @throws IOException
     */
    public static void copyReader(Reader src, Writer dest) throws IOException {
        char[] buffer = new char[8*1024];
        int count = 0;
        do {
            dest.write(buffer, 0, count);
            count = src.read(buffer, 0, buffer.length);
        } while (count != -1);
    }

    /**
     * Reads everything from src into a String. Does not close the reader.
     *
     * @param src
     * @return
     * @throws IOException
     */
    public static String copyReaderToString(Reader src) throws IOException {
        StringWriter dest = new StringWriter();
        copyReader(src, dest);
        return dest.toString();
    }

    public static void copyStringToWriter(String src, Writer dest) throws IOException {
        Reader reader = new StringReader(src);
        copyReader(reader, dest);
    }
    public static void copyCharSequenceToWriter(CharSequence src, Writer dest) throws IOException {
        Reader reader = new CharSequenceReader(src);
        copyReader(reader, dest);
    }

    /**
     * FileReader decodes with the platform default charset. FileWriter below encodes with it too.
     */
    public static String copyFileToString(File file) throws IOException {
        FileReader reader = new FileReader(file);
        try {
            return copyReaderToString(reader);
        } finally {
            close(reader);
        }
    }
    public static String copyFileToString(Charset charset, File file) throws IOException {
        Reader reader = new InputStreamReader(new FileInputStream(file), charset);
        try {
            return copyReaderToString(reader);
        } finally {
            close(reader);
        }
    }
    public static void copyStringToFile(String src, File file) throws IOException {
        FileWriter writer = new FileWriter(file);
        try {
            copyStringToWriter(src,writer);
        } finally {
            writer.close();
        }
    }

    public static void copyCharSequenceToFile(CharSequence src, File file) throws IOException {
        FileWriter writer = new FileWriter(file);
        try {
            copyCharSequenceToWriter(src,writer);
        } finally {
            writer.close();
        }
    }

    /**
     * Delete all files and directories found under dir, upto maxRecurse depth.
     * dir itself is only deleted if deleteThisDir is true.
     * Assumes that you're passing a non-null dir.
     *
     * @param dir
     * @param maxRecurse
     */
    public static void recursiveDelete(File dir, int maxRecurse, boolean deleteThisDir) {
        recursiveDeleteImpl(dir, 0, maxRecurse, deleteThisDir);
    }

    /**
     * Delete dir and all files and directories found under it, upto maxRecurse depth.
     * Assumes that you're passing a non-null dir.
     *
     * @param dir
     * @param maxRecurse
     */
    public static void recursiveDelete(File dir, int maxRecurse) {
        recursiveDeleteImpl(dir, 0, maxRecurse, true);
    }

    /**
     * dir itself is depth 0 and each subdirectory is one deeper. Beyond maxRecurse nothing is
     * deleted. With maxRecurse 0, subdirectories are left intact, so deleting dir then fails and
     * only logs a warning.
     */
    private static void recursiveDeleteImpl(File dir, int currentRecurse, int maxRecurse, boolean deleteThisDir) {
        if (currentRecurse > maxRecurse) {
            return;
        }
        final File[] files = dir.listFiles();
        // listFiles returns null when dir is not a directory or cannot be read. In that case
        // nothing is deleted, including dir.
        if (files == null) return;
        for (int i = 0; i < files.length; i++) {
            File file = files[i];
            if (file.isFile()) {
                Logs.APP_LOG.debug("deleting file " + file);
                if (!file.delete()) {
                    Logs.APP_LOG.warn("problem deleting " + file);
                }
            }
            else if (file.isDirectory()) {
                recursiveDeleteImpl(file, currentRecurse + 1, maxRecurse, true);
            }
        }
        Logs.APP_LOG.debug("deleting dir " + dir);
        if (deleteThisDir && !dir.delete()) {
            Logs.APP_LOG.warn("problem deleting directory " + dir);
        }
    }

    /**
     * Reads from in, writes to out, until in.read() returns -1.
     *
     * @param in  where to get data read, must be non-null.
     * @param out where to write data read, must be non-null.
     * @throws java.io.IOException if an error occurrs.
     */
    public static void copyStream(Reader in, Writer out) throws IOException {
        // Copies one char per call. translateEncodings wraps both ends in buffers so this stays
        // cheap.
        int c;
        while (-1 != (c = in.read())) {
            out.write(c);
        }
    }

    /**
     * Convert file encodings -- horrible unfortunately
     *
     * @param srcFile
     * @param srcEnc
     * @param destFile
     * @param destEnc
     * @throws java.io.IOException
     */
    public static void translateEncodings(File srcFile,
                                          Charset srcEnc,
                                          File destFile,
                                          Charset destEnc) throws IOException {
        Reader reader = null;
        Writer out = null;
        try {
            reader = new BufferedReader(new InputStreamReader(new FileInputStream(srcFile), srcEnc));
            out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(destFile), destEnc));
            copyStream(reader, out);
        }
        finally {
            close(reader);
            close(out);
        }
    }

    /**
     * A null dir is a no-op. The result of mkdirs is not relied on: an existing directory passes,
     * and a plain file at that path fails.
     */
    public static void mkdirs(File dir) throws IOException {
        if (dir == null) {
            return;
        }
        dir.mkdirs();
        if (!dir.exists() || !dir.isDirectory()) {
            throw new IOException("Could not create directory: " + dir);
        }
    }


    /**
     * Rethrows with the absolute path appended to the message. The original exception is not
     * attached as a cause.
     */
    public static void createNewFile(File file) throws IOException {
        try {
            file.createNewFile();
        } catch (IOException e) {
            throw new IOException(e.getMessage() + " - " + file.getAbsolutePath());
        }
    }

    public static void close(LineReader reader) {
        if (reader != null) {
            try {
                reader.close();
            } catch (java.io.IOException iox) {
            }
        }
    }

    public static void deleteFile(File file) {
        if (file != null && !file.delete()) {
            Logs.APP_LOG.warn("Unable to delete file: " + file);
        }
    }

    /**
     * Unzip the zipfile to the directory <code>dir</code>
     *
     * @param zipFile The zip file.
     * @param dir The dir to unzip to.
     * @throws java.io.IOException If an error occurs.
     */
    public static void unzip(File zipFile, File dir) throws IOException {
        ZipFile zf = new ZipFile(zipFile);
        try {
            // The trailing separator stops a sibling such as "out2" from passing a startsWith
            // check against "out". Canonical paths resolve ".." in entry names.
            String dirPath = dir.getCanonicalPath() + File.separator;
            Enumeration e = zf.entries();
            while (e.hasMoreElements()) {
                ZipEntry entry = (ZipEntry) e.nextElement();
                String name = entry.getName();
                // Directory entries are skipped. Parent directories are created for each file as
                // needed.
                if (!entry.isDirectory()) {
                    File entryFile = new File(dir, name);
                    // refuse entries that would be written outside dir
                    if (!entryFile.getCanonicalPath().startsWith(dirPath)) {
                        throw new IOException("Zip entry outside target directory: " + name);
                    }
                    entryFile.getParentFile().mkdirs();
                    InputStream stream = zf.getInputStream(entry);
                    copyStream(stream, entryFile);
                }
            }
        } finally {
            zf.close();
        }

    }
}
