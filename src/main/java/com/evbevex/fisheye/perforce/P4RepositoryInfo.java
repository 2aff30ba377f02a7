/*
 * Holds the connection details for one Perforce repository and converts between depot paths and
 * repository-relative paths using the configured base path.
 */
package com.evbevex.fisheye.perforce;

import com.evbevex.fisheye.Path;
import com.evbevex.fisheye.rep.RepositoryInfo;

public class P4RepositoryInfo extends RepositoryInfo {
    private String server;
    private int port;
    private String basePathSpec;
    private Path basePath;
    private String username;
    private String password;
    private boolean unicode;
    private boolean caseSensitive;
    private int maxFilelogs = -1;

    public void setServer(String server) {
        this.server = server;
    }

    public void setPort(int port) {
        this.port = port;
    }

    /**
     * Trims the depot spec and strips a trailing ... and then a trailing slash, so
     * //depot/proj/... becomes //depot/proj. The Path is then built from /depot/proj once the
     * first character is dropped. A null or blank spec clears basePath but leaves any earlier
     * basePathSpec in place.
     */
    public void setBasePath(String p4PathSpec) {
        if ((p4PathSpec == null) || (p4PathSpec.trim().length() == 0)) {
            basePath = null;
        } else {
            basePathSpec = p4PathSpec.trim();
            if (basePathSpec.endsWith("..."))
                basePathSpec = basePathSpec.substring(0, basePathSpec.length() - "...".length());
            if (basePathSpec.endsWith("/"))
                basePathSpec = basePathSpec.substring(0, basePathSpec.length() - 1);
            basePath = new Path(basePathSpec.substring(1));
        }
    }

    public boolean isCaseSensitive() {
        return caseSensitive;
    }

    public void setCaseSensitive(boolean caseSensitive) {
        this.caseSensitive = caseSensitive;
    }

    public int getMaxFilelogs() {
        return maxFilelogs;
    }

    public void setMaxFilelogs(int maxFilelogs) {
        this.maxFilelogs = maxFilelogs;
    }

    public String getServer() {
        return server;
    }

    public int getPort() {
        return port;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }

    /**
     * @return The base path for this repository, (as a perforce path spec) or null if there isn't one.
     */
    public String getBasePath() {
        return basePathSpec;
    }

    public boolean isUnicode() {
        return unicode;
    }

    public void setUnicode(boolean unicode) {
        this.unicode = unicode;
    }

    public Path getLocalPath(String p4Path, long rev) {
        // Drops the first character of the depot path and makes the result relative to the base
        // path, honoring the case-sensitivity flag; rev is not used.
        Path path = new Path(p4Path.substring(1));     //strip the leading / from p4PathSpec
        return path.getRelativePath(basePath, isCaseSensitive());

    }

    public String getRepositoryDescriptor() {
        // Joins server, port and base spec with no separator before the spec, giving for example
        // host:1666//depot/proj.
        return getServer() + ":" + getPort() + getBasePath();
    }

    public String getServerPath(Path localPath, long rev) {
        String path;
        // The root maps to the base spec itself, and any other path is appended after a slash, so
        // a/b.c under //depot/proj gives //depot/proj/a/b.c; rev is not used.
        if (localPath.isRoot())
            path = basePathSpec;
        else
            path = basePathSpec + "/" + localPath.getPath();
        return path;
    }
}
