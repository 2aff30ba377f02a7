package com.evbevex.fisheye.util;

import com.evbevex.fisheye.logging.Logs;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.StringReader;
import java.util.Properties;

public class PropertiesUtil {

    public static Properties loadFromString(String str) {
        Properties p = new Properties();
        return loadFromString(p, str);
    }

    /**
     * Parse the contents of str into Properties
     *
     * @param p   properties to load (can be empty)
     * @param str string
     * @return the p properties, with additional properties from str
     */
    public static Properties loadFromString(Properties p, String str) {
        try {
            // A parse error is logged, and p is returned with whatever was loaded.
            p.load(new StringReader(str));
        } catch (IOException e) {
            Logs.APP_LOG.warn("Problem parsing Properties from string", e);
        }
        return p;
    }

    public static String saveToString(Properties props) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            // Properties.store writes a date comment line before the entries.
            props.store(out, null);
        } catch (IOException e) {
            Logs.APP_LOG.warn("Problem saving Properties as string", e);
        }
        // Bytes are decoded with the platform default charset.
        return new String(out.toByteArray());
    }
}
