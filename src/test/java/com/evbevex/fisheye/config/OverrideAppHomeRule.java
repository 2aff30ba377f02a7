package com.evbevex.fisheye.config;

import com.evbevex.fisheye.AppConfig;

import java.io.File;
import java.util.Arrays;
import java.util.EnumSet;

import org.junit.rules.ExternalResource;
import org.junit.rules.TemporaryFolder;

/**
 * A resource to facilitate temporarily overriding the app home and instance directories
 * for the duration of a test.
 * It requires a {@link TemporaryFolder} provider of temp dirs to use as the overriding directories;
 * once the test terminates it will reset the previous directories.
 */
public class OverrideAppHomeRule extends ExternalResource {
    /**
     * Temp dirs come from this folder, so it must already be set up when before runs; order it
     * ahead of this rule.
     */
    private final TemporaryFolder temporaryFolder;
    private final EnumSet<OverrideAppHomeType> overrideAppHomeTypes;
    private File previousAppHome;
    private File previousInstanceDir;

    public OverrideAppHomeRule(TemporaryFolder temporaryFolder) {
        this(temporaryFolder, OverrideAppHomeType.BOTH);
    }

    public OverrideAppHomeRule(TemporaryFolder temporaryFolder, OverrideAppHomeType... overrideAppHomeTypes) {
        // EnumSet.copyOf throws IllegalArgumentException if no types are passed, since an empty
        // collection gives it no element type.
        this(temporaryFolder, EnumSet.copyOf(Arrays.asList(overrideAppHomeTypes)));
    }

    private OverrideAppHomeRule(TemporaryFolder temporaryFolder, EnumSet<OverrideAppHomeType> overrideAppHomeTypes) {
        this.temporaryFolder = temporaryFolder;
        this.overrideAppHomeTypes = overrideAppHomeTypes;
    }

    @Override protected void before() throws Throwable {
        // Saved before any override so after can restore them even if only one of the two is
        // replaced.
        previousAppHome = AppConfig.getAppHome();
        previousInstanceDir = AppConfig.getInstanceDir();

        // BOTH counts as either type, so only the chosen directories are replaced and the other
        // keeps its current value.
        File appHome = overrideAppHomeTypes.contains(OverrideAppHomeType.APP_HOME)
                || overrideAppHomeTypes.contains(OverrideAppHomeType.BOTH)
                ? temporaryFolder.newFolder("dist")
                : AppConfig.getAppHome();

        File instanceDir =  overrideAppHomeTypes.contains(OverrideAppHomeType.FISHEYE_INST)
                || overrideAppHomeTypes.contains(OverrideAppHomeType.BOTH)
                ? temporaryFolder.newFolder("dist_inst")
                : AppConfig.getInstanceDir();

        AppConfig.overrideAppHome(appHome, instanceDir);
    }

    @Override protected void after() {
        // Restores both saved values together, including any that were never overridden.
        AppConfig.overrideAppHome(previousAppHome, previousInstanceDir);
    }
}
