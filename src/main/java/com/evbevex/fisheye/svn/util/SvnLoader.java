/*
 * Prepares and checks the Subversion JavaHL binding. setup chooses where JavaHL classes come from:
 * a configured jar, the class path, or the jars under lib/svn in the application home; it can also
 * record a native library path. checkLoaded then runs onLoaded, which routes SVNKit logging into
 * the app logs, resolves SVNClient and logs its version and location. The static loaded flag is
 * the only shared state, and it is set only after onLoaded returns, so a failed load is retried on
 * the next call.
 */
package com.evbevex.fisheye.svn.util;

import com.evbevex.fisheye.AppConfig;
import com.evbevex.fisheye.FishEyeClassLoader;
import com.evbevex.fisheye.FishEyeCtl;
import com.evbevex.fisheye.config.ConfigException;
import com.evbevex.fisheye.config1.SvnConfigType;
import com.evbevex.fisheye.logging.Log4jHandler;
import com.evbevex.fisheye.logging.Logs;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.logging.Logger;

import org.tigris.subversion.javahl.SVNClient;

public class SvnLoader {
    private static boolean loaded = false;

    public static void checkLoaded() throws ConfigException {
        if (loaded) return;
        onLoaded();
        // Reached only when onLoaded did not throw, so a ConfigException leaves the flag false.
        loaded = true;
    }


    private static void onLoaded() throws ConfigException {
        try {
            // Both the javasvn and svnkit logger names get a handler forwarding to SVNKIT_LOG, so
            // output under either name reaches the same log.
            Logger svnkitLogger = Logger.getLogger("javasvn");
            svnkitLogger.addHandler(new Log4jHandler(Logs.SVNKIT_LOG));
            svnkitLogger = Logger.getLogger("svnkit");
            svnkitLogger.addHandler(new Log4jHandler(Logs.SVNKIT_LOG));

            //Make sure we don't load weird symlinks from previous reps
            System.setProperty("svnkit.symlinks", "false");
            //make sure we are using the correct charset encoding
            System.setProperty("file.encoding", "UTF-8");
            // Calling version() forces SVNClient to resolve, so a missing class or library
            // surfaces here as a Throwable. The catch below turns it into a ConfigException
            // carrying the cause and its class name.
            final String version = SVNClient.version();

            Logs.APP_LOG.info("Loaded svn-javahl, version: " + version);
            Logs.APP_LOG.info("javaHL loaded from " + getResourceSource(SVNClient.class));
            dumpSvnLoader();
        } catch (Throwable e) {
            Logs.CONSOLE.warn("Could not load svn-javahl", e);
            throw new ConfigException("Could not load svn-javahl: " + e.getClass().getName() + "-" + e.getMessage(), e);
        }
    }

    /**
     * For a URLClassLoader, each URL is logged followed by ':', so two jars give
     * file:/a.jar:file:/b.jar:. Any other loader is logged by class name only.
     */
    private static void dumpSvnLoader() {
        ClassLoader loader = SVNClient.class.getClassLoader();
        if (loader instanceof URLClassLoader) {
            URLClassLoader urlLoader = (URLClassLoader) loader;
            URL[] urls = urlLoader.getURLs();
            StringBuilder loaderPath = new StringBuilder();
            for (URL url : urls) {
                loaderPath.append(url.toString()).append(':');
            }
            Logs.APP_LOG.info("SVN Loader Path is " + loaderPath.toString());
        } else {
            Logs.APP_LOG.info("SVN Loader is not a URLClassLoader, it is a " + loader.getClass().getName());
        }
    }

    /**
     * Turns the class name into a resource path, so SVNClient becomes
     * org/tigris/subversion/javahl/SVNClient.class, and looks it up in that class's own loader.
     */
    private static String getResourceSource(Class c) {
        String resource = c.getName().replace('.', '/') + ".class";
        return getResourceSource(c.getClassLoader(), resource);
    }

    /**
     * Returns the jar or directory holding the resource, or null when it is not found or its URL
     * is neither jar:file: nor file:. A null loader falls back to ClassLoader.getSystemResource.
     */
    private static String getResourceSource(ClassLoader loader, String resource) {
        URL url;

        if (loader == null) {
            url = ClassLoader.getSystemResource(resource);
        } else {
            url = loader.getResource(resource);
        }

        if (url != null) {
            String u = url.toString();
            // For jar:file:/opt/x/svnkit.jar!/org/..., the text between the jar: prefix and '!' is
            // kept, giving file:/opt/x/svnkit.jar.
            if (u.startsWith("jar:file:")) {
                int pling = u.indexOf("!");
                return u.substring("jar:".length(), pling);

            } else if (u.startsWith("file:")) {
                int tail = u.indexOf(resource);
                return u.substring(0, tail);
            }
        }

        return null;
    }

