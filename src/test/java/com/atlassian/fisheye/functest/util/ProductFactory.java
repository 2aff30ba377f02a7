/*
 * Builds Crucible and FishEye products from the cru.dir and fe.dir system properties. A missing
 * property gives a null install dir, so the product reports itself as not standalone.
 */
package com.atlassian.fisheye.functest.util;

import java.io.File;

public class ProductFactory
{
    public static Product newCrucibleProduct()
    {
        String cruDir = getInstallDir("cru.dir");
        // For example, -Dcru.dir=/opt/cru gives a standalone product rooted at /opt/cru, and no
        // property gives installDir null.
        return new CrucibleProduct(cruDir == null ? null : new File(cruDir));
    }

    public static Product newFishEyeProduct()
    {
        String feDir = getInstallDir("fe.dir");
        return new FishEyeProduct(feDir == null ? null : new File(feDir));
    }

    private static String getInstallDir(String systemProp)
    {
        return System.getProperty(systemProp);
    }
}
