/*
 * Checks that GenerateHiddenClassAttribute.hiddenClasses turns the three hide flags of a
 * DirTreeData into space-separated class names placed after a given base string. A stub
 * DirTreeData supplies the flags, and every other accessor returns a fixed null, false or zero.
 */
package com.evbevex.fisheye.web.dirtree;

import com.atlassian.fisheye.scm.DirNodeData;
import com.atlassian.fisheye.scm.DirTreeData;
import com.evbevex.fisheye.Path;

import java.util.List;

import junit.framework.TestCase;

public class GenerateHiddenClassAttributeTest extends TestCase {

    /**
     * Stub whose constructor fixes the hide-hidden, hide-empty and hide-deleted flags; the
     * remaining DirTreeData methods return constants and exist to satisfy the interface.
     */
    private static class DummyDirTreeData implements DirTreeData {
        private boolean hideHidden;
        private boolean hideEmpty;
        private boolean hideDeleted;

        private DummyDirTreeData(boolean hideHidden, boolean hideEmpty, boolean hideDeleted) {
            this.hideHidden = hideHidden;
            this.hideEmpty = hideEmpty;
            this.hideDeleted = hideDeleted;
        }

        public String getRepositoryName() {
            return null;
        }

        public boolean isHideHiddenDirs() {
            return hideHidden;
        }

        public boolean isHideEmptyDirs() {
            return hideEmpty;
        }

        public boolean isHideDeletedFiles() {
            return hideDeleted;
        }

        public boolean isContainsEmptyDirs() {
            return false;
        }

        public List<DirNodeData> getNodes() {
            return null;
        }

        public List<DirNodeData> getParentNode() {
            return null;
        }

        public boolean isAborted() {
            return false;
        }

        public Path getRootPath() {
            return null;
        }

        public Path getSelectedPath() {
            return null;
        }

        public long getActualTreeBuildTime() {
            return 0;
        }

        public boolean isRepoMayHide() {
            return false;
        }

        public int getNumberOfNodes() {
            return 0;
        }
    }

    /**
     * Each single-flag case maps one flag to its own name, and all flags false with an empty base
     * gives an empty string.
     */
    public void testHiddenClasses() {
        assertEquals("", GenerateHiddenClassAttribute.hiddenClasses(new DummyDirTreeData(false, false, false), ""));
        assertEquals("hidden-hide", GenerateHiddenClassAttribute.hiddenClasses(new DummyDirTreeData(true, false, false), ""));
        assertEquals("empty-hide", GenerateHiddenClassAttribute.hiddenClasses(new DummyDirTreeData(false, true, false), ""));
        assertEquals("deleted-hide", GenerateHiddenClassAttribute.hiddenClasses(new DummyDirTreeData(false, false, true), ""));

        // With all three flags set, the expected order is deleted, empty, hidden, which is the
        // reverse of the constructor's argument order, so this assertion fixes the order in which
        // names are appended.
        assertEquals("deleted-hide empty-hide hidden-hide", GenerateHiddenClassAttribute.hiddenClasses(new DummyDirTreeData(true, true, true), ""));

        // A non-empty base stays first and added names follow after one space, as "foo" with
        // hide-empty gives "foo empty-hide", while an empty base gives no leading space.
        assertEquals("foo", GenerateHiddenClassAttribute.hiddenClasses(new DummyDirTreeData(false, false, false), "foo"));
        assertEquals("foo empty-hide", GenerateHiddenClassAttribute.hiddenClasses(new DummyDirTreeData(false, true, false), "foo"));
    }

}
