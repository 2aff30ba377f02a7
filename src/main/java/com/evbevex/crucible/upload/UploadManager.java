/*
 * Stores uploaded content on disk under the application's var directory and records each upload as
 * an UploadItem through the current Hibernate session. Both create methods save the item first,
 * then set its name and content type, then copy the file or string into a path derived from the
 * item's id. The id spreads items over nested two-digit directories so that no single directory
 * holds every upload.
 */
package com.evbevex.crucible.upload;

import com.evbevex.crucible.hibernate.HibernateUtil;
import com.evbevex.crucible.model.CrucibleUser;
import com.evbevex.fisheye.AppConfig;
import com.evbevex.fisheye.io.IOHelper;
import com.evbevex.fisheye.logging.Logs;
import com.evbevex.fisheye.util.StringUtil;

import java.io.File;
import java.io.IOException;

import org.hibernate.Session;

public class UploadManager {
    private static final String UPLOAD_DIR_NAME = "data/uploads";

    private static File getUploadDir() {
        File dir = new File(AppConfig.getVarDir(), UPLOAD_DIR_NAME);
        if (!dir.exists()) dir.mkdirs();
        // A failure to create the base directory is only logged here; createFileForUploadItem is
        // the step that throws.
        if (!dir.isDirectory()) Logs.APP_LOG.warn("Could not create upload directory: " + dir);
        return dir;
    }

    public static void saveItemFile(UploadItem item, File file) throws IOException {
        File newFile = createFileForUploadItem(item);
        IOHelper.copy(file, newFile);
    }

    public static void saveItemFileFromContent(UploadItem item, String content) throws IOException {
        File newFile = createFileForUploadItem(item);
        IOHelper.copyStringToFile(content, newFile);
    }

    /**
     * Throws IOException if the item's directory cannot be made, so no copy is attempted into a
     * missing directory.
     */
    private static File createFileForUploadItem(UploadItem item) throws IOException {
        File newFile = getItemFile(item);
        File dir = newFile.getParentFile();
        dir.mkdirs();
        if (!dir.isDirectory()) {
            Logs.APP_LOG.error("Could not create upload directory: " + dir);
            throw new IOException("Could not create directory to store upload.");
        }
        return newFile;
    }

    static String storageDirName(int id) {
        StringBuffer b = new StringBuffer();
        StringUtil.pad(b, id, 6);
        // Makes the length even so the digits split cleanly into pairs.
        if (b.length() % 2 != 0) b.insert(0, '0');

        // Remove the last two digits.
        b.delete(b.length() - 2, b.length());

        // Inserts from the right so earlier positions stay valid, and stops at 2 so no slash leads
        // the path; for example a buffer of 001234 becomes 0012 after the delete, then 00/12.
        for (int pos = b.length() - 2; pos >= 2; pos -= 2) {
            b.insert(pos, '/');
        }

        return b.toString();
    }

    public static File getItemFile(UploadItem ui) {
        int id = ui.getId();
        File dir = new File(getUploadDir(), storageDirName(id));
        return new File(dir, id + ".dat");
    }

    private static Session session() {
        return HibernateUtil.currentSession();
    }

    public static UploadItem createUploadItem(CrucibleUser user, File file, String filename, String contentType, String description) throws IOException {
        UploadItem ui = new UploadItem(user, description);
        // Saved before the file is written because getItemFile builds the path from the id that
        // the save assigns.
        session().save(ui);
        // Falls back to the source file's own name when no filename is given.
        ui.setOriginalName((filename != null) ? filename : file.getName());
        ui.setOriginalContentType(contentType);
        saveItemFile(ui, file);
        return ui;
    }

    public static UploadItem createUploadItemFromContent(CrucibleUser user, String filename, String content, String contentType, String description) throws IOException {
        UploadItem ui = new UploadItem(user, description);
        session().save(ui);
        ui.setOriginalName(filename);
        ui.setOriginalContentType(contentType);
        saveItemFileFromContent(ui, content);
        return ui;
    }

    public static UploadItem getItemById(Integer id) {
        return (UploadItem) session().get(UploadItem.class, id);
    }
}
