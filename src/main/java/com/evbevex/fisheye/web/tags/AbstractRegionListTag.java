/*
 * Renders a range of characters as HTML, wrapping the parts covered by syntax regions in span and
 * link markup and passing all text through a column-tracking formatter. Subclasses call
 * outputRegion with the whole text, a region list and offsets. It takes the subset of regions in
 * that range and visits them, and each visitor callback hands the text before, inside or after a
 * region to format. format carries state across calls: the current column, and whether the last
 * character was a carriage return or a space. This lets tabs, CRLF pairs and space runs work
 * across region boundaries, and resetLine clears that state.
 */
package com.evbevex.fisheye.web.tags;

import com.evbevex.fisheye.AppConfig;
import com.evbevex.fisheye.logging.Logs;
import com.evbevex.fisheye.syntax.Region;
import com.evbevex.fisheye.syntax.RegionList;
import com.evbevex.fisheye.syntax.RegionListVisitor;
import com.evbevex.fisheye.user.UserLogin;
import com.evbevex.fisheye.user.UserManager;
import com.evbevex.fisheye.web.UserProfile;

import java.io.IOException;
import java.io.Writer;

import javax.servlet.jsp.JspContext;
import javax.servlet.jsp.tagext.SimpleTagSupport;

public abstract class AbstractRegionListTag extends SimpleTagSupport {

    private boolean mEscapeHTML = true;
    /**
     * Looked up lazily by tabWidth() from the user's profile or the application default; null
     * means it has not been looked up yet.
     */
    private Integer tabWidth;

    private String mSpace = " ";
    private String mEol = " <br/>";
    /**
     * Zero-based column of the next character on the current output line, used for tab stops and
     * for the leading-space rule in format.
     */
    private int currentCol = 0;

    /**
     * When set, the first space of a run is written as a real space instead of mSpace.
     */
    private boolean mPrintFirstSpaceAsSpace = false;
    /**
     * When set, a space followed by a non-space, or at the end of one format call's text, is
     * written as a real space; this is checked after the first-space option and overrides its
     * choice.
     */
    private boolean printLastSpaceAsSpace = false;

    private boolean enableLinks = true;

    /**
     * Kept between format calls so that a "\n" arriving right after a "\r" that ended the previous
     * chunk does not produce a second end-of-line.
     */
    private boolean lastWasCR = false;
    private boolean lastWasSpace = false;


    public void setPrintFirstSpaceAsSpace(boolean printFirstSpaceAsSpace) {
        mPrintFirstSpaceAsSpace = printFirstSpaceAsSpace;
    }

    public void setPrintLastSpaceAsSpace(boolean printLastSpaceAsSpace) {
        this.printLastSpaceAsSpace = printLastSpaceAsSpace;
    }

    public void setSpace(String space) {
        mSpace = space;
    }

    public void setEol(String eol) {
        mEol = eol;
    }

    public void setEscapeHTML(boolean escapeHTML) {
        mEscapeHTML = escapeHTML;
    }

    public void setEnableLinks(boolean enableLinks) {
        this.enableLinks = enableLinks;
    }

    protected void outputRegion(final CharSequence chars, RegionList regions, final int startOffset, final int endOffset) throws IOException {

        // Only regions inside the range are visited, but the visitor's offsets still index into
        // chars as a whole.
        regions = regions.getSubset(startOffset, endOffset);

        final Writer out = getOut();
        regions.visitRegions(new RegionListVisitor() {
            // Counts open regions that carry an href so nested links produce one anchor pair,
            // opened by the outermost and closed when it ends.
            int hrefDepth = 0;
            int lastStart = 0;
            // lastEnd marks how far chars has been written; starting at startOffset means text
            // before the first region is written from the start of the range.
            int lastEnd = startOffset;


            public void start() {
            }

            public void regionStart(Region region) throws IOException {
                // Writes the uncovered gap between the written position and this region's start
                // before its markup is opened.
                if (lastEnd < region.getStart()) {
                    format(out, chars.subSequence(lastEnd, region.getStart()));
                    lastEnd = region.getStart();
                }

                String type = getSpanClass(region);
                String href = (String) region.getPropertyValue("href");

                if (type != null) {
                    out.write("<span class=\"" + type + "\">");
                }
                if (enableLinks && href != null) {
                    if (hrefDepth == 0)
                        out.write("<a href=\"" + href + "\">");
                    hrefDepth++;
                }

                // Remembers where the latest region began, for regionEnd to pick its starting
                // point.
                lastStart = region.getStart();
            }

            public void regionEnd(Region region) throws IOException {
                // Takes the later of the written position and the latest region start so text
                // already written by a nested region is not repeated. Example: outer 10-30 with
                // inner 15-20 writes 10-15 at the inner start, 15-20 at the inner end (lastEnd
                // becomes 20), then max(20, 15) = 20, so the outer end writes only 20-30.
                int outputFrom = Math.max(lastEnd, lastStart);

                format(out, chars.subSequence(outputFrom, region.getEnd()));

                String type = getSpanClass(region);
                String href = (String) region.getPropertyValue("href");

                // The anchor closes only when the depth returns to zero, matching the single
                // opening tag written in regionStart.
                if (enableLinks && href != null) {
                    hrefDepth--;
                    if (hrefDepth == 0)
                        out.write("</a>");

                }
                if (type != null) {
                    out.write("</span>");
                }
                lastEnd = region.getEnd();
            }

            public void end() throws IOException {
                // Writes the text after the last region up to endOffset, which is the whole range
                // when there are no regions.
                format(out, chars.subSequence(lastEnd, endOffset));
            }
        });
    }

