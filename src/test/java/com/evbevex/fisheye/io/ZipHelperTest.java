package com.evbevex.fisheye.io;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Assert;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ZipHelperTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Three entries: a directory and two class files. Only the two files are counted, so a full
     * unzip returns 2.
     */
    private static byte[] zip() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ZipOutputStream zout = new ZipOutputStream(bytes);
        zout.putNextEntry(new ZipEntry("org/apache/jsp/"));
        zout.putNextEntry(new ZipEntry("org/apache/jsp/a.class"));
        zout.write("AAA".getBytes("UTF-8"));
        zout.putNextEntry(new ZipEntry("b.class"));
        zout.write("BB".getBytes("UTF-8"));
        zout.close();
        return bytes.toByteArray();
    }

    @Test
    public void testUnzipWritesFilesAndSkipsExistingUnlessOverwrite() throws Exception {
        File dir = tmp.newFolder("classes");
        Assert.assertEquals(2, ZipHelper.unzip(new ByteArrayInputStream(zip()), dir, false));
        Assert.assertEquals("AAA", new String(Files.readAllBytes(new File(dir, "org/apache/jsp/a.class").toPath()), "UTF-8"));

        FileWriter w = new FileWriter(new File(dir, "b.class"));
        w.write("changed");
        w.close();
        // Both files now exist, so without overwrite nothing is written and the count is 0. The
        // edited b.class keeps its text.
        Assert.assertEquals(0, ZipHelper.unzip(new ByteArrayInputStream(zip()), dir, false));
        Assert.assertEquals("changed", new String(Files.readAllBytes(new File(dir, "b.class").toPath()), "UTF-8"));

        // With overwrite both files are written again and the edit to b.class is lost.
        Assert.assertEquals(2, ZipHelper.unzip(new ByteArrayInputStream(zip()), dir, true));
        Assert.assertEquals("BB", new String(Files.readAllBytes(new File(dir, "b.class").toPath()), "UTF-8"));
    }
}
