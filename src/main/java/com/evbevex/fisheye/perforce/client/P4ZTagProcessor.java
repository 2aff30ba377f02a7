package com.evbevex.fisheye.perforce.client;

import java.util.Map;

/**
 * Receives the output of a command run with "-ztag", one group of tag/value pairs at a time.
 */
public abstract class P4ZTagProcessor extends P4Processor {
    public String getFormatOption() {
        // Always asks for tagged output, which processGroup receives group by group.
        return "-ztag";
    }

    public abstract void processGroup(Map<String, String> group) throws P4ClientException;
}
