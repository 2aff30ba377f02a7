package com.evbevex.fisheye.web.themer;

import com.evbevex.fisheye.RepositoryConfig;
import com.evbevex.fisheye.io.LineReader;
import com.evbevex.fisheye.io.ReaderLineReader;
import com.evbevex.fisheye.syntax.Region;
import com.evbevex.fisheye.syntax.RegionList;
import com.evbevex.fisheye.util.StringUtil;
import com.evbevex.fisheye.web.tags.AbstractRegionListTag;

import java.io.IOException;
import java.io.StringReader;
import java.io.Writer;
import java.util.Collections;

/**
 * Outputs a checkin comment as html, optionally truncated to a maximum number of lines or characters,
 * followed by an ellipsis when truncated.
 */
public class BriefCheckinCommentTag extends AbstractRegionListTag {
    private String mComment;

    private int mMaxHeight = -1;
    private int mMaxCharacters = -1;
    private boolean mWasTruncated = false;  // output state variable
    private String mEllipses = "&#8230;";
    private boolean mAutoCommentFormatting = true;

    public BriefCheckinCommentTag() {
        setPrintFirstSpaceAsSpace(true);
    }

    public void setAutoCommentFormatting(boolean autoCommentFormatting) {
        this.mAutoCommentFormatting = autoCommentFormatting;
    }

    public void setComment(String comment) {
        mComment = comment;
    }

    public void setMaxCharacters(int maxCharacters) {
        mMaxCharacters = maxCharacters;
    }

    public void setLineSeparator(String lineSeparator) {
        super.setEol(lineSeparator);
    }

    public void setEllipses(String ellipses) {
        mEllipses = ellipses;
    }

    public void setMaxHeight(int maxHeight) {
        mMaxHeight = maxHeight;
    }

    public void doTag() throws IOException {
        RegionList regions = new RegionList();

        if (mAutoCommentFormatting) {
            // marks the whole comment for link finding.
            regions.add(new Region(0, mComment.length(),
                    Collections.singletonMap("findlinks", "true")
                    ));

            RepositoryConfig cfg = getRepositoryConfig();
            if (cfg != null) {
                cfg.getLinker().insertLinks(mComment, regions);
            }
        }
        Writer out = getOut();
        // Checked after link regions are built, so an empty comment still dereferences mComment
        // above; a null comment fails there.
        if (mComment.length() == 0) {
            out.write("<i>no comment</i>");
            return;
        }
        String comment = mComment;
        comment = trimToConstraint(comment);
        outputRegion(comment, regions, 0, comment.length());
        // mWasTruncated is never reset, so a reused tag instance keeps showing the ellipsis once
        // it has truncated.
        if (mWasTruncated) {
            out.write(mEllipses);
        }
    }

    protected RepositoryConfig getRepositoryConfig() {
        return (RepositoryConfig) getJspContext().findAttribute("RepositoryConfig");
    }

    private String trimToConstraint(String comment) throws IOException {
        // Cuts at the first line beyond mMaxHeight; with a height of 2, "x\ny\nz" becomes
        // "x\ny\n", and the trailing EOL is stripped below.
        if (mMaxHeight > 0) {
            // get the height constraint:
            int nlines = 0;
            int end = 0;
            // The lines come from mComment while the cut is made on comment; the two are the same
            // string when this runs, so the offsets line up.
            LineReader lines = new ReaderLineReader(new StringReader(mComment));
            String line;
            while (null != (line = lines.readLine())) {
                nlines++;
                if (nlines > mMaxHeight) {
                    // trim to just before the start of this line:
                    comment = comment.substring(0, end);
                    mWasTruncated = true;
                    break;
                }
                end += line.length(); // each line in a reader line has its EOL built in, either '\r\n' or '\r' or '\n'
            }
        }

        // The character limit applies after the line limit, so both can shorten the same comment.
        if (mMaxCharacters > 0 && comment.length() > mMaxCharacters) {
            comment = comment.substring(0, mMaxCharacters);
            mWasTruncated = true;
        }
        // we have to do this, as a truncated comment can have trailing newlines:
        if (mWasTruncated) comment = StringUtil.stripEOL(comment);
        return comment;
    }

    @Override
     protected String getSpanClass(Region region) {
         return null;
     }
}
