/*
 * Abstract base for ancestry tests of a revision cache, where each subclass supplies a factory for
 * a disposable cache. setUp installs a minimal Spring context holding a blameScmFallbackCache
 * singleton if none is set up yet. It then creates the static cache once, on the first test, and
 * tearDownClass disposes it after the class. testCase walks the ancestors of a feature branch
 * head, excluding the base branch, and turns each id into its change set. It keeps those that pass
 * getCommentFilter and compares their trimmed comments with an Ancestry expectation, optionally
 * also checking the comment of the topmost branch point.
 */
package com.evbevex.fisheye.rep.impl.ancestry;

import com.evbevex.fisheye.cache.RevisionCache;
import com.evbevex.fisheye.config.BlameScmFallbackCache;
import com.evbevex.fisheye.config.SpringContext;
import com.evbevex.fisheye.rep.Branch;
import com.evbevex.fisheye.rep.ChangeSet;
import com.evbevex.fisheye.util.Disposable;
import com.google.common.base.Function;
import com.google.common.base.Predicate;
import com.google.common.base.Predicates;
import com.google.common.base.Supplier;
import com.google.common.collect.Iterables;

import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicReference;

import javax.annotation.Nullable;

import org.hamcrest.Matchers;
import org.junit.AfterClass;
import org.junit.Assert;
import org.junit.Before;
import org.springframework.context.support.StaticApplicationContext;

public abstract class ChangeSetDAOAncestryTestBase {

    /**
     * Shared across the tests of a class; created lazily and disposed after the class.
     */
    protected static DisposableRevisionCache cache;
    /**
     * Only called while the static cache is null, so only the first test instance of a class
     * actually uses its supplier.
     */
    private final Supplier<DisposableRevisionCache> disposableRevisionCacheSupplier;
    /**
     * Trims surrounding whitespace so expected comments need not match it; a null comment maps to
     * null instead of failing.
     */
    private static final Function<ChangeSet, String> CHANGE_SET_TO_COMMENT = new Function<ChangeSet, String>() {
        public String apply(ChangeSet changeSet) {
            String comment = changeSet.getComment();
            // Null stays null, so a change set with no comment appears as a null element among the
            // compared comments.
            return comment != null ? comment.trim() : null;
        }
    };

    /**
     * An instance field because it goes through getCache(), so a subclass override of getCache()
     * also decides where ids are resolved.
     */
    private final Function<String, ChangeSet> CSID_TO_CHANGE_SET = new Function<String, ChangeSet>() {
        public ChangeSet apply(String csId) {
            return getCache().getChangeSet(csId);
        }
    };

    protected ChangeSetDAOAncestryTestBase(Supplier<DisposableRevisionCache> disposableRevisionCacheSupplier) {
        this.disposableRevisionCacheSupplier = disposableRevisionCacheSupplier;
    }

    @Before
    public void setUp() throws Exception {
        // An existing context is left untouched; a new one is installed only when nothing has been
        // set up.
        if (!SpringContext.isSetup()) {
            StaticApplicationContext context = new StaticApplicationContext();
            SpringContext.setApplicationContext(context);
            context.registerSingleton("blameScmFallbackCache", BlameScmFallbackCache.class);
        }

        // The static field is shared by every subclass, so a cache built here serves all later
        // tests of the class.
        if (cache == null)
            cache = disposableRevisionCacheSupplier.get();
    }

    @AfterClass
    public static void tearDownClass() throws Exception {
        // The finally block clears the field even when dispose throws, so the next test class
        // builds its own cache instead of reusing a disposed one.
        if (cache != null)
            try {
                cache.dispose();
            } finally {
                cache = null;
            }
    }

    protected void testCase(String baseBranchName, String featureBranchName, Ancestry expected) throws Exception {
        // The default walk is capped at 100 ancestors.
        testCase(baseBranchName, featureBranchName, 100, expected);
    }

    protected void testCase(String baseBranchName, String featureBranchName, int limit, Ancestry expected) throws Exception {
        // This local shadows the static field of the same name and holds the inner RevisionCache.
        RevisionCache<? extends ChangeSet> cache = getCache();
        Branch featureBranch = cache.getBranch(featureBranchName);
        String startCsId = featureBranch.getLatestChangeSetId();
        // Filled in by getChangeSetAncestors; read only when a branch point is expected.
        AtomicReference<String> topmostBranchPoint = new AtomicReference<String>();
        Iterable<Branch> excludedBranches = Collections.singleton(getCache().getBranch(baseBranchName));

        Iterable<String> ancestryIds = cache.getChangeSetAncestors(startCsId, limit, excludedBranches, topmostBranchPoint);
        // The transform, filter and transform chain is lazy, so change sets are looked up only
        // when the matcher iterates.
        Iterable<ChangeSet> ancestryChangeSets = Iterables.transform(ancestryIds, CSID_TO_CHANGE_SET);
        Iterable<ChangeSet> filteredChangeSets = Iterables.filter(ancestryChangeSets, getCommentFilter());
        Iterable<String> ancestryComments = Iterables.transform(filteredChangeSets, CHANGE_SET_TO_COMMENT);
        // Order is ignored, but each actual comment must pair with exactly one expected entry, so
        // duplicates and extras both fail.
        Assert.assertThat("ancestry commits", ancestryComments,
                Matchers.containsInAnyOrder(expected.getComments()));

        if (expected.getBranchPointComment() != null) {
            String branchPointComment = CHANGE_SET_TO_COMMENT.apply(CSID_TO_CHANGE_SET.apply(topmostBranchPoint.get()));
            Assert.assertThat("branch point commit", branchPointComment, Matchers.is(expected.getBranchPointComment()));
        }
    }

    protected RevisionCache<? extends ChangeSet> getCache() {
        return cache.getCache();
    }

    /**
     * The default accepts every change set; subclasses override it to drop change sets before
     * their comments are compared.
     */
    public Predicate<ChangeSet> getCommentFilter() {
        return Predicates.alwaysTrue();
    }

    public Ancestry ancestry() {
        return new Ancestry();
    }

    public static class Ancestry {
        private String branchPointComment;
        /**
         * An Ancestry built without commmits() therefore expects the filtered ancestry to be
         * empty.
         */
        private Iterable<String> comments = Collections.emptyList();

        private Ancestry() {
        }

        @Nullable
        public String getBranchPointComment() {
            return branchPointComment;
        }

        public String[] getComments() {
            // Converted to an array to feed the varargs form of containsInAnyOrder.
            return Iterables.toArray(comments, String.class);
        }

        public Ancestry comments(Iterable<String> comments) {
            this.comments = comments;
            return this;
        }

        public Ancestry commmits(String... comments) {
            return comments(Arrays.asList(comments));
        }

        public Ancestry branchPoint(String branchPointComment) {
            this.branchPointComment = branchPointComment;
            return this;
        }
    }

    /**
     * Pairs a revision cache with its own disposal so tearDownClass can release it.
     */
    protected interface DisposableRevisionCache extends Disposable {
        RevisionCache getCache();
    }
}
