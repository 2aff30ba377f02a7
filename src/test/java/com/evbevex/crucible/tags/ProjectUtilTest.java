/*
 * Checks how ProjectUtil.generateRepositoryConstraint turns a project's default repository name
 * and its content roots into RepositoryConstraints. Each test builds a DetachedProject, may set a
 * default repository and may add ContentRoot entries, then checks which repositories are listed,
 * whether a repository is included whole, and which paths are kept for each repository.
 */
package com.evbevex.crucible.tags;

import com.atlassian.fisheye.activity.RepositoryConstraints;
import com.evbevex.crucible.model.Project;
import com.evbevex.fisheye.Path;
import com.evbevex.fisheye.model.ContentRoot;

import java.util.HashSet;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class ProjectUtilTest {

    @Test
    public void testNoDefaultProjectConstraintsAndNoPaths() {
        Project p = new DetachedProject();
        p.setId(0);
        final RepositoryConstraints rc = ProjectUtil.generateRepositoryConstraint(p);
        // Without a default repository or content roots, no repository is listed and none is
        // included whole.
        assertFalse(rc.isIncludeWholeRepository("repo"));
        assertEquals(0, rc.getReps().size());
    }

    @Test
    public void testDefaultProjectConstraintsAndNoPaths() {
        Project p = new DetachedProject();
        p.setId(0);
        p.setDefaultRepositoryName("repo");

        final RepositoryConstraints rc = ProjectUtil.generateRepositoryConstraint(p);
        // A default repository with no content roots is included whole and is the only listed
        // repository.
        assertTrue(rc.isIncludeWholeRepository("repo"));
        assertEquals(1, rc.getReps().size());
        assertEquals("repo", rc.getReps().iterator().next());
    }

    @Test
    public void testDefaultProjectConstraintsWithPathWithin() {
        Project p = new DetachedProject();
        p.setId(0);
        p.setDefaultRepositoryName("repo");

        ContentRoot c = new ContentRoot(p, "repo", "/apath");
        c.setId(0);

        p.addContentRoot(c);

        final RepositoryConstraints rc = ProjectUtil.generateRepositoryConstraint(p);
        // Once a content root exists for the default repository, that repository is limited to the
        // root's path instead of being included whole.
        assertFalse(rc.isIncludeWholeRepository("repo"));
        assertEquals(1, rc.getReps().size());
        assertEquals("repo", rc.getReps().iterator().next());
        assertEquals(1, rc.getConstraintsForRep("repo").getPaths().size());
        // The stored path drops the leading slash, so the root "/apath" comes back as "apath".
        assertEquals("apath", rc.getConstraintsForRep("repo").getPaths().iterator().next().toString());
    }

    @Test
    public void testNoDefaultProjectConstraintsButWithPaths() {
        Project p = new DetachedProject();
        p.setId(0);

        ContentRoot c = new ContentRoot(p, "repo", "/apath");
        c.setId(0);
        p.addContentRoot(c);

        ContentRoot c2 = new ContentRoot(p, "repo2", "/apath2");
        c2.setId(1);
        p.addContentRoot(c2);

        ContentRoot c3 = new ContentRoot(p, "repo2", "/apath3");
        c3.setId(2);
        p.addContentRoot(c3);

        final RepositoryConstraints rc = ProjectUtil.generateRepositoryConstraint(p);
        assertFalse(rc.isIncludeWholeRepository("repo"));
        assertFalse(rc.isIncludeWholeRepository("repo2"));

        // Roots are grouped by repository name: three roots over two names give two repositories,
        // with one path for repo and two for repo2.
        assertEquals(2, rc.getReps().size());
        assertTrue(rc.getReps().contains("repo"));
        assertTrue(rc.getReps().contains("repo2"));
        assertEquals(1, rc.getConstraintsForRep("repo").getPaths().size());
        assertEquals(2, rc.getConstraintsForRep("repo2").getPaths().size());

        assertEquals("apath", rc.getConstraintsForRep("repo").getPaths().iterator().next().toString());
        assertEquals(
                new HashSet<Path>() {
                    {
                        add(new Path("apath2"));
                        add(new Path("apath3"));
                    }
                },
                rc.getConstraintsForRep("repo2").getPaths()
        );

    }


    /**
     * Always reports the default repository as present, so setting a default repository name is
     * enough for these tests.
     */
    private class DetachedProject extends Project {
        @Override
        protected boolean hasExtantDefaultFisheyeRepo() {
            return true;
        }
    }
}
