package com.evbevex.fisheye;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;

/**
 * The program's class loader: the class path, plus jars added at run time (the app home's lib/,
 * and the Subversion jars that SvnLoader adds).
 */
public class FishEyeClassLoader extends URLClassLoader {

    public FishEyeClassLoader(ClassLoader parent) {
        // Holds no URLs of its own at first, so until jars are added every class comes from
        // parent.
        super(new URL[0], parent);
    }

    public void addJar(File jar) throws MalformedURLException {
        addURL(jar.getAbsoluteFile().toURI().toURL());
    }

    public void addJarsFromDir(File dir) throws MalformedURLException {
        File[] files = dir.listFiles();
        // listFiles gives null when dir is not a directory or cannot be read; then nothing is
        // added.
        if (files == null) {
            return;
        }
        for (File f : files) {
            // Only plain files ending in ".jar", in that case, are added.
            if (f.isFile() && f.getName().endsWith(".jar")) {
                addJar(f);
            }
        }
    }
}
