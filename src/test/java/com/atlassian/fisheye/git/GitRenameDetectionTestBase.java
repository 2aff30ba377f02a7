/*
 * Shared expectations for tests that index the "copy-move" repository with rename or copy
 * detection switched on or off. Its history is one branch of six commits: add, two renames, a
 * delete, a copy and a manual rename. Subclasses choose the detection setting and call the
 * matching verify methods, which compare commit-level and per-file revision records through the
 * GitTestBase assertions. Commit expectations are the same in both modes; only the per-file
 * records differ in parent and state.
 */
package com.atlassian.fisheye.git;

import com.atlassian.fisheye.dvcs.DvcsRepoValidation;
import com.evbevex.fisheye.Path;
import com.evbevex.fisheye.rep.RevInfoKey;

public abstract class GitRenameDetectionTestBase extends GitTestBase {
    /**
     * Every commit in the fixture has this one author, so each expected commit and revision reuses
     * it.
     */
    private static final String COMMIT_AUTHOR = "Jane Doe <jdoe@dev.example>";

    public GitRenameDetectionTestBase() {
        super("copy-move");
    }

    /**
     * Commits are chained so each one after the first names the previous hash as its parent,
     * giving a linear history on master.
     */
    protected void verifyCommitsWithRenameDetectionOn() throws Exception {
        assertCommitData(DvcsRepoValidation.Commits
                .first("55a39d1dc95f366f145f186e22600ac7720cd70a", COMMIT_AUTHOR, "initial commit\n", "master", 1290658905000L, 2)
                .next("25ede5bcf8510ab6cb3a6de545c849b32e2850d2", "55a39d1dc95f366f145f186e22600ac7720cd70a", COMMIT_AUTHOR, "renaming file1.txt to fil3.txt\n", "master", 1290658945000L, 2)
                .next("2648955182aebe7a807983c34b5ad0bf319297d7", "25ede5bcf8510ab6cb3a6de545c849b32e2850d2", COMMIT_AUTHOR, "renaming fil3.txt to file3.txt\n", "master", 1290658967000L, 2)
                .next("ac2a6b3c512da488e91ce318a372f76a27929e2a", "2648955182aebe7a807983c34b5ad0bf319297d7", COMMIT_AUTHOR, "removing dir/file2.txt\n", "master", 1290659009000L, 1)
                .next("f8bc1e6992d74910e26f935ca32d08d871cccf68", "ac2a6b3c512da488e91ce318a372f76a27929e2a", COMMIT_AUTHOR, "copy file3.txt to file4.txt\n", "master", 1290660618000L, 1)
                .next("1d428997406515884589ee900fe90561872d657e", "f8bc1e6992d74910e26f935ca32d08d871cccf68", COMMIT_AUTHOR, "manual rename file4.txt to file5.txt\n", "master", 1290664001000L, 2)
                .l()
        );
    }

    /**
     * With detection on, the new path's first revision is Renamed and points back to the old path
     * and parent commit, while the old path ends with a Deleted revision in the same commit.
     */
    protected void verifyMovedFilesWithRenameDetectionOn() throws Exception {
        assertRevisionData(DvcsRepoValidation.FileRevs
                .file("file1.txt")
                .rev("55a39d1dc95f366f145f186e22600ac7720cd70a", null, null, COMMIT_AUTHOR, "initial commit\n", 1290658905000L, "master", DvcsRepoValidation.RevState.Added, "file1.txt", false, 1, 1, 0)
                .rev("25ede5bcf8510ab6cb3a6de545c849b32e2850d2", "55a39d1dc95f366f145f186e22600ac7720cd70a", null, COMMIT_AUTHOR, "renaming file1.txt to fil3.txt\n", 1290658945000L, "master", DvcsRepoValidation.RevState.Deleted, "file1.txt", false, 0, 0, 1));

        assertRevisionData(DvcsRepoValidation.FileRevs
                .file("fil3.txt")
                .rev("25ede5bcf8510ab6cb3a6de545c849b32e2850d2", "55a39d1dc95f366f145f186e22600ac7720cd70a", null, COMMIT_AUTHOR, "renaming file1.txt to fil3.txt\n", 1290658945000L, "master", DvcsRepoValidation.RevState.Renamed, "file1.txt", false, 1, 0, 0)
                .rev("2648955182aebe7a807983c34b5ad0bf319297d7", "25ede5bcf8510ab6cb3a6de545c849b32e2850d2", null, COMMIT_AUTHOR, "renaming fil3.txt to file3.txt\n", 1290658967000L, "master", DvcsRepoValidation.RevState.Deleted, "fil3.txt", false, 0, 0, 1));
    }

