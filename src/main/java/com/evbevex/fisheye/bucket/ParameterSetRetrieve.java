package com.evbevex.fisheye.bucket;

import com.evbevex.fisheye.Path;

import java.util.Arrays;
import java.util.List;

/**
 * A set of parameters derived from a user request for a graph
 */
public class ParameterSetRetrieve extends ParameterSet {
    /**
     *  groups of authors to collect single data sets for.
     */
    public final String[] authors;

    /**
     *  Range of file extensions to match on
     */
    public final String[] extensions;

    public enum BreakdownOption {
        NONE,
        SUBDIR,
        AUTHOR,
        EXTN
    }

    /**
     * what the series should be broken down by
     */
    public final BreakdownOption breakdown;

    /**
     * Formats the displayed search parameters nicely.
     *
     * @return a formatted label string
     */
    public String getFormattedLabel() {
        // The trunk-like case shows a fixed label instead of the branch name.
        return ( isTrunkLike() ) ? "(trunk)" : this.branch;
    }

     /**
     * @param author_name  to match
     * @return  true if the specified author name is part of the breakdown authors for this revision
     */
    public boolean isTargetAuthor(String author_name) {
        // Author matching ignores case, so "Bob" matches "bob"; null entries in authors would
        // throw here.
        for ( String auth : authors ) {
            if ( auth.equalsIgnoreCase(author_name) ) {
                return true;
            }
        }
        return false;
    }

    public boolean isNoBreakdown() {
        return breakdown == BreakdownOption.NONE;
    }

    /**
     * @param path             the path of the file being committed
     * @param branch           the branch that the commit is being made to
     * @param extensions       the extensions to break down by
     * @param authors          the author names to filter the listing by
     * @param breakdown        an enumerated type indicating what the series should be broken down by.
     * @param caseSensitive    true if we are noticing case in bucketed filenames
     */
    public ParameterSetRetrieve(Path path, String branch, List<String> extensions, List<String> authors, BreakdownOption breakdown, boolean caseSensitive)
    {
        super(path, branch, caseSensitive);
        // authors is normalised before breakdown and extensions are set; the order among these
        // three does not matter.
        this.authors = checkAuthors(authors);
        this.breakdown = breakdown;
        this.extensions = checkExtensions(extensions);
    }

    /**
     * @param path             the path of the file being committed
     * @param branch           the branch that the commit is being made to
     * @param extensions       the extensions to break down by
     * @param authors          the author names to filter the listing by
     */
    public ParameterSetRetrieve(Path path, String branch, List<String> extensions, List<String> authors, boolean caseSensitive)
    {
        super(path, branch, caseSensitive);
        this.authors = checkAuthors(authors);
        this.breakdown = BreakdownOption.NONE;
        this.extensions = checkExtensions(extensions);
    }

    /**
     * @param path             the path of the file being committed
     * @param branch           the branch that the commit is being made to
     * @param extensions       the extensions to break down by
     */
    public ParameterSetRetrieve(Path path, String branch, List<String> extensions, boolean caseSensitive)
    {
        super(path, branch, caseSensitive);
        // With no author filter given, the all-authors marker stands for every author.
        this.authors = new String[]{ "__ALL_AUTHORS__" };
        this.breakdown = BreakdownOption.NONE;
        this.extensions = checkExtensions(extensions);
    }

    /**
     * @param path             the path of the file being committed
     * @param branch           the branch that the commit is being made to
     * @param extension        file extension to filter the commits by
     * @param author           the string to breakdown by
     * @param breakdown        an enumerated type indicating what the series should be broken down by.
     * @param caseSensitive    true if we are noticing case in bucket filenames, case matters
     */
    public ParameterSetRetrieve(Path path, String branch, String extension, String author, BreakdownOption breakdown, boolean caseSensitive)
    {
        super(path, branch, caseSensitive);
        // A null author becomes the all-authors marker and an empty one the no-author marker.
        this.authors = new String[]{checkAuthor(author)};
        this.breakdown = breakdown;
        this.extensions = new String[]{ checkExtension(extension) };
    }

