package com.evbevex.fisheye.svn.diff;

import com.evbevex.fisheye.Path;
import com.evbevex.fisheye.io.LineReader;
import com.evbevex.fisheye.io.ReaderLineReader;
import com.evbevex.fisheye.svn.SvnThrottledClient;
import com.evbevex.fisheye.util.FileUtils;
import com.evbevex.fisheye.util.Throttle;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.tigris.subversion.javahl.Revision;
import org.tigris.subversion.javahl.SVNClient;

import static com.evbevex.fisheye.test.FisheyeTestHelper.run;
import static com.evbevex.fisheye.test.FisheyeTestHelper.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Parses what "svn diff" gives for a real revision (repository made by svnadmin, diff fetched
 * through the scanner's client the way DiffProcessor asks for it) with the DiffRegex patterns.
 */
public class SvnDiffParserTest {
    private File dir;

    @Before
    public void setUp() throws Exception {
        dir = Files.createTempDirectory("svndiff").toFile();
    }

    @After
    public void tearDown() {
        FileUtils.deleteTree(dir);
    }

    @Test
    public void textChangesPropertiesAndBinaryFiles() throws Exception {
        File repo = new File(dir, "repo");
        File wc = new File(dir, "wc");
        run(dir, "svnadmin", "create", repo.getPath());
        String url = repo.toURI().toString().replaceFirst("^file:/+", "file:///");
        run(dir, "svn", "checkout", "-q", url, wc.getPath());
        write(new File(wc, "f.txt"), "a\nb\nc\n");
        write(new File(wc, "b.bin"), "\u0000\u0001bin");
        run(wc, "svn", "add", "-q", "f.txt", "b.bin");
        run(wc, "svn", "propset", "-q", "custom", "v1", "f.txt");
        run(wc, "svn", "commit", "-q", "-m", "one");
        write(new File(wc, "f.txt"), "a\nB\nc\nd\n");
        write(new File(wc, "b.bin"), "\u0000\u0002bin");
        run(wc, "svn", "propset", "-q", "custom", "v2", "f.txt");
        run(wc, "svn", "propset", "-q", "other", "x", "f.txt");
        run(wc, "svn", "commit", "-q", "-m", "two");

        SvnThrottledClient client = new SvnThrottledClient("test", new Throttle(), new SVNClient(), 0);
        File diffFile = new File(dir, "out.diff");
        client.diff(url, new Revision.Number(2), new Revision.Number(1), new Revision.Number(2), diffFile.getAbsolutePath(), true, true, true, false);

        SvnDiffParser parser = new SvnDiffParser(Locale.US);
        parser.setContext(diffFile, 2);
        parser.setContextPath(new Path("base"));
        DiffListener listener = new DiffListener();
        ReaderLineReader reader = new ReaderLineReader(LineReader.Mode.MODE_MIXED,
                new BufferedReader(new InputStreamReader(new FileInputStream(diffFile), StandardCharsets.UTF_8)));
        try {
            parser.process(reader, listener);
        } finally {
            reader.close();
        }

        ChangeInfo text = listener.getInfo(new Path("base/f.txt"));
        assertTrue(text.isFileDiff());
        assertEquals(2, text.getNumAdded());
        assertEquals(1, text.getNumRemoved());
        assertEquals(2, text.getHunks().size());
        Map<String, String> props = new HashMap<String, String>();
        props.put("custom", "v2");
        props.put("other", "x");
        assertEquals(props, text.getUpdatedProperties());

        ChangeInfo binary = listener.getInfo(new Path("base/b.bin"));
        assertTrue(binary.isFileDiff());
        assertEquals(0, binary.getNumAdded());
        assertEquals(0, binary.getNumRemoved());
        assertEquals(2, listener.getChangeInfos().size());
    }
}
