/*
 * Holds a path and branch and answers depth questions used when walking Dir nodes. Depth d refers
 * to path component d: getPosition says whether a depth is before, at or past the last component,
 * and loadSubdir asks the Dir for component d+1. The string constants are reserved names that mark
 * missing values, aggregates across authors and extensions, and the combined trunk-like branch in
 * stored keys.
 */
package com.evbevex.fisheye.bucket;

import com.evbevex.fisheye.Path;
import com.evbevex.fisheye.rep.DbException;

public class ParameterSet {

    final protected Path path;
    final public String branch;


    public static final String NO_EXTENSION = "__NO_EXTENSION__";
    public static final String NO_AUTHOR = "__NO_AUTHOR__";
    public static final String ALL_AUTHORS = "__ALL_AUTHORS__";
    public static final String ALL_EXTENSIONS = "__ALL_EXTENSIONS__";
    public static final String TRUNKLIKE = "__TRUNKLIKE__";

    public ParameterSet(Path path) {
        this.path = path;
        this.branch = null;
    }

    public Dir loadSubdir(Dir dir, int depth) throws DbException {
        return dir.loadSubdir(getPath(depth+1));
    }

    public boolean isTrunkLike() {
        return branch.equals(TRUNKLIKE);
    }

    protected enum Position {BeforeLast, AtLast, AfterLast}

    /**
     * For a 3-component path, depths 0 and 1 are BeforeLast, 2 is AtLast, and 3 or more is
     * AfterLast.
     */
    protected Position getPosition(int depth) {
        if (depth < path.numComponents() - 1) {
            return Position.BeforeLast;
        } else if (depth == path.numComponents() - 1) {
            return Position.AtLast;
        } else {
            return Position.AfterLast;
        }
    }

    private String replaceIfNull(String newValue, String defaultValue) {
        if (newValue == null) {
            return defaultValue;
        } else {
            return newValue;
        }
    }

    public ParameterSet(Path path, String branch, boolean caseSensitive) {
        // A null path becomes an empty Path and a null branch becomes TRUNKLIKE. Unless the set is
        // case-sensitive, toLowerCase is called on the stored path.
        this.path = path == null ? new Path() : path;
        if (!caseSensitive) {
            this.path.toLowerCase();
        }
        this.branch = replaceIfNull(branch, TRUNKLIKE);
    }

    @Override
    public String toString() {
        return "Parameters: path " + path + ", branch " + branch;
    }

    protected String getPath(int index) {
        return path.getComponent(index);
    }

    /**
     * Joins components 0 through depth, each preceded by a slash. For a path a/b/c, depth 1 gives
     * /a/b.
     */
    public String getPathToDepth(int depth) {
        String result = "";
        for (int i=0;i<=depth;i++){
            result += "/" + getPath(i);
        }
        return result;
    }


}
