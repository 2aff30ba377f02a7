package com.evbevex.crucible.revision.diff;

import java.io.IOException;
import java.util.List;

/**
 * Lists the files a diff holds, one entry per file.
 */
public interface Directory {
    /**
     * Throws IOException when the diff cannot be read.
     */
    List<DiffRevisionsInfo> list() throws IOException;
}
