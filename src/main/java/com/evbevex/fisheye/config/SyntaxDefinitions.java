/*
 * Picks a syntax definition for a file from its name and runs that definition over the file's text
 * to produce highlight regions. At construction, the filename.map in each configured directory is
 * read line by line. Each line pairs a quoted glob with a definition file name, and that
 * definition is loaded and cached by name the first time it is referenced. A lookup walks the glob
 * map and falls back to PASS_THRU when no glob matches. getRegionsForFile combines the lookup with
 * region generation and also reports whether the parser overflowed.
 */
package com.evbevex.fisheye.config;

import com.evbevex.fisheye.io.IOHelper;
import com.evbevex.fisheye.logging.Logs;
import com.evbevex.fisheye.syntax.InputState;
import com.evbevex.fisheye.syntax.RegionList;
import com.evbevex.fisheye.syntax.SyntaxDefinition;
import com.evbevex.fisheye.util.AntGlob;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.LineNumberReader;
import java.io.Reader;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SyntaxDefinitions {
    /**
     * Name of the mapping file looked for in each directory.
     */
    private static final String SYNTAX_DEF_MAP_FILE = "filename.map";

    /**
     * Immutable bundle returned by getRegionsForFile: the regions found, the definition that
     * produced them, and the overflow flag taken from the parse.
     */
    public static class ParseResult {
        private final RegionList regions;
        private final SyntaxDefinition syntaxDefinition;
        private final boolean parserOverflowOccured;

        public ParseResult(RegionList regions, SyntaxDefinition syntaxDefinition, boolean parserOverflowOccured) {
            this.regions = regions;
            this.syntaxDefinition = syntaxDefinition;
            this.parserOverflowOccured = parserOverflowOccured;
        }

        public RegionList getRegions() {
            return regions;
        }

        public SyntaxDefinition getSyntaxDefinition() {
            return syntaxDefinition;
        }

        public boolean isParserOverflowOccured() {
            return parserOverflowOccured;
        }
    }

    // map of filename -> syntaxDefinition
    private final Map nameSyntaxDefMap = new HashMap();

    // map of AntGlob -> syntaxDefinition
    private final Map globSyntaxDefMap = new HashMap();

    /**
     * Searched in list order, both for mapping files and for definition files, so for a given name
     * the earlier directories win.
     */
    private final List syntaxDefDirs; // List<File>

    public SyntaxDefinitions(List syntaxDefDirs) {
        this.syntaxDefDirs = syntaxDefDirs;
        // Mappings are read only here, so later edits to a map file are not picked up by this
        // instance.
        loadFileMappings();
    }

    private void loadFileMappings() {
        // Directories without a regular file named filename.map are skipped. Because an existing
        // glob key is never replaced, the first directory that maps a glob keeps it.
        for (Iterator i = syntaxDefDirs.iterator(); i.hasNext();) {
            File dir = (File) i.next();
            File syntaxDefMapFile = new File(dir, SYNTAX_DEF_MAP_FILE);
            if (syntaxDefMapFile.isFile()) {
                loadFileMappings(syntaxDefMapFile);
            }
        }
    }

    private void loadFileMappings(File syntaxDefMapFile) {
        try {
            LineNumberReader in = new LineNumberReader(new BufferedReader(new FileReader(syntaxDefMapFile)));
            for (String line = in.readLine(); line != null; line = in.readLine()) {
                if (!parseMappingLine(line)) {
                    // A malformed line is logged with its file and line number, then skipped, and
                    // reading carries on with the next line.
                    Logs.APP_LOG.warn("Error parsing " + syntaxDefMapFile + ":" + in.getLineNumber() + ": skipped.");
                }
            }
            in.close();
        } catch (FileNotFoundException e) {
            // Errors are logged, not thrown, so construction still succeeds with whatever mappings
            // were read.
            Logs.APP_LOG.warn("File not found: " + e.getMessage());
            Logs.APP_LOG.warn("No syntax mappings loaded");
        } catch (IOException e) {
            Logs.APP_LOG.warn("Error reading file: " + syntaxDefMapFile);
        }
    }

    private boolean parseMappingLine(String line) {
        //              1 = glob   2         3 = def
        Pattern pattern = Pattern.compile("\"((\\\"|[^\"])*)\"\\s+([\\S]+)");
        String trimmed = line.trim();
        // Blank lines and lines starting with # count as valid and add nothing.
        if (!(trimmed.length() == 0 || trimmed.startsWith("#"))) {
            Matcher m = pattern.matcher(trimmed);
            if (m.matches()) {
                // add filespec->syntaxdef to map
                AntGlob glob = new AntGlob(m.group(1));
                String defName = m.group(3);
                SyntaxDefinition sd = getByFileName(defName);
                // If the definition cannot be loaded, the mapping is dropped, yet the method still
                // returns true, so no warning about the line is logged.
                if (sd != null && !globSyntaxDefMap.containsKey(glob)) {
                    globSyntaxDefMap.put(glob, sd);
                }
            } else {
                // Only a non-empty, non-comment line that fails the pattern is reported as an
                // error.
                return false;
            }
        }
        return true;
    }

    public SyntaxDefinition getSyntaxDefinitionForFile(String filename) {
        // HashMap order is unspecified, so when several globs match a name, which definition wins
        // does not follow the order of the map file.
        for (Iterator globs = globSyntaxDefMap.keySet().iterator(); globs.hasNext();) {
            AntGlob glob = (AntGlob) globs.next();
            if (glob.matches(filename)) {
                return (SyntaxDefinition) globSyntaxDefMap.get(glob);
            }
        }
        return SyntaxDefinition.PASS_THRU;
    }

    public ParseResult getRegionsForFile(String filename, CharSequence input) {
        SyntaxDefinition sd = getSyntaxDefinitionForFile(filename);
        Logs.APP_LOG.debug("mapped " + filename + " to " + sd.getName());
        RegionList regions = new RegionList();
        // Each call gets its own InputState; the overflow flag is read from it only after region
        // generation finishes.
        InputState inputstate = new InputState(input, filename);
        sd.generateRegions(inputstate, regions);
        return new ParseResult(regions, sd, inputstate.getParserOverflowOccured());
    }

    public SyntaxDefinition getByFileName(String defName) {
        // Cache hit. Definitions that fail to load are never cached, so each later request for
        // them searches the disk again.
        SyntaxDefinition sd = (SyntaxDefinition) nameSyntaxDefMap.get(defName);
        if (sd == null) {
            for (Iterator iterator = syntaxDefDirs.iterator(); iterator.hasNext();) {
                File dir = (File) iterator.next();
                File syntaxDefFile = new File(dir, defName);
                // If a file in an earlier directory fails to parse, the search moves on to the
                // next directory; the first one that parses is cached.
                if (syntaxDefFile.isFile()) {
                    sd = loadSyntaxDef(defName, syntaxDefFile);
                    if (sd != null) {
                        Logs.APP_LOG.debug("Loaded syntax definition '" + defName + "'");
                        nameSyntaxDefMap.put(defName, sd);
                        break;
                    }
                }
            }
        }
        return sd;
    }

    /**
     * Returns null on a parse failure, after logging each collected error, and also on a read
     * error.
     */
    private SyntaxDefinition loadSyntaxDef(String defName, File syntaxDefFile) {
        SyntaxDefinition sd = null;
        List errors = new LinkedList();
        Reader in = null;
        try {
            in = new FileReader(syntaxDefFile);
            sd = SyntaxDefinition.parse(in, errors);
            if (sd == null) {
                Logs.APP_LOG.warn("Failed to parse '" + defName + "':");
                for (Iterator err = errors.iterator(); err.hasNext();) {
                    Logs.APP_LOG.warn(defName + ":" + err.next());
                }
            }
        } catch (IOException e) {
            Logs.APP_LOG.warn("Error reading syntax definition '" + defName + "': " + e.getMessage());
        } finally {
            // Runs on every path, including after a parse failure or an IOException.
            IOHelper.close(in);
        }
        return sd;
    }
}
