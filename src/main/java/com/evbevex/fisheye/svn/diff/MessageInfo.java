package com.evbevex.fisheye.svn.diff;

import com.evbevex.fisheye.Path;
import com.evbevex.fisheye.logging.Logs;
import com.evbevex.fisheye.rep.RepositoryClientException;
import com.evbevex.fisheye.svn.SvnRepositoryInfo;
import com.evbevex.fisheye.svn.SvnThrottledClient;
import com.evbevex.fisheye.util.Pair;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import org.tigris.subversion.javahl.ChangePath;
import org.tigris.subversion.javahl.Info2;
import org.tigris.subversion.javahl.LogMessage;
import org.tigris.subversion.javahl.PropertyData;
import org.tigris.subversion.javahl.Revision;

/**
 * Basic information about the diffing changes in a SVN commit message.
 * This class provides a base way to reuse computed information. For example,
 * once a change in SVN has had a diff computed, the results of that execution
 * are saved in this class for later processing.
 */
public class MessageInfo {

    /**
     * Diff results and path lookups for a single revision, plus a cache of server info keyed by
     * path and revision.
     */
    private final Map<Path, ChangeInfo> changeInfos = new HashMap<Path, ChangeInfo>();
    private final Map<ChangePath, Path> localPathMap;
    private final Map<Path, ChangePath> inversePathMap;
    private final Map<Pair<Path, Long>, Info2> svnInfoCache = new HashMap<Pair<Path, Long>, Info2>();

    private PropertyData[] revProps;
    private long revisionNumber;
    private SvnRepositoryInfo repoInfo;

    /**
     * Construct a new MessageInfo using the supplied SvnRepositoryInfo object
     * and LogMessage.
     *
     * @param repInfo SvnRepositoryInfo that message belongs to.
     * @param message LogMessage this MessageInfo is for
     */
    public MessageInfo(SvnRepositoryInfo repInfo, LogMessage message) {
        repoInfo = repInfo;

        revisionNumber = message.getRevisionNumber();

        int length;
        if (message.getChangedPaths() != null) {
            length = message.getChangedPaths().length;
        } else {
            length = 0;
        }

        // Sized from the changed-path count, which is zero when the message has no changed paths.
        localPathMap = new HashMap<ChangePath, Path>(length);
        inversePathMap = new HashMap<Path, ChangePath>(length);
        //map the raw changepaths to physical ones
        if (length != 0) {
            for (ChangePath changePath : message.getChangedPaths()) {
                Path localPath = repInfo.getLocalPath(changePath.getPath(), message.getRevisionNumber());
                localPathMap.put(changePath, localPath);
                // If two change paths map to the same local path, the later one wins in the
                // inverse map.
                inversePathMap.put(localPath, changePath);
            }
        }
    }

    /**
     * Get the local version of the supplied ChangePath from localPathMap.
     *
     * @param path the ChangePath to get a local equivalent for.
     * @return the corresponding local representation of the ChangePath
     */
    public Path getLocalPath(ChangePath path) {
        return localPathMap.get(path);
    }

    /**
     * Get the SVN version of the corresponding local Path from localPathMap.
     *
     * @param path the Path to get the corresponding SVN ChangePath for.
     * @return the associated SVN ChangePath representing the local Path.
     */
    public ChangePath getChangePath(Path path) {
        return inversePathMap.get(path);
    }

    /**
     * Add the information in changeInfos to the current internal changeInfos.
     *
     * @param changeInfos Map of Path's to ChangeInfo objects.
     */
    public void addChangeInfoMap(Map<Path, ChangeInfo> changeInfos) {
        this.changeInfos.putAll(changeInfos);
    }

    /**
     * Set the change info for the physical path to the supplied info.
     *
     * @param physicalPath Path to add the change information for.
     * @param changeInfo   ChangeInfo to set for the supplied Path.
     */
    public void setChangeInfo(Path physicalPath, ChangeInfo changeInfo) {
        changeInfos.put(physicalPath, changeInfo);
    }

    /**
     * Fetch the corresponding ChangeInfo for the supplied physical path.
     *
     * @param physicalPath Path to get the ChangeInfo for.
     * @return the associated ChangeInfo, or null if there is none for the supplied path.
     */
    public ChangeInfo getChangeInfo(Path physicalPath) {
        ChangeInfo info = null;
        // changeInfos is final and always set, so this check never fails.
        if (changeInfos != null) {
            info = changeInfos.get(physicalPath);
        }
        return info;
    }

