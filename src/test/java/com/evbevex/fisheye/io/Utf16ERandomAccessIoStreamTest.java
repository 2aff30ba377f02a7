package com.evbevex.fisheye.io;

import java.io.File;
import java.nio.file.Files;

import org.junit.Assert;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class Utf16ERandomAccessIoStreamTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void testPositionsCountChars() throws Exception {
        File f = tmp.newFile("text");
        Files.write(f.toPath(), "a\u20acb\n".getBytes(Utf16ERandomAccessIoStream.UTF_16LE));
        Utf16ERandomAccessIoStream in = new Utf16ERandomAccessIoStream(new BufferedRandomAccessInputStream(f));
        try {
            // The file holds 8 bytes of UTF-16LE, but length, seek and the pointer all count
            // 2-byte characters, so length is 4 and seek(3) lands on the newline.
            Assert.assertEquals(4, in.length());
            Assert.assertEquals('a', in.read());
            Assert.assertEquals('\u20ac', in.read());
            Assert.assertEquals(2, in.getFilePointer());
            in.seek(1);
            Assert.assertEquals('\u20ac', in.read());
            in.seek(3);
            Assert.assertEquals('\n', in.read());
            Assert.assertEquals(-1, in.read());
        } finally {
            in.close();
        }
    }
}
