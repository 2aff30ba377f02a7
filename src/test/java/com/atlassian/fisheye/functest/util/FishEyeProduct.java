/*
 * FishEye under test. The install dir comes from the caller, and a null dir marks it not
 * standalone; its counterpart is a Crucible product built from cru.dir.
 */
package com.atlassian.fisheye.functest.util;

import java.io.File;

public class FishEyeProduct implements Product
{
    private final File installDir;

    public FishEyeProduct(File installDir)
    {
        this.installDir = installDir;
    }

    public boolean isStandalone()
    {
        return installDir != null;
    }

    public String getName()
    {
        return "Fisheye";
    }

    public Product getOtherProduct()
    {
        // A new instance is built on each call from the current system property.
        return ProductFactory.newCrucibleProduct();
    }

    public File getInstallDir()
    {
        return installDir;
    }
}
