/*
 * Checks that a configured Subversion repository can be reached and that it permits scanning,
 * reporting failures as ConfigException. testConnection runs two steps in order: checkRepoSettings
 * asks the server for its root URL through getServerRootURL, then pingAndValidateAccess reads the
 * fisheye.access property at the repository root and judges it with isAccessGranted. The
 * repository calls made by both steps go through one SvnThrottledClient, which is either built
 * here with a fresh Throttle or supplied by the caller.
 */
package com.evbevex.fisheye.svn;

import com.evbevex.fisheye.config.ConfigException;
import com.evbevex.fisheye.logging.Logs;
import com.evbevex.fisheye.rep.NetworkRepositorySettings;
import com.evbevex.fisheye.rep.RepositoryClientException;
import com.evbevex.fisheye.rep.RepositoryStatus;
import com.evbevex.fisheye.rep.RepositoryTester;
import com.evbevex.fisheye.util.MD5;
import com.evbevex.fisheye.util.Throttle;

import org.tigris.subversion.javahl.DirEntry;
import org.tigris.subversion.javahl.Info2;
import org.tigris.subversion.javahl.PropertyData;
import org.tigris.subversion.javahl.Revision;
import org.tigris.subversion.javahl.SVNClient;

/**
 * Provides test functions to test connectivity to the svn repository provided by the constructor.
 *
 */
public class SvnRepositoryTester extends RepositoryTester {

    private final SvnThrottledClient svnClient;
    private final SvnRepositoryInfo repInfo;
    // Users access key
    private final String accessKey;

    /**
     * Builds its own client stack: the password supplier answers the SVN client's credential
     * prompts, and the wrapper cancels any call still running after 5 * 60 * 1000 = 300,000 ms,
     * five minutes.
     */
    public SvnRepositoryTester(SvnRepositoryConfig config) {
        repInfo = new SvnRepositoryInfo();
        repInfo.setRepositoryName(config.getName());
        repInfo.setRepositoryLocation(config.getRepoUrl().trim(), config.getRepoPath());
        NetworkRepositorySettings networkSettings = config.getNetworkSettings();
        SvnPasswordSupplier passwordSupplier = new SvnPasswordSupplier(networkSettings.getUsername(), networkSettings.getPassword());
        Throttle throttle = new Throttle();

        SVNClient client = new SVNClient();
        client.setPrompt(passwordSupplier);

        svnClient = new SvnThrottledClient("testing", throttle, client, 5 * 60 * 1000L);
        accessKey = config.getAccessKey();
    }

    /**
     * Takes the collaborators as given; a null accessKey means only an absent property or one
     * reading allow grants access.
     */
    public SvnRepositoryTester(SvnThrottledClient svnClient, SvnRepositoryInfo repInfo, String accessKey) {
        this.svnClient = svnClient;
        this.repInfo = repInfo;
        this.accessKey = accessKey;
    }

    @Override
    public void testConnection() throws ConfigException {
        RepositoryStatus status = new RepositoryStatus(); // this is basically thrown away
        checkRepoSettings();
        final String checkPath = repInfo.getRepositoryRoot(-1);
        pingAndValidateAccess(checkPath, status);
    }

    /**
     * Checks the connection to the repository
     *
     * @throws com.evbevex.fisheye.config.ConfigException if any of the specified repository settings are incorrect
     */
    public void checkRepoSettings() throws ConfigException {
        try {
            Logs.APP_LOG.debug("Checking repository:  " + repInfo.getRepositoryDescriptor());

            String rootURL = getServerRootURL(svnClient);
            // A differing root URL, compared ignoring case, is only logged, so testing continues.
            if (!rootURL.equalsIgnoreCase(repInfo.getRepositoryURL())) {
                Logs.APP_LOG.warn("Repository URL " + repInfo.getRepositoryURL() + " does not match URL returned from repository: " + rootURL);
            }
        } catch (RepositoryClientException e) {
            throw new ConfigException("Unable to get repository information: " + e.getMessage(), e);
        }
    }

    public String getServerRootURL(SvnThrottledClient svnClient) throws RepositoryClientException {
        // check the repository by doing an info on the repo

        Info2[] info = svnClient.info2(repInfo.getRepositoryRoot(-1), Revision.HEAD, Revision.HEAD, false);
        if (info.length == 0) {
            // maybe it is using an access path somewhere, so do a list and get the first entry
            DirEntry[] dirEntries = svnClient.list(repInfo.getRepositoryRoot(-1), Revision.HEAD, Revision.HEAD, false);
            if (dirEntries.length != 0) { // if there is no entries, then there is nothing to check anyway
                // The entry path is mapped to a local path and back to a full URL so info2 can run
                // on it.
                String entryURL = repInfo.getPathURL(repInfo.getLocalPath(dirEntries[0].getPath(), -1), -1);
                // then do an info on it
                info = svnClient.info2(entryURL, Revision.HEAD, Revision.HEAD, false);
            }
        }

        if (info.length != 0) {
            String rootURL = info[0].getReposRootUrl();
            return rootURL;
        }
        // Reached when both info attempts returned nothing or the listing was empty; the method
        // fails rather than returning null.
        throw new RepositoryClientException("Unable to get Repository Root URL for " + repInfo.getRepositoryDescriptor());
    }

    void pingAndValidateAccess(String repoPath, RepositoryStatus statusReporter) throws ConfigException {
        String accessData = null;
        try {
            Logs.APP_LOG.debug("Validating access to " + repoPath);
            PropertyData feAccess = svnClient.propertyGet(repoPath, "fisheye.access", Revision.HEAD, Revision.HEAD);
            if (feAccess != null) {
                accessData = feAccess.getValue();
                Logs.APP_LOG.debug("FishEye Access property found [" + accessData + "]");
            } else {
                Logs.APP_LOG.debug("FishEye Access property is null");
            }
        } catch (Exception e) {
            statusReporter.setMessage("Could not access " + repoPath);
            Logs.APP_LOG.error("Exception getting FishEye access control", e);
            throw new ConfigException("Could not access " + repoPath + " : " + e.getMessage(), e);
        }
        if (!isAccessGranted(accessData)) {
            statusReporter.setMessage("Unable to scan repository as it is not configured for remote FishEye access");
            throw new ConfigException("The repository " + repoPath + " is not configured for remote FishEye access."
                    + " It needs a " + "fisheye.access" + " property, see the documentation.");
        }
    }

    /**
     * Judges the trimmed property value: absent grants, exactly allow grants and exactly deny
     * refuses, both case-sensitive; anything else needs an md5: prefix in any case plus a matching
     * hash. For example Allow is neither keyword nor md5-prefixed, so it refuses.
     */
    private boolean isAccessGranted(String accessData) {
        if (accessData == null) return true;

        String serverAccessKey = accessData.trim();

        if (serverAccessKey.equals("allow")) {
            return true;
        } else if (serverAccessKey.equals("deny")) {
            return false;
        }

        // granting access requires an accessKey and an md5:xxxx key on the server

        if (!serverAccessKey.toLowerCase().startsWith("md5:")) return false;

        if (accessKey == null) {
            return false;
        }

        // Dropping the four characters of md5: leaves the expected hash; for MD5:AB12 that is
        // AB12, compared with the computed hash ignoring case.
        String serverHash = serverAccessKey.substring(4);
        String computedHash = MD5.hash(accessKey);

        if (!computedHash.equalsIgnoreCase(serverHash)) {
            Logs.APP_LOG.warn("Access denied by server - hash mismatch");
            return false;
        } else {
            return true;
        }
    }

}