    private static void testSvnLibrary() {
        String specifiedLibraryName = System.getProperty("subversion.native.library");
        if (specifiedLibraryName != null) {
            try {
                System.load(specifiedLibraryName);
                Logs.APP_LOG.debug("SVN Library loaded successfully from " + specifiedLibraryName);
                return;
            } catch (UnsatisfiedLinkError ex) {
                Logs.APP_LOG.debug("Unable to load specified library: " + specifiedLibraryName, ex);
            }
        }

        try {
            System.loadLibrary("svnjavahl-1");
            Logs.APP_LOG.debug("SVN Library loaded successfully from svnjavahl-1");
        } catch (UnsatisfiedLinkError ex) {
            Logs.APP_LOG.debug("Unable to load library as svnjavahl-1", ex);
            try {
                System.loadLibrary("libsvnjavahl-1");
                Logs.APP_LOG.debug("SVN Library loaded successfully from libsvnjavahl-1");
            } catch (UnsatisfiedLinkError e) {
                Logs.APP_LOG.debug("Unable to load library as libsvnjavahl-1", e);
                System.loadLibrary("svnjavahl");
                Logs.APP_LOG.debug("SVN Library loaded successfully from svnjavahl");
            }
        }
    }

    private static final String JAVAHL_INTERFACE = "org/tigris/subversion/javahl/SVNClientInterface.class";

    //load application specific SVN jars, if necesary
    public static void setup(SvnConfigType cfg) {
        boolean useInbuiltJar = true;
        // Checked through this class's loader before any jars are added, to tell whether JavaHL is
        // already on the class path.
        boolean javaHLAvailable = getResourceSource(SvnLoader.class.getClassLoader(), JAVAHL_INTERFACE) != null;

        if (cfg != null) {
            // A configured jar is added only when JavaHL is not already on the class path. Either
            // way it counts as an explicit choice and disables the lib/svn fallback.
            if (cfg.isSetJar()) {
                if (javaHLAvailable) {
                    Logs.APP_LOG.info("Ignoring svn configuration for JavaHL jar location as JavaHL found in classpath");
                } else {
                    setupJar(cfg.getJar());
                }
                useInbuiltJar = false;
            }

            if (cfg.isSetJnilib()) {
                useInbuiltJar = false;
                Logs.APP_LOG.debug("Setting Subversion library location to " + cfg.getJnilib());
                // Only the system property is set here; this method loads no native library.
                System.setProperty("subversion.native.library", cfg.getJnilib());
            }
        }

        if (useInbuiltJar) {
            // With neither a jar nor a native library configured, lib/svn jars are added only if
            // JavaHL is absent from the class path.
            if (javaHLAvailable) {
                Logs.APP_LOG.info("JavaHL found in classpath");
            } else {
                Logs.APP_LOG.info("Loading included SvnKit from lib/svn");
                setupJarsFromDir(new File(AppConfig.getAppHome(), "lib/svn"));
            }
        }
    }

    /**
     * Adds the jars in dir through the shared application class loader. A missing directory or a
     * null loader is logged as an error and nothing is added, and a MalformedURLException is
     * logged rather than thrown.
     */
    private static void setupJarsFromDir(File dir) {
        if (!dir.isDirectory()) {
            Logs.APP_LOG.error("could not find SVN lib directory " + dir);
            return;
        }

        FishEyeClassLoader fcl = FishEyeCtl.CLASSLOADER;

        if (fcl == null) {
            Logs.APP_LOG.error("Internal FishEye problem: could not load svn jar because we couldn't find our classloader.");
            return;
        }

        try {
            fcl.addJarsFromDir(dir);
            Logs.APP_LOG.info("Loaded svn jar from directory " + dir);
        } catch (MalformedURLException e) {
            Logs.APP_LOG.error("problem loading jar", e);
        }
    }

    /**
     * Performs the same checks as setupJarsFromDir for a single jar, which must be an existing
     * regular file. Failures are logged, not thrown, so setup always returns normally.
     */
    private static void setupJar(String jar) {
        File jarfile = new File(jar);

        if (!jarfile.isFile()) {
            Logs.APP_LOG.error("SVN jar does not exist: " + jarfile);
            return;
        }

        FishEyeClassLoader fcl = FishEyeCtl.CLASSLOADER;

        if (fcl == null) {
            Logs.APP_LOG.error("Internal FishEye problem: could not load svn jar because we couldn't find our classloader.");
            return;
        }

        try {
            fcl.addJar(jarfile);
            Logs.APP_LOG.info("Loaded svn jar from " + jarfile);
        } catch (MalformedURLException e) {
            Logs.APP_LOG.error("problem loading jar", e);
        }
    }
}
