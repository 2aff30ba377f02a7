/*
 * Selects which directories OverrideAppHomeRule swaps for temporary folders.
 */
package com.evbevex.fisheye.config;

public enum OverrideAppHomeType {
    APP_HOME,
    FISHEYE_INST,
    BOTH;
}
