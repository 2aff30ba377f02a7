package com.evbevex.fisheye.web.jetty;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;

import org.mortbay.jetty.HandlerContainer;
import org.mortbay.jetty.webapp.WebAppContext;
import org.mortbay.resource.Resource;

/**
 * The web application in the app home's content/, with an instance's own content directory
 * looked at first where there is one.
 */
public class FishEyeWebApplicationContext extends WebAppContext {
    private final String mWebApp;
    private File mCustomContentDir;

    public FishEyeWebApplicationContext(HandlerContainer parent, String webApp, String contextPath) {
        super(parent, webApp, contextPath);
        mWebApp = webApp;
        // the JSP engine finds the tag libraries of jars (JSTL, webwork) only through a
        // URLClassLoader's jars: the class path's jars are named to it by one that leaves the
        // loading of classes to the program's own loader
        setClassLoader(new URLClassLoader(classPathUrls(), getClass().getClassLoader()));
    }

    private static URL[] classPathUrls() {
        // Each class path entry becomes a file URL, and relative entries such as "lib/a.jar"
        // resolve against the working directory.
        String[] entries = System.getProperty("java.class.path").split(File.pathSeparator);
        URL[] urls = new URL[entries.length];
        for (int i = 0; i < entries.length; i++) {
            try {
                urls[i] = new File(entries[i]).toURI().toURL();
            } catch (MalformedURLException e) {
                // An entry that can't be made a URL stops the context from being built.
                throw new IllegalArgumentException(entries[i], e);
            }
        }
        return urls;
    }

    public void setCustomContentDir(File dir) throws IOException {
        mCustomContentDir = dir;
        // The base is rebuilt from the canonical webapp directory on each call, with dir added as
        // another path, so only the latest dir counts.
        MultiPathResource base = new MultiPathResource(Resource.newResource(new File(mWebApp).getCanonicalFile().toURI().toURL()));
        base.addOther(Resource.newResource(dir.toURI().toURL()));
        setBaseResource(base);
    }

    public File getCustomContentDir() {
        return mCustomContentDir;
    }
}
