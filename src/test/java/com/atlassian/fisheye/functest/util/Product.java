/*
 * One product under test: its name, counterpart, install directory, and whether that directory is
 * known.
 */
package com.atlassian.fisheye.functest.util;

import java.io.File;

public interface Product
{
    String getName();

    Product getOtherProduct();

    File getInstallDir();

    boolean isStandalone();
}