    protected Writer getOut() {
        return getJspContext().getOut();
    }

    protected abstract String getSpanClass(Region region);

    /**
     * Maps a region's "type" property to a class "hl_" plus the type. Otherwise a region with an
     * "ediff" property gets the A or B changed class chosen by isFrom, and null means no span is
     * written.
     */
    protected String getStandardSpanClass(Region region, boolean isFrom) {
        String type = (String) region.getPropertyValue("type");
        if (type != null)
            return "hl_" + type;
        if (region.getPropertyValue("ediff") != null)
            return isFrom ? "ediffChangedA" : "ediffChangedB";
        return null;
    }

    /**
     * This writes out the data correctly formatted.
     * <p/>
     * <p>Spaces, tabs and line ends are written using the configured space and end-of-line markup.
     *
     * @param out where to write to
     * @param s   what to write out
     * @throws java.io.IOException if there is an error writing to out
     */
    protected void format(Writer out, CharSequence s) throws IOException {
        for (int ix = 0; ix < s.length(); ++ix) {
            char c = s.charAt(ix);
            // Flags for this character only; they are copied to the carried fields at the end of
            // the loop so they always describe the previous character.
            boolean wasCR = false, wasSpace = false;

            if (c == ' ') {
                boolean writeRealSpace = false;
                // Example with only the first-space option set, "a  b" at column 1: the first
                // space follows a non-space, so it is a real space, and the second writes mSpace.
                if (mPrintFirstSpaceAsSpace) {
                    writeRealSpace = !lastWasSpace;
                }
                if (printLastSpaceAsSpace) {
                    writeRealSpace = ix + 1 >= s.length() || s.charAt(ix + 1) != ' ';
                }
                // Without the first-space option, a space at column 0 is always written as mSpace,
                // even when the last-space rule chose a real space.
                if (! mPrintFirstSpaceAsSpace && currentCol == 0) {
                    writeRealSpace = false;
                }

                if (writeRealSpace)
                    out.write(' ');
                else
                    out.write(mSpace);
                currentCol ++;
      
                wasSpace = true;
            } else if (c == '\t') {
                out.write(mSpace);
                currentCol ++;
                // Pads with mSpace up to the next multiple of the tab width, and a tab always
                // writes at least one. Example: with width 4, a tab at column 2 writes two markers
                // and one at column 4 writes four.
                while (currentCol % tabWidth() != 0) {
                    out.write(mSpace);
                    currentCol ++;
                }
                wasSpace = true;
            } else if (c == '\r') {
                // A carriage return always ends the line, whether or not a "\n" follows.
                out.write(mEol);
                wasCR = true;
                currentCol = 0;
            } else if (c == '\n') {
                // The "\n" of a "\r\n" pair writes nothing because the "\r" already wrote mEol and
                // reset the column; a lone "\n" ends the line itself.
                if (! lastWasCR) {
                    out.write(mEol);
                    currentCol = 0;
                }
            } else {
                // Other characters are HTML-escaped through ExpressionUtil.escapeChar unless
                // escaping was turned off.
                if (mEscapeHTML) {
                    ExpressionUtil.escapeChar(c, out);
                }else {
                    out.write(c);
                }
                currentCol ++;
            }
            lastWasCR = wasCR;
            lastWasSpace = wasSpace;
        }
    }

    /**
     * Clears the state carried between format calls, so the next text starts at column 0 with no
     * pending carriage return or space.
     */
    public void resetLine() {
        currentCol = 0;
        lastWasCR = false;
        lastWasSpace = false;
    }

    /**
     * Caches the result on first use, so the user and profile lookup happens at most once per tag
     * instance.
     */
    private int tabWidth() {
        if (tabWidth == null) {
            tabWidth = defaultTabWidth();
        }
        return tabWidth;
    }

    /**
     * Reads the current user's tab width from their profile. A missing user manager, context or
     * user falls back to AppConfig.DEFAULT_TAB_WIDTH, and so does any exception during the lookup,
     * which is logged at info level.
     */
    private int defaultTabWidth() {
        try {
            UserManager um = AppConfig.getsConfig().getUserManager();
            if (um != null) {
                JspContext ctx = getJspContext();
                if (ctx != null) {
                    UserLogin user = um.getCurrentUser(ctx);
                    if (user != null) {
                        UserProfile profile = AppConfig.getsConfig().getUserProfileManager().getProfile(user.getUsername());
                        return profile.getTabwidth();
                    }
                }
            }
        } catch (Exception ex) {
            Logs.APP_LOG.info("problem getting tab width");
        }

        return AppConfig.DEFAULT_TAB_WIDTH;
    }


}
