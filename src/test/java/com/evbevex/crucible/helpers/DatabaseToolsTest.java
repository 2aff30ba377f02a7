package com.evbevex.crucible.helpers;

import com.evbevex.crucible.hibernate.DbVersion;
import com.evbevex.fisheye.io.IOHelper;

import java.io.File;
import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The database tools run as their users run them: each its own JVM, on an instance directory, from a
 * working directory.
 */
public class DatabaseToolsTest {
    /**
     * The project root is taken to be the working directory, because src/main/home and the mapping
     * files are resolved against it.
     */
    private static final File BASEDIR = new File(System.getProperty("user.dir")).getAbsoluteFile();
    private static final String METRICS_NS = "<metrics xmlns=\"http://www.evbevex.com/crucible/metrics-1\">";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private String out;
    private String err;

    /**
     * Starts a fresh JVM with this test's class path and the home and instance properties, in the
     * given working directory. Output goes to files that are read only after the child exits. Each
     * call overwrites out and err.
     */
    private int run(File dir, File inst, String mainClass, String... args) throws Exception {
        List<String> cmd = new ArrayList<String>(Arrays.asList(
                new File(System.getProperty("java.home"), "bin/java").getPath(),
                "-cp", System.getProperty("java.class.path"),
                "-Dfisheye.home=" + new File(BASEDIR, "src/main/home"),
                "-Dfisheye.inst=" + inst,
                mainClass));
        cmd.addAll(Arrays.asList(args));
        File outFile = tmp.newFile();
        File errFile = tmp.newFile();
        Process p = new ProcessBuilder(cmd).directory(dir)
                .redirectOutput(outFile).redirectError(errFile).start();
        int rc = p.waitFor();
        out = IOHelper.copyFileToString(outFile);
        err = IOHelper.copyFileToString(errFile);
        return rc;
    }

    @Test
    public void createDbWritesSchemaAndDropScriptsAndStoresTheVersion() throws Exception {
        File dir = tmp.newFolder("work");
        File inst = tmp.newFolder("inst");
        // The child's error output serves as the assertion message, so a failed run shows its
        // stack trace.
        assertEquals(err, 0, run(dir, inst, CreateDB.class.getName(), "schema.sql"));
        assertTrue(out, out.contains("Created DB schema, see: schema.sql"));

        String ddl = IOHelper.copyFileToString(new File(dir, "schema.sql"));
        // The drop script is looked for next to schema.sql in the working directory, although only
        // the schema file name is passed.
        String drop = IOHelper.copyFileToString(new File(dir, "drop-schema.sql"));
        assertTrue(drop, drop.contains("drop table cru_review "));
        // the script builds the review tables on an empty database
        Connection mem = DriverManager.getConnection("jdbc:hsqldb:mem:createdbtest", "sa", "");
        Statement st = mem.createStatement();
        // Statements are split on a semicolon followed by a newline, so a statement spanning lines
        // must not contain that sequence inside it.
        for (String sql : ddl.split(";\n")) {
            if (sql.trim().length() > 0) {
                st.executeUpdate(sql);
            }
        }
        for (String table : new String[]{"CRU_REVIEW", "CRU_REVIEW_PARTICIPANT", "CRU_COMMENT", "CRU_FRX", "CRUVERSION"}) {
            assertTrue(table, mem.getMetaData().getTables(null, null, table, null).next());
        }
        st.execute("SHUTDOWN");
        mem.close();

        // CreateDB also creates a file database under the instance directory, and version row 1
        // there must hold the current schema version.
        Connection db = DriverManager.getConnection("jdbc:hsqldb:file:" + inst + "/var/data/crudb/crucible", "sa", "");
        ResultSet rs = db.createStatement().executeQuery("SELECT version FROM cruversion WHERE version_id = 1");
        assertTrue(rs.next());
        assertEquals(DbVersion.DATABASE_VERSION, rs.getInt(1));
        // SHUTDOWN closes the file database before the temporary folder is deleted.
        db.createStatement().execute("SHUTDOWN");
        db.close();
    }

