package com.evbevex.fisheye;

import com.evbevex.fisheye.config.ConfigProperty;
import com.evbevex.fisheye.config.PropertiesContainer;
import com.evbevex.fisheye.config1.PropertiesType;
import com.evbevex.fisheye.config1.RepositoryDefaultsType;
import com.evbevex.fisheye.config1.RepositoryType;

/**
 * The &lt;properties&gt; of a repository, falling back to those of &lt;repository-defaults&gt;.
 */
public class RepositoryProperties {

    private final ConfigProperty mShowChangelogCalendar;
    private final ConfigProperty mLineHistoryEnabled;

    /**
     * Each lookup tries the repository's own <properties> first and the defaults' only when the
     * repository does not set the property. Values are read again on every call, so edits to
     * either element show at once.
     */
    public RepositoryProperties(final RepositoryType config, final RepositoryDefaultsType defaults) {
        // The array order is the lookup order: the first container that sets a property wins.
        PropertiesContainer[] p = {
            new PropertiesContainer() {
                public boolean isSetProperties() {
                    return config.isSetProperties();
                }

                public PropertiesType getProperties() {
                    return config.getProperties();
                }

                public void unsetProperties() {
                    config.unsetProperties();
                }

                public PropertiesType addNewProperties() {
                    return config.addNewProperties();
                }
            },
            new PropertiesContainer() {
                public boolean isSetProperties() {
                    return defaults.isSetProperties();
                }

                public PropertiesType getProperties() {
                    return defaults.getProperties();
                }

                public void unsetProperties() {
                    defaults.unsetProperties();
                }

                public PropertiesType addNewProperties() {
                    return defaults.addNewProperties();
                }
            }
        };
        // Both default to true when neither element sets them. Any value other than "true", in any
        // case, reads as false.
        mShowChangelogCalendar = new ConfigProperty(p, "changelog.calendar.show", "true");
        mLineHistoryEnabled = new ConfigProperty(p, "linehistory.enabled", "true");
    }

    public boolean isShowChangelogCalendar() {
        return mShowChangelogCalendar.getBooleanValue();
    }

    public boolean isLineHistoryEnabled() {
        return mLineHistoryEnabled.getBooleanValue();
    }
}
