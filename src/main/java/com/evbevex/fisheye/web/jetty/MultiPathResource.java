/*
 * Presents several Jetty resources as one, looking each path up in all of them and serving it from
 * the first resource where it exists. Every other operation, including equality and hashing,
 * delegates to the chosen primary resource. Resources added later are searched before earlier
 * ones, and the constructor's resource is searched last.
 */
package com.evbevex.fisheye.web.jetty;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.mortbay.resource.Resource;

public class MultiPathResource extends Resource {

    private final Resource primary;
    /**
     * Holds the Resource objects in lookup order, highest priority first.
     */
    private final List others;

    public MultiPathResource(Resource primary) {
        this.primary = primary;
        others = new ArrayList();
        others.add(primary);
    }
    private MultiPathResource(Resource primary, List others) {
        this.primary = primary;
        // The given list is used as is, so a child keeps its parent's lookup order, minus the
        // resources that returned null.
        this.others = others;
    }

    public void addOther(Resource other) {
        // Inserting at the front gives the newest resource priority over all earlier ones.
        others.add(0, other);
    }

    /**
     * With others [overlay, base], addPath("x.css") is backed by overlay's child if that exists,
     * else by base's child, because base is last.
     */
    public Resource addPath(String path) throws IOException, MalformedURLException {
        Resource best = null;
        Resource last = null;
        // The child keeps the same path under every resource, so a further addPath looks below
        // each of them again.
        List children = new ArrayList();
        for (int i = 0; i < others.size(); i++) {
            Resource other = (Resource) others.get(i);
            Resource r = other.addPath(path);
            // last keeps the final resource's result even when it is null, so with no match the
            // final resource's child is chosen, or null is returned.
            last = r;
            if (r != null) {
                children.add(r);
            }
            // Only the first existing child becomes best; later matches just join children.
            if (best == null && r != null && r.exists()) {
                best = r;
            }
        }
        Resource result = best != null ? best : last;
        // normal Jetty Resources return null if nothing matches ...
        return result == null ? null : new MultiPathResource(result, children);
    }

    public String encode(String uri) {
        return primary.encode(uri);
    }

    public URL getAlias() {
        return primary.getAlias();
    }

    public void release() {
        primary.release();
    }

    public boolean exists() {
        return primary.exists();
    }

    public boolean isDirectory() {
        return primary.isDirectory();
    }

    public long lastModified() {
        return primary.lastModified();
    }

    public long length() {
        return primary.length();
    }

    public URL getURL() {
        return primary.getURL();
    }

    public File getFile() throws IOException {
        return primary.getFile();
    }

    public String getName() {
        return primary.getName();
    }

    public InputStream getInputStream() throws IOException {
        return primary.getInputStream();
    }

    public OutputStream getOutputStream() throws IOException, SecurityException {
        return primary.getOutputStream();
    }

    public boolean delete() throws SecurityException {
        return primary.delete();
    }

    public boolean renameTo(Resource dest) throws SecurityException {
        return primary.renameTo(dest);
    }

    public String[] list() {
        return primary.list();
    }

    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        MultiPathResource that = (MultiPathResource) o;

        if (!primary.equals(that.primary)) return false;

        return true;
    }

    public int hashCode() {
        return primary.hashCode();
    }

    /**
     * The chosen resource's own form: Jetty takes a served file's MIME type from its ending.
     */
    public String toString() {
        return primary.toString();
    }
}
