/*
 * Checks that RepositoryConstraintBuilder turns a mixed set of stars into per-repository
 * constraints. The test builds committer, repository, file, directory, user and comment stars and
 * mocks the committer mapping used for user stars. It then feeds the stars to the builder and
 * asserts which repositories, committers and paths end up in the resulting RepositoryConstraints.
 */
package com.atlassian.fisheye.activity;

import com.atlassian.fisheye.stars.model.CommentStar;
import com.atlassian.fisheye.stars.model.CommitterStar;
import com.atlassian.fisheye.stars.model.DirectoryStar;
import com.atlassian.fisheye.stars.model.FileStar;
import com.atlassian.fisheye.stars.model.RepositoryStar;
import com.atlassian.fisheye.stars.model.Star;
import com.atlassian.fisheye.stars.model.StarKey;
import com.atlassian.fisheye.stars.model.UserStar;
import com.evbevex.fisheye.Path;
import com.evbevex.fisheye.config.LegacyRepositoryManagerRootConfig;
import com.evbevex.fisheye.model.manager.CommitterUserMappingManager;
import com.google.common.base.Strings;
import com.google.common.collect.HashMultimap;
import com.google.common.collect.Multimap;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.junit.Assert;
import org.junit.Test;
import org.mockito.Mockito;

public final class RepositoryConstraintBuilderTest
{
    /**
     * Runs once when the class loads, so the legacy repository configuration is reset before any
     * test method.
     */
    static
    {
        LegacyRepositoryManagerRootConfig.resetConfig();
    }

    @Test
    public void testConstraintBuilder() throws Exception
    {
        List<Star> stars = new ArrayList<Star>();
        // Key order differs by kind: committer keys are (repository, committer), while file and
        // directory keys are (path, repository).
        stars.add(new CommitterStar(makeStarKey("cvs", "alice", "atlassian-committer"), null));
        stars.add(new CommitterStar(makeStarKey("cvs", "bob", "atlassian-committer"), null));
        stars.add(new CommitterStar(makeStarKey("cvs2", "alice", "atlassian-committer"), null));
        // makeStarKey leaves a null second key unset. Starring all of cvs2 is expected to absorb
        // cvs2's committer and file stars.
        stars.add(new RepositoryStar(makeStarKey("cvs2", null, "atlassian-repository"), null));
        stars.add(new FileStar(makeStarKey("a.txt", "cvs", "atlassian-file"), null));
        stars.add(new FileStar(makeStarKey("b.txt", "cvs", "atlassian-file"), null));
        stars.add(new FileStar(makeStarKey("blah/a.txt", "cvs", "atlassian-file"), null));
        stars.add(new FileStar(makeStarKey("a.txt", "cvs2", "atlassian-file"), null));
        stars.add(new FileStar(makeStarKey("blah/a.txt", "cvs2", "atlassian-file"), null));
        stars.add(new DirectoryStar(makeStarKey("blah", "cvs", "atlassian-directory"), null));
        stars.add(new DirectoryStar(makeStarKey("blah/blah", "cvs", "atlassian-directory"), null));
        // Repeats the earlier blah directory star, so the builder must not count it twice.
        stars.add(new DirectoryStar(makeStarKey("blah", "cvs", "atlassian-directory"), null));
        CommitterUserMappingManager mappingManager = Mockito.mock(CommitterUserMappingManager.class);
        Multimap<String, String> brendansMappings = HashMultimap.create();
        brendansMappings.put("cvs", "carol");
        brendansMappings.put("cvs2", "carol");
        // anyString() makes every user, including no-one, map to committer carol in both cvs and
        // cvs2.
        Mockito.when(mappingManager.getAllCommittersForUser(Mockito.anyString())).thenReturn(brendansMappings);
        stars.add(new UserStar(makeStarKey("carol", "", "atlassian-user"), null));
        stars.add(new UserStar(makeStarKey("no-one", "", "atlassian-user"), null));
        // A comment star carries only an int key and no repository, and the test expects it to add
        // no repository.
        StarKey blank = new StarKey();
        blank.setItemType("atlassian-comment");
        blank.setIntKey1(1);
        stars.add(new CommentStar(blank, null));

        RepositoryConstraintBuilder list = new RepositoryConstraintBuilder(mappingManager);
        list.addStars(stars);

        RepositoryConstraints params = list.getActivityItemParams();

        final Set<String> reps = params.getReps();
        Assert.assertEquals(2, reps.size());
        Assert.assertTrue(reps.contains("cvs"));
        Assert.assertTrue(reps.contains("cvs2"));

        RepositoryConstraints.RepositoryConstraint cvs = params.getConstraintsForRep("cvs");
        RepositoryConstraints.RepositoryConstraint cvs2 = params.getConstraintsForRep("cvs2");
        // cvs2 is whole-repository, so its committer and path sets stay empty even though alice,
        // carol and two files were starred there.
        Assert.assertTrue(cvs2.isIncludeWholeRepository());
        Assert.assertTrue(cvs2.getCommitters().isEmpty());
        Assert.assertTrue(cvs2.getPaths().isEmpty());
        Assert.assertFalse(cvs.isIncludeWholeRepository());
        Assert.assertFalse(cvs.getCommitters().isEmpty());
        Assert.assertFalse(cvs.getPaths().isEmpty());

        final Set<String> committers = cvs.getCommitters();
        Assert.assertTrue(committers.contains("alice"));
        Assert.assertTrue(committers.contains("carol"));
        Assert.assertTrue(committers.contains("bob"));
        // alice and bob come from committer stars and carol from the user mapping. Carol arrives
        // through two user stars but counts once.
        Assert.assertEquals(3, committers.size());

        final Set<Path> paths = cvs.getPaths();
        assertPath("/a.txt", paths);
        assertPath("/b.txt", paths);
        assertPath("/blah", paths);
        // blah/a.txt and blah/blah fall inside the starred /blah directory and are not listed
        // separately, and the duplicate blah star adds nothing. Stored paths carry a leading
        // slash.
        Assert.assertEquals(3, paths.size());
    }

    private void assertPath(String pathString, Set<Path> paths)
    {
        // Relies on Path equality, so the string must match the form the builder stores.
        Path path = new Path(pathString);
        Assert.assertTrue(paths.contains(path));
    }

    /**
     * Sets key2 only when b is non-empty, so both null and "" leave it as a fresh StarKey has it.
     */
    private StarKey makeStarKey(String a, String b, String type)
    {
        StarKey starKey = new StarKey();
        starKey.setStringKey1(a);
        if (!Strings.isNullOrEmpty(b))
            starKey.setStringKey2(b);
        starKey.setItemType(type);

        return starKey;
    }
}
