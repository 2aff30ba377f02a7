/*
 * Lists the repositories in the standard test data, each carrying a name, display name, default
 * branch, kind label, description and relative location path. forName turns a repository name back
 * into its constant. Three names that are not the upper-case form of any constant name are matched
 * explicitly, and the rest are upper-cased and passed to valueOf, which throws
 * IllegalArgumentException for unknown names and fails with a NullPointerException on null.
 * toString and TEST_REPO_TO_NAME both yield the name rather than the constant name.
 */
package com.atlassian.fisheye.test.data;

import com.google.common.base.Function;

import java.util.Locale;

/**
 * Repositories in the standard test data.
 */
public enum TestRepository {
    /**
     * Constructor arguments in order: name, display name, default branch, kind, description,
     * location.
     */
    SVN("svn", "s.vn-disp", "trunk", "Subversion", "Local, file-based svn test repo", "output/tmp/sanity1-svn"),
    SVNPROPS("svnprops", "s.vnprops-disp", "trunk", "Subversion", "Local, file-based svn test repo with svnprop changes", "output/tmp/svnprops"),
    SVN_BIBLE("svn_bible", "s.vn_bible_disp", "trunk", "Subversion", "", "output/tmp/svn_bible/"),
    CVS("cvs", "c.vs-disp", "MAIN", "CVS", "Copy of Ant CVS", "output/tmp/sanity1-cvs"),
    CVS2("cvs2", "c.vs2-disp", "MAIN", "CVS", "Copy of Ant CVS", "output/tmp/sanity1-cvs2"),
    HG("test", "t.est-disp", "default", "Mercurial", "Test repository linked to the jira project data in amps-jira-plugin/backup.xml", "output/tmp/hg"),
    HG_BIBLE("hg_bible", "h.g_bible-disp", "default", "Mercurial", "", "output/tmp/hg_bible/"),
    HG_200K_FILES_REPO("hg_200k_files_repo", "h.g_200k_files_repo-disp", "default", "Mercurial", "Repo with 2 files 200k size each", "output/tmp/hg_200k_files_repo/"),
    GIT("gitBranchTest", "g.itBranchTest-disp", "master", "Git", "gitBranchTest repository", "output/tmp/gitBranchTest"),
    GIT_BIBLE("git_bible", "g.it_bible-disp", "master", "Git", "", "output/tmp/git_bible/"),
    GIT_DOWNLOAD_LINK_TEST("gitDownloadLinkTest", "gitDownloadLinkTest-disp", "master", "Git",
            "gitDownloadLinkTest repository", "output/tmp/gitDownloadLinkTest/gitDownloadLinkTest");

    /**
     * A Guava Function for mapping collections of constants to their names, for example with
     * Iterables.transform.
     */
    public static final Function<TestRepository, String> TEST_REPO_TO_NAME = new Function<TestRepository, String>() {
        public String apply(TestRepository from) {
            return from.getName();
        }
    };

    public static TestRepository forName(String name) {
        // "test" upper-cases to TEST, which is not a constant, so it has to be mapped to HG by
        // hand; the same holds for the two camel-case Git names below.
        if ("test".equals(name)) {
            return HG;
        }
        if ("gitBranchTest".equals(name)) {
            return GIT;
        }
        if ("gitDownloadLinkTest".equals(name)) {
            return GIT_DOWNLOAD_LINK_TEST;
        }
        // For example "svn_bible" becomes "SVN_BIBLE". Locale.US keeps the result from depending
        // on the default locale, which under Turkish casing would turn the i in "git" into a
        // dotted capital.
        return valueOf(name.toUpperCase(Locale.US));
    }

    TestRepository(String name, String displayName, String defaultBranchName, String kind, String description, String location) {
        this.name = name;
        this.displayName = displayName;
        this.defaultBranchName = defaultBranchName;
        this.kind = kind;
        this.description = description;
        this.location = location;
    }

    public String getName() {
        return name;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getDefaultBranchName() {
        return defaultBranchName;
    }

    public String getKind() {
        return kind;
    }

    public String getDescription() {
        return description;
    }

    public String getLocation() {
        return location;
    }

    /**
     * Returns the name, so HG prints as "test" rather than "HG".
     */
    public String toString() {
        return name;
    }

    private final String name;
    private final String displayName;
    private final String kind;
    private final String description;
    private final String location;
    private final String defaultBranchName;


}
