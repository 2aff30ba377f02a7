package com.evbevex.fisheye.config;

import com.evbevex.fisheye.AppConfig;
import com.google.common.base.Preconditions;
import com.google.common.io.Resources;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;

import org.junit.rules.TemporaryFolder;
import org.mockito.Mockito;

/**
 * A resource that installs a mock RootConfig and allows tests to load a 'real' config file into a RootConfig instance
 */
public class RootConfigRule extends TemporaryFolder {
    private RootConfig originalConfig;
    private RootConfig rootConfig;
    private File file;

    @Override protected void before() throws Throwable {
        // Saved before the mock is installed so after can put it back.
        originalConfig = AppConfig.getsConfig();
        // Deep stubs let tests chain getters on the mock without null pointer exceptions.
        rootConfig = Mockito.mock(RootConfig.class, Mockito.RETURNS_DEEP_STUBS);
        AppConfig.resetConfig(rootConfig);

        // The temporary folder is created after the mock is installed, so newFile in getFile works
        // only once before has run.
        super.before();
    }

    @Override
    protected void after() {
        // Restores the saved config before the temp folder is deleted.
        AppConfig.resetConfig(originalConfig);
        super.after();
    }

    /**
     * @param path the path of config file on classpath
     * @return a RootConfig instance loaded from the config file at the given path. The returned
     * RootConfig will also have been set via {@link AppConfig#resetConfig(RootConfig)}
     */
    public RootConfig loadRootConfigFile(String path) throws IOException, ConfigException {
        // Remembered so reloadRootConfigFromFile can read the same copy again.
        file = getFile(path);
        return loadRootConfigFile(file);
    }

    /**
     * Reloads the config file already loaded by {@link #loadRootConfigFile(String)}.
     * @return A RootConfig instance - reloaded from the existing file
     * @throws IllegalStateException if no config has yet been loaded
     */
    public RootConfig reloadRootConfigFromFile() throws IOException, ConfigException {
        Preconditions.checkState(file != null, "Cannot reload root config, file not set");
        return loadRootConfigFile(file);
    }

    private RootConfig loadRootConfigFile(File file) throws IOException, ConfigException {
        // A new instance on every load, so a reload never reuses state from the previous
        // RootConfig.
        rootConfig = new RootConfig();
        rootConfig.load(file);
        AppConfig.resetConfig(rootConfig);
        return rootConfig;
    }

    /**
     * @return the root config loaded by a call to {@link #loadRootConfigFile(String)}, or the mock
     * root config if none has been loaded
     */
    public RootConfig getRootConfig() {
        return rootConfig;
    }

    private File getFile(String testConfigFile) throws IOException {
        // Copies the classpath resource into the temp folder so the test reads it as a real file;
        // Resources.getResource throws IllegalArgumentException if the path is not found.
        final File file = newFile();
        URL resource = Resources.getResource(testConfigFile);
        Resources.copy(resource, new FileOutputStream(file));
        return file;
    }
}
