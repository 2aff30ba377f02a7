package com.evbevex.fisheye.svn;

import com.evbevex.fisheye.Path;
import com.evbevex.fisheye.rep.DbException;
import com.evbevex.fisheye.rep.RepositoryClientException;
import com.evbevex.fisheye.rep.RevInfoKey;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;

/**
 * A source of file contents for content indexing: the repository itself, or a dump being loaded.
 */
public interface SvnContentProvider {
    /**
     * Writes the content of physicalPath at the given revision to contentFile.
     *
     * @return false if the content is not available
     */
    boolean exportContent(Path physicalPath, File contentFile, long revision) throws IOException, DbException, RepositoryClientException;

    /**
     * The charset to read the content of the revision named by key with.
     */
    Charset getTextEncoding(RevInfoKey key) throws IOException, DbException;
}
