/*
 * Exposes build and release constants, plus instance getters that read license details from the
 * root config held by AppConfig.
 */
package com.evbevex.fisheye;

import com.evbevex.fisheye.license.LicenseInfo;

/**
 * Version numbers and build times
 */
public class FisheyeVersionInfo {

    /**
     * Evaluates to false; AppConfig reads it to choose the product name and whether to create a
     * Crucible bridge.
     */
    public static final boolean CRUCIBLE_MODE = Boolean.valueOf("false").booleanValue();

    //dynamic
    public String getReleaseNum() { return RELEASE_NUM; }

    public String getBuildDate() { return BUILD_DATE; }

    public String getBuildNumber() { return BUILD_NUMBER; }

    public LicenseInfo getLicense() {
        return AppConfig.getsConfig().getLicense();
    }

    public String getSid() {
        // Reads the license through the nested config, not through the LicenseInfo that getLicense
        // returns.
        return AppConfig.getsConfig().getConfig().getLicense().getSID();
    }

    public String getDocReleaseNum() {
        return DOC_RELEASE_NUM;
    }

    //non - dynamic
    public static final String RELEASE_NUM = "1.5.4";
    public static final String RELEASE_STREAM = "1.x";
    public static final String BUILD_DATE = "2008-07-31";
    public static final String BUILD_NUMBER = "build-307";
    public static final String BUILD_STAMP = "k4ui8v";
    public static final String DOC_RELEASE_NUM = "@DOC_RELEASE_NUM@";
    /**
     * Built once at class load from DOC_RELEASE_NUM.
     */
    public static final String DOC_ROOT = "http://docs.example/fisheye/doc/" + DOC_RELEASE_NUM;

}
