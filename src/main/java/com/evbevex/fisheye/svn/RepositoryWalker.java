package com.evbevex.fisheye.svn;

import com.evbevex.fisheye.Path;
import com.evbevex.fisheye.logging.Logs;
import com.evbevex.fisheye.rep.DbException;
import com.evbevex.fisheye.rep.RepositoryClientException;
import com.evbevex.fisheye.util.FileUtils;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;

import org.tigris.subversion.javahl.DirEntry;
import org.tigris.subversion.javahl.Info;
import org.tigris.subversion.javahl.Info2;
import org.tigris.subversion.javahl.NodeKind;
import org.tigris.subversion.javahl.Revision;

/**
 * Walks SVN repository paths displaying local checkouts and SVN directory
 * entries to a visitor.
 *
 * Including handling directories within trunk, tag and branch directories will handle
 * nested trunks, tags and branches.
 */
public class RepositoryWalker {
    /**
     * Hides .svn administrative entries so the checkout walk never treats working copy metadata as
     * repository content.
     */
    private static final FilenameFilter svnFilter = new FilenameFilter() {
        public boolean accept(File dir, String name) {
            return !name.equals(".svn");
        }
    };

    private SvnRepositoryInfo repositoryInfo;
    private SvnThrottledClient client;
    private long revision;
    private Revision rev;
    private boolean skipTags;

    /**
     * Creates a repository walker for the supplied repository and revision.
     *
     * @param repositoryInfo configuration for the repository
     * @param client         JavaHL client
     * @param revision       the repository revision to be walked
     */
    public RepositoryWalker(SvnRepositoryInfo repositoryInfo, SvnThrottledClient client, long revision) {
        this.repositoryInfo = repositoryInfo;
        this.client = client;
        this.revision = revision;
        // Every list, info and checkout call pins to this one revision object, so the whole walk
        // sees a single consistent snapshot.
        this.rev = new Revision.Number(revision);
    }

    /**
     * Specifies whether or not tags should be walked
     *
     * @param skipTags true to skip tags, false otherwise
     */
    public void setSkipTags(boolean skipTags) {
        this.skipTags = skipTags;
    }

    /**
     * Walks the supplied local directory and feeds entries to the supplied visitor. This can handle both checkouts
     * and loose SVN repository paths. If the directory is a checkout then svn info is used to determine the
     * entry's status which determines the output call back.
     *
     * @param localPath local directory to visit
     * @param visitor   the visitor implementation
     */
    public void walkDir(Path localPath, Visitor visitor) throws RepositoryClientException, IOException, DbException {
        // Is this directory in the repository?
        if (!repositoryInfo.isPathInRepo(localPath)) {
            // No, do nothing
            return;
        }

        Logs.APP_LOG.debug("Walking dir " + localPath);
        String dirURL = repositoryInfo.getPathURL(localPath, revision);
        Logs.APP_LOG.debug("Getting info for " + dirURL + "@" + rev);
        // Takes the first entry only; with recursion off the call is asked about dirURL alone.
        Info2[] infos = client.info2(dirURL, rev, rev, false);
        Info2 info = infos[0];
        // The visitor sees the directory itself before its children and can stop the descent by
        // returning false.
        boolean continueWalk = visitor.visitRemoteEntry(client, localPath, revision, info);
        if (continueWalk && info.getKind() == NodeKind.dir) {
            // A child path is classified rather than the directory itself, so a trunk, branches or
            // tags directory reports the container its entries would fall into.
            Path dummyPath = new Path(localPath, "dummy_entry");
            String containerType = repositoryInfo.getPathMatcher().getContainerId(dummyPath);
            Logs.APP_LOG.debug("Container type for " + localPath + " is " + containerType);
            // Prefix tests are needed because container IDs carry a name after the type, as in
            // "trunk:" followed by the trunk name.
            if (containerType.startsWith(SvnLogicalPathMatcher.TRUNK_ID)) {
                Logs.APP_LOG.debug("Walking trunk checkout " + localPath);
                checkOutAndWalk(localPath, visitor);
            } else if (containerType.startsWith(SvnLogicalPathMatcher.BRANCH_ID)) {
                Logs.APP_LOG.debug("Walking branches dir " + localPath);
                walkBranchesDir(localPath, visitor);
            } else if (containerType.startsWith(SvnLogicalPathMatcher.TAG_ID)) {
                if (!skipTags) {
                    Logs.APP_LOG.debug("Walking tags dir " + localPath);
                    walkTagsDir(localPath, visitor);
                }
            } else if (repositoryInfo.getPathMatcher().isEmpty()) {
                Logs.APP_LOG.debug("Walking checkout " + localPath);
                checkOutAndWalk(localPath, visitor);
            } else {
                Logs.APP_LOG.debug("Walking root " + localPath);
                walkRoot(localPath, visitor);
            }
        }
    }

