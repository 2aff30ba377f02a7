/*
 * Exposes only getters for a file revision's identity, metadata, change flags, line counts and
 * hunks. Every method except getChangeSetId shares its name with a getter in CommonFileRevision.
 */
package com.evbevex.fisheye.rep.impl;

import com.evbevex.fisheye.Path;
import com.evbevex.fisheye.diff.Hunk;

import java.util.List;

public interface CommonFileRevisionInput {
    String getRevision();

    Path getPath();

    String getComment();

    String getAuthor();

    long getDate();

    String getBranch();

    boolean isTrunkLike();

    boolean isBinary();

    boolean isDead();

    boolean isAdded();

    boolean isCopy();

    boolean isMove();

    boolean isModify();

    int getFileType();

    int getLinesAdded();

    int getLinesRemoved();

    int getLineCount();

    String getChangeSetId();

    List<Hunk> getHunks();
}