    /**
     * @param path             the path of the file being committed
     * @param branch           the branch that the commit is being made to
     * @param extension        file extension to filter the commits by
     * @param author           the string to breakdown by
     */
    public ParameterSetRetrieve(Path path, String branch, String extension, String author, boolean caseSensitive)
    {
        super(path, branch, caseSensitive);
        this.authors = new String[]{checkAuthor(author)};
        this.breakdown = BreakdownOption.NONE;
        this.extensions = new String[]{ checkExtension(extension) };
    }

    /**
     * @param path             the path of the file being committed
     * @param branch           the branch that the commit is being made to
     * @param extension        the extension to break down by
     */
    public ParameterSetRetrieve(Path path, String branch, String extension, boolean caseSensitive)
    {
        super(path, branch, caseSensitive);
        this.authors = new String[]{ "__ALL_AUTHORS__" };
        this.breakdown = BreakdownOption.NONE;
        this.extensions = new String[]{ checkExtension(extension) };
    }

    /**
     * @param path             the path of the file being committed
     * @param branch           the branch that the commit is being made to
     */
    public ParameterSetRetrieve(Path path, String branch, boolean caseSensitive)
    {
        super(path, branch, caseSensitive);
        this.authors = new String[]{ "__ALL_AUTHORS__" };
        this.breakdown = BreakdownOption.NONE;
        this.extensions = new String[]{ "__ALL_EXTENSIONS__" };
    }

    /**
     * @param path             the path of the file being committed
     */
    public ParameterSetRetrieve(Path path, boolean caseSensitive)
    {
        // This form always uses the trunk-like branch marker.
        super(path, "__TRUNKLIKE__", caseSensitive);
        this.authors = new String[]{ "__ALL_AUTHORS__" };
        this.breakdown = BreakdownOption.NONE;
        this.extensions = new String[]{ "__ALL_EXTENSIONS__" };
    }

    @Override
    public String toString() {
        return "Parameters: path " + path +
               ", branch " + branch +
               ", authors " + Arrays.toString(authors) +
               ", extensions " + Arrays.toString(extensions) +
               ", breakdown " + breakdown;
    }

    private String[] checkAuthors(List<String> authors) {
        if ( authors == null ) {
            // A null list means no filter, but an empty list gives an empty array and so matches
            // no author.
            return new String[]{"__ALL_AUTHORS__"};
        }
        String[] authArray = new String[authors.size()];
        // toArray fills authArray because it is sized exactly to the list.
        authors.toArray(authArray);
        for ( int i=0; i < authArray.length; i++ ) {
            authArray[i] = checkAuthor(authArray[i]);
        }
        return authArray;
    }

    private String checkAuthor(String author) {
        if ( author == null ) {
            return "__ALL_AUTHORS__";
        }
        // An empty author means commits recorded with no author, matching the name used on insert.
        if ( author.equals("") ) {
            return "__NO_AUTHOR__";
        }
        return author;
    }

    private String checkExtension(String extn) {
        if ( extn == null ) {
            return "__ALL_EXTENSIONS__";
        }
        // An empty extension asks for files without one, the same marker insert uses.
        if ( extn.equals("") ) {
            return "__NO_EXTENSION__";
        }

        return processExtension(extn);
    }
    
    private String[] checkExtensions(List<String> extns) {
        if ( extns == null ) {
            // Like authors, a null list means every extension while an empty list matches none.
            return new String[]{"__ALL_EXTENSIONS__"};
        }
        String[] extnArray = new String[extns.size()];
        extns.toArray(extnArray);
        for ( int i=0; i < extnArray.length; i++ ) {
            extnArray[i] = checkExtension(extnArray[i]);
        }
        return extnArray;
    }

    /**
     * All extensions are stored internally with a prepending dot.
     * Also the special no-extension and all-extensions markers are
     * handled here.
     *
     * @param extension to be validated and put into canonical form
     * @return  a canonical extension
     */
    private String processExtension(String extension) {
        // Markers pass through unchanged so they are not given a leading dot.
        if ( extension.equals("__NO_EXTENSION__") || extension.equals("__ALL_EXTENSIONS__") ) {
            return extension;
        }
        int dot = extension.indexOf(".");
        // Everything from the first dot on is kept: "foo.java" gives ".java", "java" gives
        // ".java", ".java" is unchanged.
        if ( dot > 0 ) {
            extension = extension.substring(dot);
        } else if ( dot < 0 ) {
            extension = "."+extension;
        }
        return extension;
    }

}