    /**
     * Walks the files and directories in the specified (remote) repository root directory.
     */
    private boolean walkRoot(Path rootPath, Visitor visitor) throws RepositoryClientException, IOException, DbException {
        // Only ever returns true, because walkRemote returns false just when a file visit asks to
        // stop.
        return walkRemote(rootPath, visitor);
    }

    private boolean walkRemote(Path rootPath, Visitor visitor) throws RepositoryClientException, IOException, DbException {
        String dirURL = repositoryInfo.getPathURL(rootPath, revision);
        // Lists one level only; subdirectories go back through walkDir so each one is classified
        // by the path rules.
        DirEntry[] rootItems = client.list(dirURL, rev, rev, false);
        for (DirEntry item : rootItems) {
            Path itemPath = new Path(rootPath, item.getPath());
            if (item.getNodeKind() == NodeKind.dir) {
                // A directory's continue flag is ignored here, so only a file visit can end the
                // loop over siblings.
                walkDir(itemPath, visitor);
            } else {
                // Process a file entry
                Logs.APP_LOG.debug("Processing remote entry " + itemPath);
                Info2[] infos = client.info2(repositoryInfo.getPathURL(itemPath, revision), rev, rev, false);
                boolean continueWalk = visitor.visitRemoteEntry(client, itemPath, revision, infos[0]);
                if (!continueWalk) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Walks the tags in the specified (remote) repository tags directory.
     */
    private void walkTagsDir(Path tagsDirPath, Visitor visitor) throws RepositoryClientException, IOException, DbException {
        String dirURL = repositoryInfo.getPathURL(tagsDirPath, revision);
        DirEntry[] tagRoots = client.list(dirURL, rev, rev, false);
        for (DirEntry tagRoot : tagRoots) {
            Path tagRootPath = new Path(tagsDirPath, tagRoot.getPath());
            // Each tag root is visited remotely first; only directories that the visitor accepts
            // are then checked out.
            Info2[] infos = client.info2(repositoryInfo.getPathURL(tagRootPath, revision), rev, rev, false);
            boolean continueWalk = visitor.visitRemoteEntry(client, tagRootPath, revision, infos[0]);
            if (continueWalk && tagRoot.getNodeKind() == NodeKind.dir) {
                checkOutAndWalk(tagRootPath, visitor);
            }
        }
    }

    /**
     * Walks the branches in the specified (remote) repository branches directory.
     */
    private void walkBranchesDir(Path branchesDirPath, Visitor visitor) throws RepositoryClientException, IOException, DbException {
        String dirURL = repositoryInfo.getPathURL(branchesDirPath, revision);
        DirEntry[] branchRoots = client.list(dirURL, rev, rev, false);
        for (DirEntry branchRoot : branchRoots) {
            Path branchRootPath = new Path(branchesDirPath, branchRoot.getPath());
            // Same order as for tags: visit the branch root, then check out only accepted
            // directories.
            Info2[] infos = client.info2(repositoryInfo.getPathURL(branchRootPath, revision), rev, rev, false);
            boolean continueWalk = visitor.visitRemoteEntry(client, branchRootPath, revision, infos[0]);
            if (continueWalk && branchRoot.getNodeKind() == NodeKind.dir) {
                checkOutAndWalk(branchRootPath, visitor);
            }
        }
    }

    private void checkOutAndWalk(Path dirPath, Visitor visitor) throws RepositoryClientException, IOException, DbException {
        File checkoutDir = null;
        try {
            String pathURL = repositoryInfo.getPathURL(dirPath, revision);
            // createTempFile reserves a unique name, which is then deleted and remade as a
            // directory so the checkout has an empty target.
            checkoutDir = File.createTempFile("FEImport", null, repositoryInfo.getRepoTempDir());
            checkoutDir.delete();
            checkoutDir.mkdirs();
            Logs.APP_LOG.debug("Checking out " + pathURL);
            // Checks out the pinned revision recursively into the temporary directory.
            client.checkout(pathURL, checkoutDir.getAbsolutePath(), rev, rev, true, true);
            visitLocalCheckout(checkoutDir, visitor);
        } finally {
            // Remove the check out dir
            FileUtils.deleteTree(checkoutDir);
        }
    }

    /**
     * Visits the supplied local checkout directory. This can handle the working copies being empty, at the
     * HEAD revision or at some older revision.
     *
     * @param dir the directory to visit
     */
    private void visitLocalCheckout(File dir, Visitor visitor) throws RepositoryClientException, IOException, DbException {
        Logs.APP_LOG.debug("Visiting checked out dir " + dir);
        // listFiles returns null when dir is not a readable directory, which would make the loop
        // throw.
        File[] files = dir.listFiles(svnFilter);
        for (File file : files) {
            if (file.getName().equals(".svn")) {
                Logs.APP_LOG.debug("Found a .svn file which should have been excluded");
            } else {
                // Info is fetched before the existence test because the deleted branch needs its
                // URL and repository root.
                Info fileInfo = client.info(file.getAbsolutePath());
                boolean continueWalk;
                if (file.exists()) {
                    // The path is physically present in the checkout
                    Logs.APP_LOG.debug("Visiting working copy entry " + file);
                    continueWalk = visitor.visitWorkingCopyEntry(client, file, fileInfo, revision);
                } else {
                    // The file has been deleted in the current revision
                    String path = fileInfo.getUrl().substring(fileInfo.getRepository().length());
                    Path localPath = repositoryInfo.getLocalPath(path, revision);
                    Info2[] infos = client.info2(fileInfo.getUrl(), rev, rev, false);
                    // An empty answer means the path has no node at this revision, so it is
                    // skipped and the walk goes on.
                    if (infos.length != 0) {
                        continueWalk = visitor.visitRemoteEntry(client, localPath, revision, infos[0]);
                    } else {
                        // No info means the file should have been deleted
                        continueWalk = true;
                    }
                }
                // Only directories physically present are descended into; a missing path is never
                // a directory.
                if (continueWalk && file.isDirectory()) {
                    visitLocalCheckout(file, visitor);
                }
            }
        }
    }

    /**
     * Visitor used with the RepositoryWalker
     */
    public interface Visitor {
        /**
         * Processes a path reference at the specified revision.
         * <p/>
         * The assumption here is that the path is not present in the current checkout.
         * If the path is physically present in the checkout visitWorkingCopyEntry
         * is called instead.
         *
         * @param path     the path to process
         * @param revision the revision to process the path in
         * @param info     the revision information for the path
         * @return true if the walker should continue processing other entries, false otherwise
         */
        boolean visitRemoteEntry(SvnThrottledClient client, Path path, long revision, Info2 info) throws RepositoryClientException, IOException, DbException;

        /**
         * Processes a path reference at the specified revision.
         * <p/>
         * The assumption here is that the path is physically present in the supplied checkout.
         * This can handle the working copies being empty, at HEAD or at some older revision and the resource
         * may have been modified.
         * <p/>
         *
         * @param path      the path to process
         * @param fileInfo  info about the file being processed
         * @param revision  the revision to process the path in
         * @return true if the walker should continue processing other entries, false otherwise
         */
        boolean visitWorkingCopyEntry(SvnThrottledClient client, File path, Info fileInfo, long revision) throws RepositoryClientException, IOException, DbException;
    }
}
