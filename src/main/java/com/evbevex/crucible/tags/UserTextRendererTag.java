/*
 * Renders user-entered text with automatic links. The whole text is marked as one region flagged
 * for link finding, and a linker inserts link regions into it. The inherited outputRegion then
 * writes the text over those regions. The linker comes from the review's repository configuration
 * when that source is available, and falls back to the application default.
 */
package com.evbevex.crucible.tags;

import com.evbevex.crucible.filters.CrucibleFilter;
import com.evbevex.crucible.model.Review;
import com.evbevex.crucible.revision.source.RepositorySource;
import com.evbevex.crucible.revision.source.Source;
import com.evbevex.fisheye.AppConfig;
import com.evbevex.fisheye.syntax.Linker;
import com.evbevex.fisheye.syntax.Region;
import com.evbevex.fisheye.syntax.RegionList;
import com.evbevex.fisheye.web.tags.AbstractRegionListTag;

import java.io.IOException;
import java.util.Collections;

import org.apache.commons.lang.StringUtils;

public class UserTextRendererTag extends AbstractRegionListTag {
    private String text;
    private String repname;


    public void setText(String text) {
        this.text = text;
    }

    /**
     * A null review leaves repname unset, so the default linker is used.
     */
    public void setReview(Review review) {
        if (review != null) {
            this.repname = review.getRepoName();
        }
    }

    public void doTag() throws IOException {
        RegionList regions = makeRegions();
        outputRegion(this.text, regions, 0, this.text.length());
    }

    private RegionList makeRegions() {
        RegionList regions = new RegionList();
        regions.add(new Region(0, this.text.length(), Collections.singletonMap("findlinks", "true")));
        Linker l = makeLinker();
        l.insertLinks(this.text, regions);
        return regions;
    }

    private Linker makeLinker() {
        Linker linker = null;
        // Only a RepositorySource that reports itself available supplies its configured linker.
        // Any other source, or an empty repository name, falls through to the default.
        if (!StringUtils.isEmpty(repname)) {
            Source s = CrucibleFilter.getSource(Source.getRepoSourceName(repname));
            if (s instanceof RepositorySource) {
                if (s.isAvailable()) {
                    linker = ((RepositorySource) s).getRepositoryHandle().getCfg().getLinker();
                }
            }
        }
        if (linker == null) {
            linker = AppConfig.getsConfig().getDefaultLinker();
        }
        return linker;
    }

    protected String getSpanClass(Region region) {
        return null;
    }
}