    /**
     * The copy shows as a Copied revision of file4.txt sourced from file3.txt with the previous
     * commit as parent. The later manual rename is only expected to delete file4.txt, not to link
     * it to file5.txt.
     */
    protected void verifyCopiedFilesWithCopyDetectionOn() throws Exception {
        assertRevisionData(DvcsRepoValidation.FileRevs
                .file("file4.txt")
                .rev("f8bc1e6992d74910e26f935ca32d08d871cccf68", "2648955182aebe7a807983c34b5ad0bf319297d7", null, COMMIT_AUTHOR, "copy file3.txt to file4.txt\n", 1290660618000L, "master", DvcsRepoValidation.RevState.Copied, "file3.txt", false, 1, 0, 0)
                .rev("1d428997406515884589ee900fe90561872d657e", "f8bc1e6992d74910e26f935ca32d08d871cccf68", null, COMMIT_AUTHOR, "manual rename file4.txt to file5.txt\n", 1290664001000L, "master", DvcsRepoValidation.RevState.Deleted, "file4.txt", false, 0, 0, 1));
    }

    /**
     * Commit records are expected to be identical whether rename detection is on or off; only file
     * revisions change.
     */
    protected void verifyCommitsWithRenameDetectionOff() throws Exception {
        assertCommitData(DvcsRepoValidation.Commits
                .first("55a39d1dc95f366f145f186e22600ac7720cd70a", COMMIT_AUTHOR, "initial commit\n", "master", 1290658905000L, 2)
                .next("25ede5bcf8510ab6cb3a6de545c849b32e2850d2", "55a39d1dc95f366f145f186e22600ac7720cd70a", COMMIT_AUTHOR, "renaming file1.txt to fil3.txt\n", "master", 1290658945000L, 2)
                .next("2648955182aebe7a807983c34b5ad0bf319297d7", "25ede5bcf8510ab6cb3a6de545c849b32e2850d2", COMMIT_AUTHOR, "renaming fil3.txt to file3.txt\n", "master", 1290658967000L, 2)
                .next("ac2a6b3c512da488e91ce318a372f76a27929e2a", "2648955182aebe7a807983c34b5ad0bf319297d7", COMMIT_AUTHOR, "removing dir/file2.txt\n", "master", 1290659009000L, 1)
                .next("f8bc1e6992d74910e26f935ca32d08d871cccf68", "ac2a6b3c512da488e91ce318a372f76a27929e2a", COMMIT_AUTHOR, "copy file3.txt to file4.txt\n", "master", 1290660618000L, 1)
                .next("1d428997406515884589ee900fe90561872d657e", "f8bc1e6992d74910e26f935ca32d08d871cccf68", COMMIT_AUTHOR, "manual rename file4.txt to file5.txt\n", "master", 1290664001000L, 2)
                .l()
        );
    }

    /**
     * The file1.txt history matches the detection-on case. The difference is fil3.txt, which here
     * starts as a plain Added revision with no parent and its own path as source.
     */
    protected void verifyMovedFilesWithRenameDetectionOff() throws Exception {
        assertRevisionData(DvcsRepoValidation.FileRevs
                .file("file1.txt")
                .rev("55a39d1dc95f366f145f186e22600ac7720cd70a", null, null, COMMIT_AUTHOR, "initial commit\n", 1290658905000L, "master", DvcsRepoValidation.RevState.Added, "file1.txt", false, 1, 1, 0)
                .rev("25ede5bcf8510ab6cb3a6de545c849b32e2850d2", "55a39d1dc95f366f145f186e22600ac7720cd70a", null, COMMIT_AUTHOR, "renaming file1.txt to fil3.txt\n", 1290658945000L, "master", DvcsRepoValidation.RevState.Deleted, "file1.txt", false, 0, 0, 1));

        assertRevisionData(DvcsRepoValidation.FileRevs
                .file("fil3.txt")
                .rev("25ede5bcf8510ab6cb3a6de545c849b32e2850d2", null, null, COMMIT_AUTHOR, "renaming file1.txt to fil3.txt\n", 1290658945000L, "master", DvcsRepoValidation.RevState.Added, "fil3.txt", false, 1, 1, 0)
                .rev("2648955182aebe7a807983c34b5ad0bf319297d7", "25ede5bcf8510ab6cb3a6de545c849b32e2850d2", null, COMMIT_AUTHOR, "renaming fil3.txt to file3.txt\n", 1290658967000L, "master", DvcsRepoValidation.RevState.Deleted, "fil3.txt", false, 0, 0, 1));
    }

    /**
     * Only the single revision is checked, by looking it up directly in the cache with a
     * path-and-hash key. Without copy detection it is expected as Added with no parents and
     * file4.txt as its own source.
     */
    protected void verifyCopiedFilesWithCopyDetectionOff() throws Exception {
        DvcsRepoValidation.Revision expected = new DvcsRepoValidation.Revision("file4.txt", "f8bc1e6992d74910e26f935ca32d08d871cccf68", NO_PARENTS, COMMIT_AUTHOR, "copy file3.txt to file4.txt\n", 1290660618000L, "master", DvcsRepoValidation.RevState.Added, "file4.txt", false, 1, 1, 0);
        assertRevisionEquals(expected, getCache().getFileRevision(new RevInfoKey(new Path("file4.txt"), "f8bc1e6992d74910e26f935ca32d08d871cccf68")));
    }
}
