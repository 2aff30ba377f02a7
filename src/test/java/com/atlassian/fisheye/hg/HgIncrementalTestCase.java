/*
 * Base class for tests that slurp a Mercurial repository in stages and check the cache after each
 * stage. Each stage is a Step naming a repository dump, together with the commits, file revisions,
 * tag actions and extra validators expected once that dump is indexed. incrementalTest slurps the
 * first dump from scratch. For each later Step it merges that Step into a cumulative Step and runs
 * an incremental slurp of the new dump, so each verification compares the cache with everything
 * expected so far. verify checks commits, then file revisions, then per-revision tags rebuilt from
 * a change log, then the Step's own validators.
 */
package com.atlassian.fisheye.hg;

import com.atlassian.fisheye.dvcs.DvcsRepoValidation;
import com.atlassian.fisheye.hg.testutil.HgTestChangeLog;
import com.atlassian.fisheye.hg.testutil.HgTestManifest;
import com.evbevex.fisheye.Path;
import com.evbevex.fisheye.logging.Logs;
import com.evbevex.fisheye.rep.FileRevision;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;
import org.junit.Assert;

public class HgIncrementalTestCase extends HgTestBase {
    protected Logger logger = Logs.APP_LOG;

    /**
     * Step for the dump incremental-initial: one first commit on default, in which file1.txt and
     * sub/file2.txt are both Added.
     */
    protected Step initial = new Step.Builder("incremental-initial").
            commits(DvcsRepoValidation.Commits.first("828762473510069fa17ec7151d1c86205ff9b71d", "hguser", "Incremental test starting point", "default", 1278293268000L, 2).l()).
            revs(DvcsRepoValidation.FileRevs.file("file1.txt").rev("828762473510069fa17ec7151d1c86205ff9b71d", null, null, "hguser", "Incremental test starting point", 1278293268000L, "default", DvcsRepoValidation.RevState.Added, "file1.txt", false, 1, 1, 0)).
            revs(DvcsRepoValidation.FileRevs.file("sub/file2.txt").rev("828762473510069fa17ec7151d1c86205ff9b71d", null, null, "hguser", "Incremental test starting point", 1278293268000L, "default", DvcsRepoValidation.RevState.Added, "sub/file2.txt", false, 1, 1, 0)).build();

    /**
     * Expected state for one stage. The fields are public and mutable, and add() folds a later
     * stage into this one.
     */
    public static class Step implements Cloneable {
        public String target;
        public List<DvcsRepoValidation.Commit> commits = new ArrayList<DvcsRepoValidation.Commit>();
        public Map<String, DvcsRepoValidation.FileRevs> revs = new HashMap<String, DvcsRepoValidation.FileRevs>();
        public List<TagAction> tagActions = new ArrayList<TagAction>();
        public List<Validator> validators = new ArrayList<Validator>();

        /**
         * Fills a single Step in place. build returns that same instance, so builder calls made
         * after build still change it.
         */
        public static class Builder {
            private Step step = new Step();

            public Builder(String target) {
                step.target = target;
            }

            public Builder target(String target) {
                step.target = target;
                return this;
            }

            public Builder commits(List<DvcsRepoValidation.Commit> commits) {
                step.commits.addAll(commits);
                return this;
            }

            /**
             * Entries are keyed by the FileRevs name, so a second FileRevs for the same file
             * replaces the first instead of merging with it.
             */
            public Builder revs(DvcsRepoValidation.FileRevs revs) {
                step.revs.put(revs.name, revs);
                return this;
            }

            /**
             * putAll likewise overwrites any entry whose file name is already present.
             */
            public Builder revs(Map<String, DvcsRepoValidation.FileRevs> revs) {
                step.revs.putAll(revs);
                return this;
            }

            public Builder tag(TagAction action) {
                step.tagActions.add(action);
                return this;
            }

            public Builder validator(Validator validator) {
                step.validators.add(validator);
                return this;
            }

            public Step build() {
                return step;
            }
        }

        @Override
        public Step clone() {
            Step clone = null;
            try {
                clone = (Step) super.clone();
            } catch (CloneNotSupportedException e) {
                //this will not happen
                throw new RuntimeException(e);
            }
            clone.commits = new ArrayList<DvcsRepoValidation.Commit>();
            clone.commits.addAll(commits);
            clone.revs = new HashMap<String, DvcsRepoValidation.FileRevs>();
            clone.revs.putAll(revs);
            return clone;
        }

