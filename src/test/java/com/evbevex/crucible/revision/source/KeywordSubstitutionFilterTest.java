/*
 * Checks that KeywordSubstitutionFilter.filter collapses expanded version-control keywords of the
 * form "$Name: value $" back to the bare "$Name$" while leaving every other character in place.
 * Each test compares the whole filtered string with an expected string, so any change to
 * surrounding text or whitespace fails it. The cases cover the full recognised keyword set,
 * several keywords on one line, an unrecognised name and a malformed marker, and the last two must
 * pass through unchanged.
 */
package com.evbevex.crucible.revision.source;

import org.hamcrest.core.Is;
import org.junit.Assert;
import org.junit.Test;

public class KeywordSubstitutionFilterTest {

    @Test
    public void filterAllKeywords() {
        // The input mixes Subversion-style and CVS/RCS-style expansions; the two $Header lines
        // show that both value formats of one keyword must be reduced.
        String text =
            "Lorem ipsum ABC $LastChangedDate: 2006-07-22 21:42:37 -0700 (Sat, 22 Jul 2006) $ DEF\n"
            + "ABC $Date: 2006-03-15 02:33:03 -0500 (Wed, 15 Mar 2006) $ DEF \n"
            + "ABC $LastChangedRevision: 12345 $ DEF\n"
            + "ABC $Revision: 12345 $ DEF\n"
            + "ABC $Rev: 12345 $ DEF\n"
            + "ABC $LastChangedBy: alice $ DEF\n"
            + "ABC $Author: alice $ DEF\n"
            + "ABC $HeadURL: http://svn/trunk/abc $ DEF\n"
            + "ABC $URL: http://svn/trunk/main.c $ DEF\n"
            + "ABC $Header: http://svn/trunk/main.c 12345 2020-01-01 23:59:59Z alice $ \n"
            + "ABC $Header: /cvsroot/abc/main.c,v 1.1.1 2020/01/01 23:59:59 alice Exp $ \n"
            + "ABC $Id: main.c 12345 2020-01-01 23:59:59Z alice $ DEF\n"
            + "ABC $Name: alice $ DEF\n"
            + "ABC $Locker: alice $ DEF\n"
            + "ABC $Log: main.c,v $\n" +
                "Revision 1.1.1 2020/01/01 23:59:59 alice\n" +
                "my commit\n" +
                "Revision 1.2 2020/01/02 11:22:33 alice\n" +
                "*** empty log message ***\n"
            + "ABC $RCSfile: main.c,v $ DEF\n"
            + "ABC $Source: /cvsroot/abc/main.c,v $ DEF\n"
            + "ABC $State: Exp $ DEF\n";

        // The trailing space before the newline on the $Date and $Header lines is kept, so only
        // the text between the two dollar signs may be rewritten. The lines after $Log$ also
        // survive, so only the marker itself is collapsed, not the log entries that follow it.
        String expectedText =
            "Lorem ipsum ABC $LastChangedDate$ DEF\n"
            + "ABC $Date$ DEF \n"
            + "ABC $LastChangedRevision$ DEF\n"
            + "ABC $Revision$ DEF\n"
            + "ABC $Rev$ DEF\n"
            + "ABC $LastChangedBy$ DEF\n"
            + "ABC $Author$ DEF\n"
            + "ABC $HeadURL$ DEF\n"
            + "ABC $URL$ DEF\n"
            + "ABC $Header$ \n"
            + "ABC $Header$ \n"
            + "ABC $Id$ DEF\n"
            + "ABC $Name$ DEF\n"
            + "ABC $Locker$ DEF\n"
            + "ABC $Log$\n" +
                "Revision 1.1.1 2020/01/01 23:59:59 alice\n" +
                "my commit\n" +
                "Revision 1.2 2020/01/02 11:22:33 alice\n" +
                "*** empty log message ***\n"
            + "ABC $RCSfile$ DEF\n"
            + "ABC $Source$ DEF\n"
            + "ABC $State$ DEF\n";

        Assert.assertThat(KeywordSubstitutionFilter.filter(text), Is.is(expectedText));
    }

    /**
     * Three markers share one line, so each match must stop at its own closing dollar; a match
     * that ran to the last dollar would turn the input into a single "$Rev$".
     */
    @Test
    public void filterMultipleOccurrences() {
        String text = 
                "Lorem ipsum $Rev: 1 $ $Rev: 2 $ $Rev: 3 $";
        String expectedText =
                "Lorem ipsum $Rev$ $Rev$ $Rev$";
        
        Assert.assertThat(KeywordSubstitutionFilter.filter(text), Is.is(expectedText));
    }

    @Test
    public void doNotFilterUnknownKeywords() {
        // The marker is well formed but its name is not a known keyword, so it must be left as is;
        // the filter therefore works from a fixed set of names, not any word after a dollar sign.
        String text = 
                "Lorem ipsum $Unknown: value $";
        String expectedText =
                "Lorem ipsum $Unknown: value $";
        
        Assert.assertThat(KeywordSubstitutionFilter.filter(text), Is.is(expectedText));
    }
    
    @Test
    public void doNotFilterCorruptedKeywords() {
        // The text lacks the colon and space after the name and the space before the closing
        // dollar, and it must come out unchanged.
        String text = 
                "Lorem ipsum $Unknown missing comma and space at the end$";
        String expectedText =
                "Lorem ipsum $Unknown missing comma and space at the end$";
        
        Assert.assertThat(KeywordSubstitutionFilter.filter(text), Is.is(expectedText));
    }
}
