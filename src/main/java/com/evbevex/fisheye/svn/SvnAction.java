package com.evbevex.fisheye.svn;

/**
 * The action codes of a Subversion changed path: A(dded), D(eleted), M(odified), R(eplaced).
 */
public class SvnAction {
    public static final char ADD = 'A';
    public static final char DELETE = 'D';
    public static final char MODIFY = 'M';
    public static final char REPLACE = 'R';

    public static boolean isAddAction(char action) {
        return action == ADD;
    }

    public static boolean isDeleteAction(char action) {
        return action == DELETE;
    }

    /**
     * True for the actions that leave content behind which a diff can describe.
     */
    public static boolean isDiffableAction(char action) {
        // DELETE is excluded, since it leaves no content to diff; REPLACE counts.
        return action == ADD || action == MODIFY || action == REPLACE;
    }
}
