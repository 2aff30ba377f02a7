package com.evbevex.fisheye.web.jetty;

import java.io.File;
import java.io.IOException;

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
    }

    public void setCustomContentDir(File dir) throws IOException {
        mCustomContentDir = dir;
        MultiPathResource base = new MultiPathResource(Resource.newResource(new File(mWebApp).getCanonicalFile().toURI().toURL()));
        base.addOther(Resource.newResource(dir.toURI().toURL()));
        setBaseResource(base);
    }

    public File getCustomContentDir() {
        return mCustomContentDir;
    }
}