        /**
         * Merges a later stage into this one. target moves to the later dump, commits and tag
         * actions are appended, and each file's revisions are appended to the existing FileRevs. A
         * file new to this step is stored as a clone. Example: this step has file1.txt with one
         * revision, and the later step has file1.txt and file3.txt with one revision each.
         * Afterwards file1.txt holds two revisions and file3.txt holds one.
         */
        public void add(Step step) {
            target = step.target;
            commits.addAll(step.commits);
            for (Map.Entry<String, DvcsRepoValidation.FileRevs> entry : step.revs.entrySet()) {
                DvcsRepoValidation.FileRevs rev = revs.get(entry.getKey());
                if (rev != null) {
                    rev.revisions.addAll(entry.getValue().revisions);
                } else {
                    revs.put(entry.getKey(), entry.getValue().clone());
                }
            }
            tagActions.addAll(step.tagActions);
            //validators don't carry over, otherwise every validator will run at every step
            validators.clear();
            validators.addAll(step.validators);
        }
    }

    /**
     * Record of a tag added to or removed from one changeset revision. verify passes these to
     * HgTestChangeLog to rebuild the expected tags.
     */
    public static class TagAction {
        public static enum Action {
            ADDED, REMOVED
        }

        private String revision;
        private String tag;
        private Action action;

        public TagAction(String tag, Action action, String revision) {
            this.revision = revision;
            this.action = action;
            this.tag = tag;
        }

        public String getTag() {
            return tag;
        }

        public Action getAction() {
            return action;
        }

        public String getRevision() {
            return revision;
        }
    }

    private Step[] copySteps(Step[] original, int fromIndex, int toIndex) {
        Step[] copy = new Step[toIndex - fromIndex];
        for (int i = fromIndex; i < toIndex; i++) {
            copy[i - fromIndex] = original[i];
        }
        return copy;
    }

    /**
     * Entry point for subclasses. With no steps, nothing is slurped or checked.
     */
    public void incrementalTest(Step... steps) throws Exception {
        internalTestIncremental(steps);
    }

    private void internalTestIncremental(Step... steps) throws Exception {
        if (logger.isDebugEnabled()) {
            StringBuilder scenario = new StringBuilder().append("testing scenario:");
            for (Step step : steps) {
                scenario.append(" ").append(step.target);
            }
            logger.debug(scenario.toString());
        }
        // Example with steps A, B, C: slurp A and verify A, then slurp B incrementally and verify
        // A+B, then slurp C incrementally and verify A+B+C.
        if (steps.length > 0) {
            //the cumulative step accumulates all steps
            Step cumulativeStep = steps[0].clone();
            //slurp the first step from scratch
            initialSlurp(steps[0].target);
            //validate
            verify(cumulativeStep);
            //step through all steps, ie first and incremental slurp and verify that it matched
            for (int i = 1; i < steps.length; i++) {
                //add this step data to the cumulative step
                cumulativeStep.add(steps[i]);
                //slurp the incremental
                incrementalSlurp(cumulativeStep.target);
                //verify that incremental worked :)
                verify(cumulativeStep);
            }
        }
    }

    /**
     * Overridable hooks. The first stage uses a full dump slurp, and later stages pass the
     * target's dump zip to the harness's incremental slurp.
     */
    protected void initialSlurp(String target) throws Exception {
        slurpDump(target);
    }

    protected void incrementalSlurp(String target) throws Exception {
        testHarness.doIncSlurp(getDumpZipFile(target));
    }

    protected void verify(Step step) throws Exception {
        if (logger.isDebugEnabled()) {
            logger.debug("verifying step " + step.target);
        }
        //verify that the change sets match up
        assertCommitData(step.commits);
        //verify that the revisions match up
        for (DvcsRepoValidation.FileRevs revs : step.revs.values()) {
            assertRevisionData(revs);
        }
        //verify the tags by regenerating a change log
        HgTestChangeLog changeLog = new HgTestChangeLog(step.commits, step.revs.values(), step.tagActions);
        // Each manifest revision lists the file revisions expected in it. Revisions not found in
        // the cache are skipped, so this loop checks tags only, not presence.
        for (HgTestManifest mf : changeLog.manifestRevs) {
            for (DvcsRepoValidation.Revision expected : mf.revisions.values()) {
                FileRevision actual = getCache().getFileHistory(new Path(expected.name)).getRevision(expected.rev);
                if (actual != null) {
                    Set<String> expectedTags = changeLog.getTags(expected.name, expected.rev);
                    // The tags are copied into a HashSet so the comparison ignores their order and
                    // any duplicates.
                    Set<String> actualTags = new HashSet<String>();
                    actualTags.addAll(actual.getTags());
                    Assert.assertEquals(step.target + ":(MF " + mf.revision + ", file " + expected + ") tags for " + actual.getPath() + " do not match expected tags", expectedTags, actualTags);
                }
            }
        }
        // Validators run last, with the cumulative step. add() replaced the list with the latest
        // step's validators, so earlier ones do not run again.
        for (Validator validator : step.validators) {
            validator.validate(getCache(), step);
        }
    }

    /**
     * Extra per-step check supplied by a test; throwing an exception fails the verification.
     */
    public static interface Validator {
        public void validate(HgCache cache, Step step) throws Exception;
    }

}
