/*
 * Splits a request path such as "/~cmd/repo/dir/file" into an optional command string, the
 * repository name and the path inside that repository. The repository handle and engine stay null
 * until initEngine is called, so getRepository and getEngine depend on that call.
 */
package com.evbevex.fisheye.web;

import com.evbevex.fisheye.Path;
import com.evbevex.fisheye.RepositoryConfig;
import com.evbevex.fisheye.rep.RepositoryEngine;
import com.evbevex.fisheye.rep.RepositoryHandle;

import java.util.Arrays;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

public class FishEyePathInfo {
    private static final String COMMAND_PREFIX = "~";

    private final String repname;
    private final Path fullpath;
    private final Path localpath;
    private final CommandString commandString;
    private final boolean empty;
    private RepositoryHandle handle;
    private RepositoryEngine engine;

    public FishEyePathInfo(HttpServletRequest req) {
        this(req.getPathInfo());
    }


    public FishEyePathInfo(String pi) {
        // A request with no path info becomes an empty path; other paths are simplified first.
        this(pi == null ? new Path() : new Path(pi).simplify());
    }

    public FishEyePathInfo(Path path) {
        // Only the first component is checked; for "/~cmd/repo/dir/file" the command text is "cmd"
        // and parsing continues with "repo/dir/file".
        if (path.numComponents() > 0 && path.getComponent(0).startsWith(COMMAND_PREFIX)) {
            String cmdStr = path.getComponent(0);
            commandString = new CommandString(cmdStr.substring(COMMAND_PREFIX.length()));
            path = path.trimFirst();
        } else {
            commandString = null;
        }

        List allParts = Arrays.asList(path.getComponents());
        // A path that is only a command, or nothing, leaves repname null and empty true.
        if (allParts.size() == 0) {
            // no path at all
            fullpath = new Path();
            localpath = new Path();
            repname = null;
            empty = true;
        } else {
            repname = path.getComponent(0);
            fullpath = path;
            // fullpath keeps the repository name but not the command; localpath drops both, giving
            // "dir/file" in the example.
            localpath = path.trimFirst();
            empty = false;
        }
    }

    public boolean isEmpty() {
        return empty;
    }

    public CommandString getCommandString() {
        return commandString;
    }

    public String getCommandWord() {
        return commandString == null ? null : commandString.getCommandWord(); 
    }

    public String getCommandParam(String key) {
        return commandString == null ? null : commandString.getCommandParam(key);
    }


    public RepositoryConfig getRepository() {
        // Throws NullPointerException if initEngine has not run.
        return handle.getCfg();
    }

    public RepositoryHandle getHandle() {
        return handle;
    }

    public String getRepname() {
        return repname;
    }

    public void initEngine(RepositoryHandle handle) throws RepositoryHandle.StateException {
        this.handle = handle;
        // The handle is stored before acquireEngine, so if it throws StateException the handle
        // stays set and engine stays null.
        engine = this.handle.acquireEngine();
    }

    public RepositoryEngine getEngine() {
        return engine;
    }

    public Path getFullPath() {
        return fullpath;
    }

    public Path getLocalPath() {
        return localpath;
    }


}
