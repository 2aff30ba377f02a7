/*
 * Crucible under test. The install dir comes from the caller, and a null dir marks it not
 * standalone; its counterpart is a FishEye product built from fe.dir.
 */
package com.atlassian.fisheye.functest.util;

import java.io.File;

public class CrucibleProduct implements Product
{
    private final File installDir;

    public CrucibleProduct(File installDir)
    {
        this.installDir = installDir;
    }

    public String getName()
    {
        return "Crucible";
    }

    public Product getOtherProduct()
    {
        // A new instance is built on each call from the current system property.
        return ProductFactory.newFishEyeProduct();
    }

    public boolean isStandalone()
    {
        return installDir != null;
    }

    public File getInstallDir()
    {
        return installDir;
    }
}