    @Test
    public void manageMetricsConfigStoresReadsAndReplacesValidConfigs() throws Exception {
        File inst = tmp.newFolder("inst");
        File first = write("first.xml", METRICS_NS + "<review><field name=\"rank\"><type><integer min=\"1\" max=\"5\"/></type></field></review></metrics>");
        File second = write("second.xml", METRICS_NS + "<comment><field name=\"severity\"><type><string/></type></field></comment></metrics>");
        File bad = write("bad.xml", METRICS_NS + "<review><field><type><float/></type></field></review></metrics>");
        String tool = ManageMetricsConfig.class.getName();

        // The instance directory also serves as the working directory, so relative paths inside
        // the tool resolve there.
        assertEquals(0, run(inst, inst, tool, "new", first.getPath()));
        Matcher m = Pattern.compile("Saved .*first.xml as version (\\d+)").matcher(out);
        assertTrue(out + err, m.find());
        String version = m.group(1);

        // Exit codes of the following calls are not checked; only their output is.
        run(inst, inst, tool, "current");
        assertTrue(out + err, out.contains("name=\"rank\""));
        run(inst, inst, tool, "get", version);
        assertTrue(out + err, out.contains("name=\"rank\""));

        // Replacing keeps the version number the same, and the old content is gone afterwards.
        run(inst, inst, tool, "replace", second.getPath(), version);
        assertTrue(out + err, out.contains("as version " + version));
        run(inst, inst, tool, "get", version);
        assertTrue(out + err, out.contains("name=\"severity\"") && !out.contains("rank"));

        // a file that fails metrics-1.xsd is refused and stores nothing
        run(inst, inst, tool, "new", bad.getPath());
        assertTrue(err, err.contains("not valid"));
        assertFalse(out, out.contains("Saved"));
        run(inst, inst, tool, "current");
        assertTrue(out + err, out.contains("name=\"severity\""));
    }

    @Test
    public void dbLintPassesTheShippedMappingsAndReportsABrokenOne() throws Exception {
        // Run from the project root so DbLint reads the shipped mappings under src/main/resources.
        assertEquals(err, 0, run(BASEDIR, tmp.getRoot(), DbLint.class.getName()));
        assertFalse(err, err.contains("errors"));

        // Renaming the table to "Review" breaks two rules at once, the lower-case rule and the
        // prefix rule, giving exactly two errors and exit code 255.
        File copy = copyMappings("table=\"cru_review\"", "table=\"Review\"");
        assertEquals(255, run(copy, tmp.getRoot(), DbLint.class.getName()));
        assertTrue(err, err.contains("Mapping files have 2 errors"));
        assertTrue(err, err.contains("In Review.hbm.xml: Review must be lower case"));
        assertTrue(err, err.contains("In Review.hbm.xml: Review must be prefixed with cru_ or cwd_"));
    }

    @Test
    public void dbLintReportsAMappedClassThatIsNotOnTheClasspath() throws Exception {
        File copy = copyMappings("name=\"com.evbevex.crucible.model.Review\"", "name=\"com.evbevex.crucible.model.NoSuchReview\"");
        assertEquals(err, 255, run(copy, tmp.getRoot(), DbLint.class.getName()));
        assertTrue(err, err.contains("In Review.hbm.xml: Class com.evbevex.crucible.model.NoSuchReview Not found"));
    }

    private File write(String name, String text) throws IOException {
        File f = tmp.newFile(name);
        IOHelper.copyStringToFile(text, f);
        return f;
    }

    /** The shipped mappings, copied under a new base directory with one text replaced. */
    private File copyMappings(String from, String to) throws IOException {
        // newFolder fails if the folder already exists, so this may be called only once per test.
        File copy = tmp.newFolder("copy");
        for (String name : com.evbevex.crucible.hibernate.Config.HIBERNATE_MAPPING_FILES) {
            File file = new File(copy, "src/main/resources/" + name);
            file.getParentFile().mkdirs();
            String mapping = IOHelper.copyFileToString(new File(BASEDIR, "src/main/resources/" + name));
            // The replacement is applied to every mapping file, not only to Review.hbm.xml.
            IOHelper.copyStringToFile(mapping.replace(from, to), file);
        }
        return copy;
    }
}
