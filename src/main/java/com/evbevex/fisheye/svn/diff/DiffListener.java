/*
 * Collects per-file diff results into a map of ChangeInfo keyed by path, creating an entry the
 * first time a path is seen. Added and removed lines update that path's counts and also drive a
 * HunkFactory. Hunks it finishes are attached to the path given in the latest section call. reset
 * clears the map between uses.
 */
package com.evbevex.fisheye.svn.diff;

import com.evbevex.fisheye.Path;
import com.evbevex.fisheye.diff.Hunk;
import com.evbevex.fisheye.util.diff.HunkFactory;
import com.evbevex.fisheye.util.diff.SectionSpec;

import java.util.HashMap;
import java.util.Map;

/**
 * Default implementation of the SvnDiffListener interface.
 * <p/>
 * This builds a map of diff changes stored by
 * physical file path.
 */
public class DiffListener extends SvnDiffAdapter {
    private Map<Path, ChangeInfo> changeInfos = new HashMap<Path, ChangeInfo>();
    /**
     * Completed hunks go to currentSectionPath, so section must come before the lines it covers.
     */
    private HunkFactory hunkFactory = new HunkFactory() {
        public void addHunk(Hunk hunk) {
            getPathChangeInfo(currentSectionPath).addHunk(hunk);
        }
    };

    private Path currentSectionPath;

    private ChangeInfo getPathChangeInfo(Path path) {
        if (!changeInfos.containsKey(path)) {
            changeInfos.put(path, new ChangeInfo());
        }
        // Always non-null here, because the entry was created just above if it was missing.
        return getInfo(path);
    }

    public void indexMark(Path path) {
        getPathChangeInfo(path).setFileDiff(true);
    }

    public void addLine(Path path, String line) {
        getPathChangeInfo(path).incAdded(1);
        hunkFactory.addLine();
    }

    public void removeLine(Path path, String line) {
        getPathChangeInfo(path).incRemoved(1);
        hunkFactory.removeLine();
    }

    /**
     * Context lines feed only the hunk builder and leave the added and removed counts unchanged.
     */
    public void contextLine(Path path, String line) {
        hunkFactory.contextLine();
    }

    public void updateProperty(Path path, String name, String value) {
        getPathChangeInfo(path).updateProperty(name, value);
    }

    public void section(Path path, SectionSpec section) {
        currentSectionPath = path;
        hunkFactory.startSection(section);
    }

    /**
     * This overload does nothing; the no-argument endSection is the one that closes the current
     * hunk.
     */
    public void endSection(Path path) {
    }

    public void endSection() {
        hunkFactory.endSection();
    }

    public void removeProperty(Path path, String name, String value) {
        getPathChangeInfo(path).removeProperty(name);
    }

    public ChangeInfo getInfo(Path path) {
        return changeInfos.get(path);
    }

    public void reset() {
        changeInfos.clear();
    }

    public Map<Path, ChangeInfo> getChangeInfos() {
        return changeInfos;
    }
}
