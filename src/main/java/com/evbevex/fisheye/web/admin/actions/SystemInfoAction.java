/*
 * Provides system, memory, JVM and installation details as read-only getters for an admin page.
 * Memory values are read from Runtime on each call, and percentages go through a shared format
 * guarded by a lock. execute loads the configuration for getCfg, and forceGC asks the JVM to
 * collect garbage.
 */
package com.evbevex.fisheye.web.admin.actions;

import com.evbevex.fisheye.AppConfig;
import com.evbevex.fisheye.config1.ConfigDocument;
import com.evbevex.fisheye.license.LicenseInfo;
import com.evbevex.fisheye.util.LargeNumberFormatter;
import com.opensymphony.xwork.ActionSupport;

import java.text.DecimalFormat;

/**
 * Shows system, memory and JVM information.
 *
 */
public class SystemInfoAction extends ActionSupport {

    private ConfigDocument.Config cfg;
    /**
     * DecimalFormat instances are not thread-safe, so each use below is synchronized on the
     * instance.
     */
    private final DecimalFormat df = new DecimalFormat("###");
    /**
     * The percent pattern multiplies by 100 and shows a whole number.
     */
    private final DecimalFormat pcf = new DecimalFormat("###%");


    private String getFormattedNum(long num) {
        synchronized (df) {
            return LargeNumberFormatter.formatValue(df, num);
        }
    }

    public String getTotalMemory() {
        return getFormattedNum(Runtime.getRuntime().totalMemory());        
    }

    public String getFreeMemory() {
        return getFormattedNum(Runtime.getRuntime().freeMemory());
    }

    public String getUsedMemoryPcStr() {
        // Used share is (total - free) / total. With 200 MB total and 50 MB free that is 150 / 200
        // = 0.75, shown as "75%". The zero check avoids dividing by zero.
        long total = Runtime.getRuntime().totalMemory();
        long free = Runtime.getRuntime().freeMemory();
        if (total==0) {
           return "100%";
        } else {
            synchronized (pcf) {
                return pcf.format(((float) (total - free) / total));
            }
        }
    }

    /**
     * Free share is free / total. The two percentages add up to 100% apart from rounding and
     * memory changing between the separate calls.
     */
    public String getFreeMemoryPcStr() {
        long total = Runtime.getRuntime().totalMemory();
        long free = Runtime.getRuntime().freeMemory();
        if (total==0) {
           return "0%";
        } else {
            synchronized (pcf) {
                return pcf.format(((float) free / total));
            }
        }
    }



    /**
     * Null until execute has run.
     */
    public ConfigDocument.Config getCfg() {
        return cfg;
    }

    public LicenseInfo getLicense() {
        return AppConfig.getsConfig().getLicense();
    }

    public String getFisheyeHome() {
        return AppConfig.getAppHome().getAbsolutePath();
    }

    public String getFisheyeInst() {
        return AppConfig.getInstanceDir().getAbsolutePath();
    }

    public String getJavaVersion() {
        // Each property getter returns null if the JVM does not define that property.
        return System.getProperty("java.version");
    }

    public String getJavaVendor() {
        return System.getProperty("java.vendor");
    }

    public String getJVMVersion() {
        return System.getProperty("java.vm.specification.version");
    }

    public String getJVMVendor() {
        return System.getProperty("java.vm.specification.vendor");
    }

    public String getJVMImplementationVersion() {
        return System.getProperty("java.vm.version");
    }


    public String getJavaRuntimeName() {
        return System.getProperty("java.runtime.name");
    }

    public String getJavaVMName() {
        return System.getProperty("java.vm.name");
    }


    public String getOSInfo() {
        return System.getProperty("os.name") + " " + System.getProperty("os.version");
    }

    public String getOSArch() {
        return System.getProperty("os.arch");
    }


    public String execute() throws Exception {
        cfg = AppConfig.getsConfig().getConfig();
        return SUCCESS;
    }

    // bit of a hack really
    public String forceGC() throws Exception {
        // System.gc only requests a collection; the JVM may ignore it.
        System.gc();
        return SUCCESS;
    }

}
