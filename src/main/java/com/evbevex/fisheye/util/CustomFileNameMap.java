/*
 * Maps file-name extensions to mime types, read once from a text file. The constructor skips blank
 * lines and lines beginning with '#'. Each remaining line is a mime type followed by zero or more
 * extensions. getContentTypeFor then looks up the text after the last '.' of a name.
 */
package com.evbevex.fisheye.util;

import com.evbevex.fisheye.logging.Logs;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.net.FileNameMap;
import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;

/**
 * Maps file extensions to mime types read from a mime type file
 */
public class CustomFileNameMap implements FileNameMap {
    private final Map mMapping = new HashMap();

    public CustomFileNameMap(File file) throws IOException {
        BufferedReader in = new BufferedReader(new FileReader(file));
        try {
            String line;
            while ((line = in.readLine()) != null) {
                line = line.trim();
                // The line was trimmed first, so indented comments and whitespace-only lines are
                // skipped too.
                if (line.startsWith("#") || (line.length() == 0)) {
                    continue;
                }

                parseLine(line);
            }
        } finally {
            in.close();
        }
    }

    /**
     * Tokens split on whitespace; for example "text/html html htm" maps both "html" and "htm" to
     * "text/html". An extension listed again on a later line overwrites the earlier mapping.
     */
    private void parseLine(String line) {
        StringTokenizer tok = new StringTokenizer(line);
        if (tok.hasMoreTokens()) {
            String mimetype = tok.nextToken();
            while (tok.hasMoreTokens()) {
                String ext = tok.nextToken();
                mMapping.put(ext, mimetype);
            }
        } else {
            Logs.APP_LOG.warn("not a valid line in mime type file:" + line);
        }
    }

    public String getContentTypeFor(String fileName) {
        //see if we have a '.'
        int idx = fileName.lastIndexOf('.');
        if (idx == -1) {
            idx = 0;
        }

        String ext = fileName.substring(idx + 1);
        // Lookup is exact and case-sensitive; an unknown extension yields null.
        String type = (String) mMapping.get(ext);
        return type;
    }
}
