package com.evbevex.fisheye.config;

import com.evbevex.fisheye.config1.PropertiesType;
import com.evbevex.fisheye.config1.PropertyType;
import com.evbevex.fisheye.logging.Logs;

/**
 * A named &lt;property&gt; looked up in a list of containers: the first container that sets it
 * wins, else the default value is used.
 */
public class ConfigProperty {

    private final PropertiesContainer[] mContainers;
    private final String mName;
    private final String mDefault;

    public ConfigProperty(PropertiesContainer[] containers, String name, String defaultValue) {
        mContainers = containers;
        mName = name;
        mDefault = defaultValue;
    }

    public String getName() {
        return mName;
    }

    public String getValue() {
        // Containers are searched in array order. Null entries and containers without <properties>
        // are skipped.
        for (int i = 0; i < mContainers.length; i++) {
            PropertiesContainer c = mContainers[i];
            if (c != null && c.isSetProperties()) {
                PropertiesType props = c.getProperties();
                for (int j = 0; j < props.sizeOfPropertyArray(); j++) {
                    PropertyType p = props.getPropertyArray(j);
                    // Within a container the first property of that name wins, and later ones are
                    // ignored.
                    if (mName.equals(p.getName())) {
                        // Found values are trimmed, but the default is returned exactly as given.
                        return p.getValue().trim();
                    }
                }
            }
        }
        return mDefault;
    }

    public int getIntValue() {
        try {
            return Integer.parseInt(getValue());
        } catch (NumberFormatException e) {
            Logs.APP_LOG.warn("property " + mName + " is not a number: '" + getValue() + "', using " + mDefault);
            return Integer.parseInt(mDefault);
        }
    }

    public boolean getBooleanValue() {
        // Only "true", in any case, gives true. Anything else, blank included, gives false.
        return Boolean.valueOf(getValue()).booleanValue();
    }

    /**
     * A number with an optional k, m or g suffix (powers of 1024), e.g. "64m".
     */
    public long getComputingUnitValue() {
        try {
            return parseComputingUnits(getValue());
        } catch (NumberFormatException e) {
            Logs.APP_LOG.warn("property " + mName + " is not a size: '" + getValue() + "', using " + mDefault);
            return parseComputingUnits(mDefault);
        }
    }

    /**
     * Suffixes are case-insensitive and may follow a space. Examples: "64m" is 67108864, "2 K" is
     * 2048, "512" is 512.
     */
    private static long parseComputingUnits(String s) {
        s = s.trim().toLowerCase();
        long unit = 1;
        if (s.endsWith("k")) {
            unit = 1024L;
        } else if (s.endsWith("m")) {
            unit = 1024L * 1024L;
        } else if (s.endsWith("g")) {
            unit = 1024L * 1024L * 1024L;
        }
        if (unit != 1) {
            s = s.substring(0, s.length() - 1).trim();
        }
        return Long.parseLong(s) * unit;
    }

    public String toString() {
        return mName;
    }
}
