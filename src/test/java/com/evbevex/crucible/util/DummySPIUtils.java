/*
 * A do-nothing SPIUtils for tests. Each conversion, lookup and factory method returns null or
 * false, and the two void methods do nothing. No state is held, so calls are independent and their
 * order is free. Tests that hand this object to code under test get null data objects, null users
 * and null repository handles back, and must not rely on any real conversion taking place.
 */
package com.evbevex.crucible.util;

import com.atlassian.crucible.spi.data.FisheyeReviewItemData;
import com.atlassian.crucible.spi.data.ProjectData;
import com.atlassian.crucible.spi.data.ReviewData;
import com.atlassian.crucible.spi.data.ReviewItemRevisionData;
import com.atlassian.crucible.spi.data.ReviewerData;
import com.atlassian.crucible.spi.data.UserData;
import com.atlassian.crucible.spi.impl.SPIUtils;
import com.atlassian.fecru.user.FecruUser;
import com.atlassian.fisheye.spi.data.ChangesetDataFE;
import com.atlassian.fisheye.spi.data.FileRevisionData;
import com.atlassian.fisheye.spi.data.FileRevisionKeyData;
import com.atlassian.fisheye.spi.data.RepositoryDataFE;
import com.evbevex.crucible.model.CrucibleRevision;
import com.evbevex.crucible.model.FRXRevision;
import com.evbevex.crucible.model.Patch;
import com.evbevex.crucible.model.Principal;
import com.evbevex.crucible.model.Project;
import com.evbevex.crucible.model.Review;
import com.evbevex.crucible.model.ReviewParticipant;
import com.evbevex.crucible.model.State;
import com.evbevex.crucible.model.managers.CrucibleUserManager;
import com.evbevex.fisheye.rep.ChangeSet;
import com.evbevex.fisheye.rep.DbException;
import com.evbevex.fisheye.rep.FileRevision;
import com.evbevex.fisheye.rep.RepositoryEngine;
import com.evbevex.fisheye.rep.RepositoryHandle;
import com.google.common.base.Function;

import java.util.Collection;
import java.util.Set;

public class DummySPIUtils implements SPIUtils {
    /**
     * Both commit-type methods, this one and getSPICommitType, give null for any revision.
     */
    public FisheyeReviewItemData.CommitType asCommitType(CrucibleRevision fileRevision) {
        return null;  
    }

    public FisheyeReviewItemData.FileType asFileType(String fileType) {
        return null;  
    }

    /**
     * The user manager argument is never consulted; every principal maps to null.
     */
    public FecruUser getUserFromPrincipal(Principal principal, CrucibleUserManager crucibleUserManager) {
        return null;  
    }

    public FecruUser getUserFromPrincipal(Principal principal) {
        return null;  
    }

    public FecruUser getUserByName(String name, CrucibleUserManager crucibleUserManager) {
        return null;  
    }

    /**
     * Every name lookup, with or without a user manager, gives null.
     */
    public FecruUser getUserByName(String name) {
        return null;  
    }

    public FecruUser getUser(UserData userData) {
        return null;  
    }

    /**
     * Returns null rather than an empty set, even when the input collection is empty.
     */
    public Set<UserData> crucibleUsersToUserDataSet(Collection<FecruUser> fisheyeUsers) {
        return null;  
    }

    public Set<FecruUser> userDataCollectionToCrucibleUserSet(Collection<UserData> userData) {
        return null;  
    }

    /**
     * @param p          data source
     * @return basic details about a Crucible Project.
     */
    public ProjectData createProjectData(Project p) {
        // Returns null rather than project details, for any project.
        return null;  
    }

    /**
     * The isGetAllUsers flag makes no difference.
     */
    public ProjectData createProjectData(Project p, boolean isGetAllUsers) {
        return null;  
    }

    public ReviewData createReviewData(Review review) {
        return null;  
    }

    public UserData createUserData(FecruUser user) {
        return null;  
    }

    public ReviewerData createReviewerData(FecruUser user, boolean completed) {
        return null;  
    }

    /**
     * Declares IllegalArgumentException but never throws it, even for a null reviewer.
     */
    public ReviewerData createReviewerData(ReviewParticipant reviewer) throws IllegalArgumentException {
        return null;  
    }

    /**
     * Returns null instead of the builder passed in, so a caller that chains more builder calls on
     * the result gets a NullPointerException.
     */
    @Override
    public ReviewData.Builder applyToReviewBuilder(ReviewData.Builder reviewBuilder, Review review) {
        return null;
    }

    public ReviewData.State modelStateToDataState(State state) {
        return null;  
    }

    public FisheyeReviewItemData.FileType convertFileType(String type) {
        return null;  
    }

    public FisheyeReviewItemData.CommitType getSPICommitType(CrucibleRevision fileRevision) {
        return null;  
    }

    public String createPatchContentUrlFromPatch(Patch patch) {
        return null;  
    }

    public String createRevisionContentUrlFromFRX(FRXRevision revision) {
        return null;  
    }

    /**
     * None of the four parts is joined into a URL; null comes back for any input.
     */
    public String createRevisionContentUrl(String ctx, String permaId, int revisionId, String path) {
        return null;  
    }

    /**
     * The isPatchSource flag is ignored here, just as in buildRevisionData.
     */
    public ReviewItemRevisionData createRevisionData(FRXRevision frxRevision, boolean isPatchSource) {
        return null;  
    }

    public ReviewItemRevisionData createRevisionData(FRXRevision frxRevision) {
        return null;  
    }

    public ReviewItemRevisionData buildRevisionData(FRXRevision frxRevision, boolean isPatchSource) {
        return null;  
    }

    public ReviewItemRevisionData buildRevisionData(FRXRevision rev) {
        return null;  
    }

    /**
     * Denies access to every repository handle.
     */
    public boolean hasPermissionToAccess(RepositoryHandle repositoryHandle) {
        return false;  
    }

    /**
     * Never throws, so callers carry on as if access were granted, even though
     * hasPermissionToAccess reports false.
     */
    public void requireUserHasPermissionToAccess(String repositoryName) {
    }

    public RepositoryDataFE createRepositoryDataFEFrom(RepositoryHandle repositoryHandle) {
        return null;  
    }

    /**
     * No handle is resolved for any name, so code that then reads from the handle gets a
     * NullPointerException.
     */
    public RepositoryHandle getRepositoryHandle(String repositoryName) {
        return null;  
    }

    public ChangesetDataFE createChangesetDataFEFrom(ChangeSet changeset) {
        return null;  
    }

    public FileRevisionData createFileRevisionData(FileRevision fileRevision, String repositoryName) {
        return null;  
    }

    /**
     * Never runs repositoryOperation, so its side effects never happen, and null is returned
     * whatever type T is.
     */
    public <T> T withRepository(String repositoryName, Function<RepositoryEngine, T> repositoryOperation) {
        return null;  
    }

    /**
     * Returns a null Iterable, not an empty one, so a for-each over the result fails, and
     * DbException is never thrown.
     */
    public Iterable<FileRevisionKeyData> createFileRevisionKeyDataIterator(ChangeSet changeset) throws DbException {
        return null;  
    }

    public Iterable<FileRevisionData> createFileRevisionDataIterator(ChangeSet changeset) throws DbException {
        return null;  
    }
}
