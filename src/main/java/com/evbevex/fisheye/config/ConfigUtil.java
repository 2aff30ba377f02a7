package com.evbevex.fisheye.config;

import com.evbevex.fisheye.AppConfig;

public class ConfigUtil {

    /**
     * The server's time zone ID: the config's timezone when it names a known zone, else the
     * system's.
     */
    public static String getDefaultTimezone() {
        // Read from the current config on each call, so a changed config shows at once.
        return AppConfig.getsConfig().getTimezone().getID();
    }
}
