package com.evbevex.fisheye.config;

import com.evbevex.fisheye.config1.PropertiesType;

/**
 * A config element that may hold a &lt;properties&gt; element.
 */
public interface PropertiesContainer {

    /**
     * Lets ConfigProperty read the <properties> of any config element in the same way.
     */
    boolean isSetProperties();

    PropertiesType getProperties();

    void unsetProperties();

    PropertiesType addNewProperties();
}
