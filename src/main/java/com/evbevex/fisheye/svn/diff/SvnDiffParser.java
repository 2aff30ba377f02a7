/*
 * Turns the text of a Subversion-style unified diff into calls on an SvnDiffListener. process
 * reads line by line and hands each file or property-change header to a handler, and file handlers
 * pass each hunk to processSection. Each handler stops by pushing the first line that is not its
 * own back into a one-line read-ahead slot, so its caller reads that line next. Lines are
 * recognised by regexes loaded per locale from a resource bundle and cached statically, with the
 * default patterns tried as a fallback. setContext supplies the revision and file named in error
 * messages, and setContextPath supplies an optional base for parsed paths.
 */
package com.evbevex.fisheye.svn.diff;

import com.evbevex.fisheye.Path;
import com.evbevex.fisheye.io.ReaderLineReader;
import com.evbevex.fisheye.logging.Logs;
import com.evbevex.fisheye.util.diff.SectionSpec;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SvnDiffParser {
    private ReaderLineReader reader;
    private SvnDiffListener listener;
    private String readAhead = null;
    private long revision;
    private File diffFile;
    private Path contextPath;

    /**
     * Shared cache of compiled patterns keyed by Locale.toString(); the constructor reads and
     * fills it only while synchronized on it.
     */
    private static final Map<String, Map<String, Pattern>> localePatterns =
            new HashMap<String, Map<String, Pattern>>();

    private static final String INDEX_KEY = "index";
    private static final String PROPCHANGE_KEY = "propchange";
    private static final String NONDISPLAY_KEY = "nondisplay";
    private static final String FROM_KEY = "fromheader";
    private static final String TO_KEY = "toheader";
    private static final String PROPNAME_KEY = "name";
    private static final String PROP_ADD_KEY = "propAdd";
    private static final String PROP_DEL_KEY = "propDel";
    private static final String PROP_MERGINFO_KEY = "propMerge";

    /**
     * Every key listed here must exist in the bundle, because loadBundleMap calls getString, which
     * throws MissingResourceException for a missing key.
     */
    private static final String[] KEYS = new String[]{
            INDEX_KEY,
            PROPCHANGE_KEY,
            NONDISPLAY_KEY,
            FROM_KEY,
            TO_KEY,
            PROPNAME_KEY,
            PROP_ADD_KEY,
            PROP_DEL_KEY,
            PROP_MERGINFO_KEY,
    };

    private Map<String, Pattern> patternMap;

    private static final Map<String, Pattern> defaultMap = new HashMap<String, Pattern>();

    private static final String REGEX_BUNDLE = "com.evbevex.fisheye.svn.diff.DiffRegex";

    static {
        // The root locale loads the base bundle; its patterns are also cached under the en_US key,
        // so US parsers reuse them without another lookup.
        ResourceBundle rb = ResourceBundle.getBundle(REGEX_BUNDLE, new Locale(""));
        loadBundleMap(rb, defaultMap);
        localePatterns.put(Locale.US.toString(), defaultMap);
    }

    public SvnDiffParser(Locale locale) {
        String lcKey = locale.toString();
        synchronized (localePatterns) {
            if (!localePatterns.containsKey(lcKey)) {
                ResourceBundle rb = ResourceBundle.getBundle(REGEX_BUNDLE, locale);
                Map<String, Pattern> patterns;
                // An empty language means the lookup fell back to the base bundle, so the existing
                // defaultMap is shared rather than compiling the same patterns again; that shared
                // identity also lets matches skip a redundant second attempt.
                if (rb.getLocale().getLanguage().equals("")) {
                    patterns = defaultMap;
                }
                else {
                    patterns = new HashMap<String, Pattern>();
                    loadBundleMap(rb, patterns);
                }
                localePatterns.put(lcKey, patterns);
            }
        }
        patternMap = localePatterns.get(lcKey);
    }

    private static void loadBundleMap(ResourceBundle rb, Map<String, Pattern> patterns) {
        for (String key : KEYS) {
            String pattern = rb.getString(key);
            Pattern p = Pattern.compile(pattern);
            patterns.put(key, p);
        }
    }

    public void setContext(File diffFile, long revision) {
        this.revision = revision;
        this.diffFile = diffFile;
    }

    public void setContextPath(Path contextPath) {
        this.contextPath = contextPath;
    }

    /**
     * Returns a matcher that has already found a match, or null; locale output that fails the
     * locale pattern is retried against the default patterns.
     */
    private Matcher matches(String s, String patternKey) {
        Matcher m = matchPattern(patternMap, patternKey, s);
        if (m == null && patternMap != defaultMap) {
            m = matchPattern(defaultMap, patternKey, s);
        }
        return m;
    }

    private Matcher matchPattern(Map<String, Pattern> map, String key, String s) {
        Matcher m = null;
        Pattern p = map.get(key);
        if (p != null) {
            m = p.matcher(s);
            // find rather than matches, so a pattern can hit anywhere in the line unless it is
            // anchored.
            if (!m.find()) {
                m = null;
            }
        }
        return m;
    }

    /**
     * The slot holds a single line, so two pushBack calls without a read in between lose the first
     * line.
     */
    private String readLine() throws IOException {
        String ret;
        if (readAhead != null) {
            ret = readAhead;
            readAhead = null;
        }
        else {
            ret = reader.readLine(1000);
        }
        return ret;
    }

    private void pushBack(String line) {
        readAhead = line;
    }

    /**
     * Parsing exceptions are rethrown unchanged so they are not logged or wrapped twice; for
     * revision 42 the log names the range "41:42".
     */
    private void reportError(Throwable t) throws SvnDiffParsingException {
        if (t instanceof SvnDiffParsingException) {
            throw (SvnDiffParsingException) t;
        }
        else {
            String msg = t.getClass().toString() + ":" + t.getMessage();
            Logs.APP_LOG.error("Error processing diff " + (revision - 1) + ":" + revision + " in " + diffFile + " - " + msg);
            throw new SvnDiffParsingException(msg, t);
        }
    }

    private void reportError(String msg) throws SvnDiffParsingException {
        Logs.APP_LOG.error("Error processing diff " + (revision - 1) + ":" + revision + " in " + diffFile + " - " + msg);
        throw new SvnDiffParsingException(msg);
    }

    /**
     * Blank lines between blocks are skipped and any other unrecognised line is an error; every
     * exception, including ones thrown by the listener, goes through reportError, and finally
     * clears readAhead so a pushed-back line does not carry into the next call.
     */
    public void process(ReaderLineReader r, SvnDiffListener listener) throws SvnDiffParsingException {
        this.reader = r;
        this.listener = listener;
        try {
            String line;
            while ((line = readLine()) != null) {
                Matcher m = matches(line, INDEX_KEY);
                if (m != null) {
                    processFileChange(m.group(1));
                    continue;
                }
                m = matches(line, PROPCHANGE_KEY);
                if (m != null) {
                    processPropertyChange(m.group(1));
                    continue;
                }
                if (line.trim().length() == 0) {
                    // skip blank lines
                    continue;
                }

                reportError("Unexpected line in overall diff, line = [" + line + "]");
            }
        }
        catch (Exception e) {
            reportError(e);
        }
        finally {
            readAhead = null;
        }
    }

    private void processFileChange(String s) throws IOException {
        Path p = getPath(s);
        listener.indexMark(p);

        // The separator line after the index header is read straight from the reader; readAhead is
        // empty here because the header itself was just taken through readLine.
        reader.readLine();
        String line;
        while ((line = readLine()) != null) {
            if (matches(line, FROM_KEY) != null) {
                // Drops the header's first four characters, the marker and the space after it.
                listener.fromHeader(p, line.substring(4));
                continue;
            }

            if (matches(line, TO_KEY) != null) {
                listener.toHeader(p, line.substring(4));
                continue;
            }

            if (matches(line, NONDISPLAY_KEY) != null) {
                // non-displayable file
                reader.readLine();
                continue;
            }

            if (SectionSpec.isValidSection(line)) {
                processSection(p, line);
                continue;
            }

            // Lines matching none of the tests below are skipped without an error.
            if (line.trim().length() == 0) {
                // blank line.. ignore it.
                continue;
            }

            // A new file or property block ends this file; the header is pushed back for process,
            // and endFile still fires.
            if (matches(line, INDEX_KEY) != null || matches(line, PROPCHANGE_KEY) != null) {
                pushBack(line);
                break;
            }
        }
        listener.endFile();
    }

    private Path getPath(String s) {
        Path p;
        if (contextPath == null) {
            p = new Path(s.replace('\\', '/'));
        }
        else {
            p = new Path(contextPath, s.replace('\\', '/'));
        }
        return p;
    }

    /**
     * The value starts after the first five characters of the add or delete line and runs across
     * following lines, joined with newlines, until a property or file header appears; blank lines
     * inside are kept and only the outer whitespace is trimmed.
     */
    private String readPropertyValue(String firstLine) throws IOException {
        StringBuffer buffer = new StringBuffer(firstLine.substring(5));
        // keep reading lines until we hit a recognized line
        String line;
        while ((line = readLine()) != null) {
            if (matches(line, PROP_ADD_KEY) != null ||
                    matches(line, PROP_DEL_KEY) != null ||
                    matches(line, PROPNAME_KEY) != null ||
                    matches(line, INDEX_KEY) != null ||
                    matches(line, PROPCHANGE_KEY) != null) {
                // got another property change line, push back and stop reading.
                pushBack(line);
                break;
            }
            buffer.append("\n");
            buffer.append(line);
        }
        return buffer.toString().trim();
    }

    /**
     * propName carries over from the latest name line to the following add, delete and merge
     * lines, and stays null if none came first; any other line ends the block and is pushed back
     * for process to judge.
     */
    private void processPropertyChange(String fileName) throws IOException {
        Path p = getPath(fileName);
        listener.propertyIndexMark(p);

        reader.readLine(); // skip ===
        String propName = null;
        String line;
        Matcher m;
        while ((line = readLine()) != null) {
            if ((m = matches(line, PROPNAME_KEY)) != null) {
                // The name is the second capture group of the name pattern.
                propName = m.group(2);
                continue;
            }
            if (matches(line, PROP_ADD_KEY) != null) {
                listener.updateProperty(p, propName, readPropertyValue(line));
                continue;
            }

            if (matches(line, PROP_DEL_KEY) != null) {
                listener.removeProperty(p, propName, readPropertyValue(line));
                continue;
            }

            if (matches(line, PROP_MERGINFO_KEY) != null) {
                listener.updateProperty(p, propName, readPropertyValue(line));
                continue;
            }

            pushBack(line);
            break;
        }
    }

    /**
     * count tallies lines of the new version (added plus context) and dcount lines of the old
     * version (removed plus context); for header counts from 2 and to 3, the lines " a", "+b", "
     * c" give dcount 2 and count 3, so the next unprefixed line is pushed back.
     */
    private void processSection(Path p, String line) throws IOException {
        SectionSpec ss = new SectionSpec(line);
        listener.section(p, ss);
        int count = 0, dcount = 0;
        while ((line = readLine()) != null) {
            if (line.startsWith("+")) {
                listener.addLine(p, line.substring(1));
                count++;
                continue;
            }
            if (line.startsWith("-")) {
                listener.removeLine(p, line.substring(1));
                dcount++;
                continue;
            }
            if (line.startsWith(" ")) {
                listener.contextLine(p, line.substring(1));
                count++;
                dcount++;
                continue;
            }
            // The no-newline marker counts toward neither total.
            if (line.startsWith("\\")) {
                // NoNewLineAtEndOfFile, ignore
                continue;
            }

            // An unprefixed line that arrives before either count reaches its header value is
            // skipped and the hunk continues.
            if ((dcount == ss.getFromCount() && count == ss.getToCount()) ||
                    (dcount > ss.getFromCount()) || (count > ss.getToCount())
                    ) {
                // the section is finished, the next line is another section
                // or something else not relevant
                pushBack(line);
                break;
            }
        }

        // Also reached at end of input, so each section call is matched by an endSection.
        listener.endSection();
    }
}
