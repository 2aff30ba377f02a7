/*
 * Handles a product's config.xml in its install directory for functional tests. It backs the file
 * up once to config-orig.xml, copies that backup back on restore, and loads config.xml into the
 * global AppConfig. The license checks reload the license before each AppConfig query. Only backup
 * checks isStandalone. With a null install dir, new File(null, name) resolves the name against the
 * working directory.
 */
package com.atlassian.fisheye.functest.util;

import com.evbevex.fisheye.AppConfig;
import com.evbevex.fisheye.config.ConfigException;
import com.evbevex.fisheye.io.IOHelper;

import java.io.File;
import java.io.IOException;

public class ConfigHelper
{
    public void backupConfigIfNeeded(Product product) throws IOException
    {
        if (!product.isStandalone())
            System.out.println("Not restoring product, as it is not standalone. Specify the install dir (fe.dir, cru.dir) System Property for restore to work correctly: " + product.getName());
        else
        {
            // The backup is written only when absent, so repeated calls keep the first config seen
            // rather than a later modified one.
            File buLocation = new File(product.getInstallDir(), "config-orig.xml");

            if (!buLocation.exists())
                IOHelper.copy(new File(product.getInstallDir(), "config.xml"), buLocation);
        }
    }

    public File restoreProductConfig(Product product) throws IOException
    {
        // Restore copies from config-orig.xml, which exists only if backupConfigIfNeeded ran for a
        // standalone product.
        File configFile = new File(product.getInstallDir(), "config-orig.xml");
        File dest = new File(product.getInstallDir(), "config.xml");

        IOHelper.copy(configFile, dest);

        return dest;
    }

    public File getProductConfig(Product product)
    {
        return new File(product.getInstallDir(), "config.xml");
    }

    public void loadAppConfig(Product product) throws IOException, ConfigException
    {
        // Loads into the shared AppConfig instance, so later AppConfig reads in the same JVM see
        // this product's config.
        AppConfig.getsConfig().load(getProductConfig(product));
    }

    public boolean isCrucible()
    {
        // The license is reloaded on every call, so the answer reflects the license currently on
        // disk.
        AppConfig.getsConfig().loadLicense();
        return AppConfig.isCrucible();
    }

    public boolean isFishEye()
    {
        AppConfig.getsConfig().loadLicense();
        return AppConfig.isFishEye();
    }

    public boolean isCrucibleOnly()
    {
        AppConfig.getsConfig().loadLicense();
        return AppConfig.isCrucibleOnly();
    }

    public boolean isFishEyeOnly()
    {
        AppConfig.getsConfig().loadLicense();
        return AppConfig.isFishEyeOnly();
    }

    public boolean isAdminPasswordSet()
    {
        // This reads whatever config was last loaded into AppConfig, without reloading the
        // license.
        return AppConfig.getsConfig().getAdminConfig().haveDoneInitialSetup();
    }
}
