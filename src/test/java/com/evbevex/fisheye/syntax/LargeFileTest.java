/*
 * Feeds large or awkward sample files through the shipped syntax definitions and checks that the
 * parser reports no overflow. Each file is read through a buffered random-access stream wrapped as
 * a CharSequence. The name passed alongside it picks the syntax definition, so that name can
 * differ from the file on disk. One helper also turns a StackOverflowError that escapes the parser
 * into an ordinary test failure.
 */
package com.evbevex.fisheye.syntax;

import com.evbevex.fisheye.config.SyntaxDefinitions;
import com.evbevex.fisheye.io.BufferedCharSequence;
import com.evbevex.fisheye.io.BufferedRandomAccessInputStream;
import com.evbevex.fisheye.test.FisheyeTestEnv;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.LinkedList;
import java.util.List;

import junit.framework.TestCase;

import org.junit.Assert;

public class LargeFileTest extends TestCase {

    /**
     * The %s is filled with the logical file name, not the path on disk.
     */
    public static final String STACK_OVERFLOW_ERROR_OCCURRED_ON_S_FILE = "StackOverflowError occurred on %s file";
    private SyntaxDefinitions sds;

    /**
     * Definitions are reloaded from the resources syntax directory before every test.
     */
    @Override
    protected void setUp() throws Exception {
        List<File> dirs = new LinkedList<File>();
        dirs.add(new File(FisheyeTestEnv.WORKSPACE_DIR, "fecru-zip/src/main/resources/syntax"));
        sds = new SyntaxDefinitions(dirs);
    }

    /**
     * fileWithPath is resolved against the workspace directory, and filename alone decides which
     * definition is used. A missing file throws FileNotFoundException.
     */
    private SyntaxDefinitions.ParseResult parseFile(String fileWithPath, String filename) throws FileNotFoundException {
        BufferedRandomAccessInputStream in = new BufferedRandomAccessInputStream(new File(FisheyeTestEnv.WORKSPACE_DIR, fileWithPath));
        return sds.getRegionsForFile(filename, new BufferedCharSequence(in));
    }
    
    public void testFE114() throws Exception {
        // The logical name project.xml, not the path on disk, chooses the definition applied to
        // this file.
        SyntaxDefinitions.ParseResult result = parseFile("test/testfiles/syntax/FE-144_project.xml", "project.xml");
        assertFalse(result.isParserOverflowOccured());
    }

    public void testVeryLargeFile() throws Exception {
        SyntaxDefinitions.ParseResult result = parseFile("test/testfiles/syntax/FE-92_FormHelperTest.php", "FormHelperTest.php");
        assertFalse(result.isParserOverflowOccured());
    }

    public void testFE182() throws Exception {
        SyntaxDefinitions.ParseResult result = parseFile("test/testfiles/syntax/FE-182_long_string_literal.php", "long_string_literal.php");
        assertFalse(result.isParserOverflowOccured());
    }

    /**
     * Four files in four languages each go through the same overflow check, and the first failure
     * stops the rest.
     */
    public void testFE5320FilesContainingLongLine() throws Exception {
        parseFileFailOnStackOverflow("test/testfiles/syntax/FE-5320-long_line.cs", "FE-5320-long_line.cs");
        parseFileFailOnStackOverflow("test/testfiles/syntax/python_test.py", "python_test.py");
        parseFileFailOnStackOverflow("test/testfiles/syntax/FE-5320-long_line.vb", "FE-5320-long_line.vb");
        parseFileFailOnStackOverflow("test/testfiles/syntax/FE-5320-long_line.pl", "FE-5320-long_line.pl");
    }

    /**
     * Overflow is checked two ways. An overflow the parser reports through its result fails the
     * assertion. A StackOverflowError thrown out of the parser is caught and fails with the same
     * message.
     */
    private void parseFileFailOnStackOverflow(String fileWithPath, String filename) throws FileNotFoundException {
        try {
            SyntaxDefinitions.ParseResult result = parseFile(fileWithPath, filename);
            assertFalse(String.format(STACK_OVERFLOW_ERROR_OCCURRED_ON_S_FILE, filename), result.isParserOverflowOccured());
        } catch (StackOverflowError e) {
            Assert.fail(String.format(STACK_OVERFLOW_ERROR_OCCURRED_ON_S_FILE, filename));
        }
    }

    public void testFE237() throws Exception {
        // Each listed extension reparses the same sample file under a different name, so adding
        // entries tests more definitions against that input.
        String[] extns = {
                "php",
        };
        for (String ext : extns) {
            System.out.println("ext = " + ext);
            SyntaxDefinitions.ParseResult result = parseFile("test/testfiles/syntax/FE-237_bad_php_begin.php", "bad_php_begin." + ext);
            assertFalse(result.isParserOverflowOccured());
        }
    }

    public void testHTMLSyntaxHighlighting() throws FileNotFoundException {
        SyntaxDefinitions.ParseResult result = parseFile("test/testfiles/syntax/FE-237_html_syntax_test.html", "html_syntax_test.html");
        assertFalse(result.isParserOverflowOccured());
    }

    /**
     * The check is that parsing this JavaScript sample completes without the parser reporting an
     * overflow.
     */
    public void testJavascriptRegexHighlightingStackOverflow() throws FileNotFoundException {
        SyntaxDefinitions.ParseResult result = parseFile("test/testfiles/syntax/FE-521_javascript_regex_highlight_stackoverflow.js", "FE-521_javascript_regex_highlight_stackoverflow.js");
        assertFalse(result.isParserOverflowOccured());
    }
}
