/*
 * Writes a zip backup of the server's config file, data directory and any license files. The
 * database is closed and any Crucible bridge is stopped while the zip is built. Both are restarted
 * in a finally block, so they come back even if zipping fails. The work is done under the root
 * config's DB lock. The no-argument backup picks a timestamped file under the instance directory's
 * "backup" folder.
 */
package com.evbevex.fisheye.util;

import com.evbevex.fisheye.AppConfig;
import com.evbevex.fisheye.Path;
import com.evbevex.fisheye.config.ConfigException;
import com.evbevex.fisheye.config.RootConfig;
import com.evbevex.fisheye.io.IOHelper;
import com.evbevex.fisheye.license.EvbevexLicenseWrapper;
import com.evbevex.fisheye.logging.Logs;
import com.evbevex.fisheye.rep.DbException;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.log4j.Logger;

public class FishEyeBackup {

    /**
     * Letter order is year, day, month, then time. Each instance owns its own format, so it is not
     * shared across threads.
     */
    private final DateFormat format = new SimpleDateFormat("yyyyddMMHHmmss");
    private final Logger statusLogger;

    /**
     * A null logger is replaced by an anonymous one, so statusLogger is never null.
     */
    public FishEyeBackup(Logger logger) {
        statusLogger = logger != null ? logger : Logs.makeAnonymousLogger();
    }

    public void backup(File backupFile) throws IOException, DbException, ConfigException {
        IOHelper.mkdirs(backupFile.getParentFile());
        IOHelper.createNewFile(backupFile);

        RootConfig rootConfig = AppConfig.getsConfig();
        // Holding this lock for the whole close, zip and reopen keeps other users of the database
        // lock out while files are copied.
        synchronized (rootConfig.getDB0Lock()) {

            try {
                // Closing first keeps the data directory from changing while it is zipped.
                rootConfig.closeDB();

                if (AppConfig.isCrucible()) {
                    AppConfig.getCrucibleBridge().stop();
                }

                Zipper zipper = new Zipper(statusLogger);

                //store the licenses; an unlicensed server has none
                if (rootConfig.getLicense() != null) {
                    addLicense(zipper, rootConfig.getLicense().getFisheyeLicense());
                    addLicense(zipper, rootConfig.getLicense().getCrucibleLicense());
                }
                zipper.add(new Path("config.xml"), rootConfig.getConfigFile());

                zipper.add(new Path("var/data"), AppConfig.getDataDir());

                OutputStream out = new BufferedOutputStream(new FileOutputStream(backupFile));
                zipper.zip(out);
            } finally {
                rootConfig.openDB();
                if (AppConfig.isCrucible()) {
                    AppConfig.getCrucibleBridge().startup();
                }
            }
        }
        statusLogger.info("Saved backup to: " + backupFile.getAbsolutePath());
    }

    /**
     * A missing license, or one without a backing file, is skipped. The file is stored at the zip
     * root under its own name.
     */
    private void addLicense(Zipper zipper, EvbevexLicenseWrapper license){
        if(license == null) {
            return;
        }
        File file = license.getLicenseFile();
        if(file == null) {
            return;
        }

        zipper.add(new Path(file.getName()), file);

    }




    /**
     * Generate a backup of data dir  (usually in instance dir + "backup").
     *
     * @return the File object representing the backup
     */
    public File backup() throws IOException, DbException, ConfigException {
        AppConfig.getsConfig();
        File backupDir = new File(AppConfig.getInstanceDir(), "backup");
        // Names have second resolution, so two backups in the same second target the same file.
        String filename = "backup_" + format.format(new Date());
        File backupFile = new File(backupDir, filename + ".zip");
        backup(backupFile);
        return backupFile;
    }
}
