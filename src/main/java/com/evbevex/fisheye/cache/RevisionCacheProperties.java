package com.evbevex.fisheye.cache;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

/**
 * The cache.properties file of a repository cache: the cache format version it was written with,
 * and a serial number that is new each time the cache is created from scratch.
 */
public class RevisionCacheProperties {
    private static final String VERSION = "version";
    private static final String SERIAL = "serial";

    private final Properties mProps;

    private RevisionCacheProperties(Properties props) {
        mProps = props;
    }

    /**
     * A missing file throws FileNotFoundException, which is an IOException.
     */
    public static RevisionCacheProperties readExisting(File file) throws IOException {
        Properties props = new Properties();
        InputStream in = new FileInputStream(file);
        try {
            props.load(in);
        } finally {
            // Closed even when load fails.
            in.close();
        }
        return new RevisionCacheProperties(props);
    }

    public static RevisionCacheProperties createNew(File file, String version) throws IOException {
        Properties props = new Properties();
        props.setProperty(VERSION, version);
        // The serial is the creation time in milliseconds, so caches created in different
        // milliseconds get different serials.
        props.setProperty(SERIAL, Long.toString(System.currentTimeMillis()));
        // Overwrites any existing file.
        OutputStream out = new FileOutputStream(file);
        try {
            props.store(out, "repository cache");
        } finally {
            out.close();
        }
        return new RevisionCacheProperties(props);
    }

    public String getVersion() {
        return mProps.getProperty(VERSION);
    }

    public long getSerial() {
        // A file without a serial reads as 0.
        return Long.parseLong(mProps.getProperty(SERIAL, "0"));
    }
}
