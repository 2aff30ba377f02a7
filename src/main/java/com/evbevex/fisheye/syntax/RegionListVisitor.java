package com.evbevex.fisheye.syntax;

import java.io.IOException;

/**
 * Called by RegionList.visitRegions: start, then each region's start and end in nesting order, then end.
 */
public interface RegionListVisitor {
    void start() throws IOException;

    void regionStart(Region region) throws IOException;

    /**
     * Called only after the regions nested inside this one have ended.
     */
    void regionEnd(Region region) throws IOException;

    void end() throws IOException;
}
