package com.evbevex.fisheye.svn.lucene;

import java.nio.charset.Charset;

/**
 * UTF-8 is a charset every Java platform must support, so forName here cannot fail.
 */
public class SvnConstants {
    /** The encoding of file contents when a repository names no charset. */
    public static final Charset DEFAULT_SVN_ENCODING = Charset.forName("UTF-8");
}
