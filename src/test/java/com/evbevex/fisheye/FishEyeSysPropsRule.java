package com.evbevex.fisheye;

import org.junit.contrib.java.lang.system.RestoreSystemProperties;

/**
 * A JUnit rule that save system properties before the test method and restores them after the test method.
 * A system property may be set for the duration of the test method using {@link #setFishEyeSysProp(String, String)}.
 * All known FishEyeSysProps values will be reloaded after the test.
 */
public class FishEyeSysPropsRule extends RestoreSystemProperties{

    /**
     * Restores the saved properties first, then reloads FishEyeSysProps so its cached values match
     * the restored properties again.
     */
    @Override
    protected void after() {
        super.after();
        FishEyeSysProps.reloadProperties();
    }

    /**
     * Reloads immediately, because FishEyeSysProps caches values and would not otherwise see the
     * new property.
     */
    public void setFishEyeSysProp(String prop, String value){
        System.setProperty(prop, value);
        FishEyeSysProps.reloadProperties();
    }
}
