/*
 * Feeds a recorded Perforce output file through P4InputDemuxer with four expected file specs, each
 * paired with a long value, and a callback that prints each spec it is handed and closes its
 * stream. There are no assertions, so the test passes when process completes without throwing an
 * IOException or P4ClientException.
 */
package com.evbevex.fisheye.perforce;

import com.evbevex.fisheye.perforce.client.P4ClientException;
import com.evbevex.fisheye.perforce.client.P4FileSpec;
import com.evbevex.fisheye.perforce.client.P4InputDemuxer;
import com.evbevex.fisheye.test.FisheyeTestEnv;

import it.unimi.dsi.fastutil.objects.Object2LongMap;
import it.unimi.dsi.fastutil.objects.Object2LongOpenHashMap;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.junit.Test;

public class MultiOutputTest {

    @Test
    public void testMultiOutput() throws IOException, P4ClientException {
        String content = "test/testfiles/p4/output/fsh2516.txt";
        File printOutput =
                new File(FisheyeTestEnv.WORKSPACE_DIR, content);

        // The try-with-resources closes the input stream whether process returns normally or
        // throws.
        try (FileInputStream fis = new FileInputStream(printOutput)) {
            Object2LongMap<P4FileSpec> files =
                    new Object2LongOpenHashMap<>();
            // The values come in pairs: both syslog.h specs map to 2731 and both syslog.cpp specs
            // map to 484, so the map holds four distinct keys but only two distinct values.
            files.put(
                    P4FileSpec.match("//depot/xtrade/main/src/xwgran/syslog.h#1"),
                    2731);
            files.put(
                    P4FileSpec.match("//depot/xtrade/main/src/syslog/syslog.cpp#1"),
                    484);
            files.put(
                    P4FileSpec.match("//depot/xtrade/main/src/xwgran/syslog.cpp#1"),
                    484);
            files.put(
                    P4FileSpec.match("//depot/xtrade/main/src/syslog/syslog.h#1"),
                    2731);

            P4InputDemuxer demuxer = new P4InputDemuxer(null,
                    fis,
                    files,
                    new P4InputDemuxer.Callback() {
                        @Override
                        public void processFile(P4FileSpec spec,
                                                InputStream is)
                                throws IOException {
                            System.out.println("Processing " + spec);
                            // Each stream is closed without being read.
                            is.close();
                        }
                    });

            demuxer.process();
        }
    }
}