    /**
     * Set the revision property data for this message.
     *
     * @param revProps revision properties to use.
     */
    public void setRevProps(PropertyData[] revProps) {
        this.revProps = revProps;
    }

    /**
     * Fetch the raw revision properties for this message.
     *
     * @return the raw revision properties.
     */
    public PropertyData[] getRevProps() {
        return revProps;
    }

    /**
     * Get the map of change info objects for this message.
     *
     * @return Map of Path's to ChangeInfo objects.
     */
    public Map<Path, ChangeInfo> getChangeInfos() {
        return changeInfos;
    }

    /**
     * Return the SVN revision number for this message.
     *
     * @return the SVN revision number for this message.
     */
    public long getRevisionNumber() {
        return revisionNumber;
    }

    public Info2 getInfo(SvnThrottledClient client, Path path) throws RepositoryClientException {
        return getInfo(client, path, revisionNumber);
    }


    /**
     * Fetch the Info2 representation of the supplied path for the supplied
     * revision. If it has already been fetched from the
     * server it is returned from the local cache.
     *
     * @param client JavaHL svn client to use.
     * @param path   Path to get the Info2 object for.
     * @param rev    revision to get the Info2 object for.
     * @return an Info2 object for this message.
     * @throws RepositoryClientException if the requested path cannot be found.
     */
    public Info2 getInfo(SvnThrottledClient client, Path path, long rev) throws RepositoryClientException {
        Pair<Path, Long> key = new Pair<Path, Long>(path, rev);
        // A result is cached only when the server returns exactly one entry; otherwise the lookup
        // returns null without an error.
        if (!svnInfoCache.containsKey(key)) {
            Revision revision = new Revision.Number(rev);
            try {
                String url = repoInfo.getPathURL(path, rev);
                Info2[] info = client.info2(url, revision, revision, false);
                if (info.length == 1) {
                    svnInfoCache.put(key, info[0]);
                }
            }
            catch (RepositoryClientException e) {
                // When the direct lookup fails, the parent is queried recursively and its entries
                // are scanned for this path.
                Path parent = path.getParent();
                // fall back to fetching the parent's info recursively, which can
                // still contain an entry for the requested path
                if (!path.equals(parent)) {
                    String parentURL = repoInfo.getPathURL(parent, rev);
                    Info2[] upperInfos = client.info2(parentURL, revision, revision, true);

                    // Fewer than 100 entries are all cached for later lookups; larger listings
                    // only cache the requested path.
                    if (upperInfos.length < 100) {
                        for (Info2 upperInfo : upperInfos) {
                            try {
                                String url = upperInfo.getUrl();
                                url = URLDecoder.decode(url, "UTF-8");
                                // The decoded URL minus the repository root URL gives the server
                                // path, for example root /repo and url /repo/trunk/a give
                                // /trunk/a.
                                String upperServerPath = url.substring(upperInfo.getReposRootUrl().length());
                                Path upperPath = repoInfo.getLocalPath(upperServerPath, rev);
                                Pair<Path, Long> upperKey = new Pair<Path, Long>(upperPath, rev);
                                svnInfoCache.put(upperKey, upperInfo);
                            }
                            catch (UnsupportedEncodingException e1) {
                                Logs.APP_LOG.error(e1);
                            }
                        }
                    } else {
                        // too many entries to cache them all; only cache the requested path
                        for (Info2 upperInfo : upperInfos) {
                            try {
                                String url = upperInfo.getUrl();
                                url = URLDecoder.decode(url, "UTF-8");
                                String upperServerPath = url.substring(upperInfo.getReposRootUrl().length());
                                Path upperPath = repoInfo.getLocalPath(upperServerPath, rev);
                                if (path.equals(upperPath)) {
                                    Pair<Path, Long> upperKey = new Pair<Path, Long>(upperPath, rev);
                                    svnInfoCache.put(upperKey, upperInfo);
                                    break;
                                }
                            }
                            catch (UnsupportedEncodingException e1) {
                                Logs.APP_LOG.error(e1);
                            }
                        }

                    }

                    // The original error is rethrown only when the parent listing also lacked the
                    // requested path.
                    if (!svnInfoCache.containsKey(key)) {
                        throw e;
                    }
                }
            }
        }
        return svnInfoCache.get(key);
    }
}
