package com.evbevex.fisheye.bucket;

import com.evbevex.fisheye.Path;

import java.util.HashMap;
import java.util.Map;

/**
 * A set of parameters derived from log entries to drive the inserting of data
 * into buckets.
 */
class ParameterSetInsert extends ParameterSet {

    /**
     * Number of lines added per author as a map from author name to linecount
     */
    public final Map<String,Integer> linecountByAuthor;

    /**
     *  how much activity the revision involves
     */
    public final int numRevisions;

    /**
     *  Which bucket to fit the data into
     */
    public final int bucket;

    /**
     *  Was the original commit entry in a trunk type head branch, ie. trunk
     * style?
     */
    public final boolean isTrunklike;

    /**
     *  File extension of the commit record
     */
    public final String extension;

    /**
     * Aliases for authors that mean no author
     */
    final private static String[] NO_AUTHOR_SYNONYMS = new String[] { "", "no_author"};

    /**
     * The map passed in is kept, not copied, and checkAuthors edits it in place, so the caller
     * sees no-author entries merged.
     */
    public ParameterSetInsert(Path path, String branch, int bucket, Map<String,Integer> linecountByAuthor,
                              int numRevisions, boolean isTrunklike, boolean caseSensitive) {
        super(path, branch, caseSensitive);
        // Extension is the last path component from its final dot on, dot included; "a.tar.gz"
        // gives ".gz".
        this.extension = getExtension(path);
        this.linecountByAuthor = linecountByAuthor;
        this.numRevisions = numRevisions;
        this.bucket = bucket;
        this.isTrunklike = isTrunklike;
        // Must run after linecountByAuthor is assigned, since it reads and rewrites that map.
        checkAuthors();
    }

    /**
     * @param path             the path of the file being committed
     * @param branch           the branch that the commit is being made to
     * @param commitAuthor     the name of the person who committed the revision
     * @param linecount        the number of lines added in this revision
     * @param bucket           which bucket to fit the data into
     * @param numRevisions     how many revisions occurred on the file in this
     *                         period.
     * @param isTrunklike      true if the commit is to HEAD, trunk or main
     * @param caseSensitive    true if we are noticing case in bucket filenames, case matters
     */
    public ParameterSetInsert(Path path, String branch, int bucket, int linecount,
                              int numRevisions, String commitAuthor, boolean isTrunklike, boolean caseSensitive) {
        super(path, branch, caseSensitive);
        this.linecountByAuthor = new HashMap<String, Integer>();
        // A null commitAuthor is stored as a null key and is not treated as a no-author synonym.
        this.linecountByAuthor.put(commitAuthor, linecount);
        this.numRevisions = numRevisions;
        this.bucket = bucket;
        this.isTrunklike = isTrunklike;
        this.extension = getExtension(path);
        checkAuthors();
    }

    /**
     *
     * Get the extension from the full path string
     * @param path the full source path
     * @return file extension or the null extension
     */
    private static String getExtension(Path path) {
        String extn = "__NO_EXTENSION__";
        // A path with no components, or a last component without a dot, keeps the no-extension
        // marker.
        if ( path.numComponents() > 0 ) {
            String file = path.getComponent(path.numComponents()-1);
            if ( file.contains(".") ) {
                extn = file.substring( file.lastIndexOf(".") );
            }
        }
        return extn;
    }

    /**
     * check the contributions of authors against canonical non authors and
     * make sure that they are recorded together
     */
    private void checkAuthors() {
        int total = 0;
        // Line counts under every synonym are summed into one entry, e.g. "" 3 and "no_author" 4
        // become __NO_AUTHOR__ 7.
        for ( String syn : NO_AUTHOR_SYNONYMS ) {
            if ( linecountByAuthor.containsKey( syn ) ) {
                total = total + linecountByAuthor.get(syn).intValue();
                linecountByAuthor.remove( syn );
            }
        }
        // If the synonyms add up to zero or less they are dropped without a replacement entry.
        if ( total > 0 ) {
            linecountByAuthor.put( "__NO_AUTHOR__", total);
        }
    }

    @Override
    public String toString() {
        return "Parameters: path " + path +
               ", branch " + branch +
               ", extension " + extension +
               ", linecountByAuthor " + linecountByAuthor +
               ", numRevisions " + numRevisions +
               ", bucket " + bucket;
    }
}
