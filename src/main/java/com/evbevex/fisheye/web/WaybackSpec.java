/*
 * Holds optional branch, author, tag and date constraints that narrow which file revisions are
 * shown. A spec is filled from request parameters (wbbr, wbauthor, wbtag, wbdate) or from a
 * command string (br, author, tag, date). It is then turned into an EyeQL clause, a Query3
 * constraint, an in-memory revision matcher, URL fragments, a display string or command
 * parameters. A null field means that dimension is unconstrained. The date checks test mDateStr
 * but compare against mDate, so both must be set together, as both factories do only after the
 * date parses.
 */
package com.evbevex.fisheye.web;

import com.evbevex.fisheye.AppConfig;
import com.evbevex.fisheye.cvsrep.search.query.AndClause;
import com.evbevex.fisheye.cvsrep.search.query.AuthorsClause;
import com.evbevex.fisheye.cvsrep.search.query.Clause;
import com.evbevex.fisheye.cvsrep.search.query.DateRangeClause;
import com.evbevex.fisheye.cvsrep.search.query.OnBranchClause;
import com.evbevex.fisheye.cvsrep.search.query.TaggedClause;
import com.evbevex.fisheye.infinitydb.query3.AndQuery3;
import com.evbevex.fisheye.infinitydb.query3.AnyLongRangeQuery3;
import com.evbevex.fisheye.infinitydb.query3.OrQuery3;
import com.evbevex.fisheye.infinitydb.query3.TermLookupQuery3;
import com.evbevex.fisheye.infinitydb.query3.TermQuery3;
import com.evbevex.fisheye.rep.FileRevision;
import com.evbevex.fisheye.rep.impl.CommonSchema;
import com.evbevex.fisheye.util.DateHelper;
import com.evbevex.fisheye.util.MultiMap;
import com.evbevex.fisheye.web.tags.ExpressionUtil;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.TimeZone;

import javax.servlet.http.HttpServletRequest;

public class WaybackSpec {

    private String mBranch;
    private String mTag;
    /**
     * Raw date text as the user gave it; it is what URLs, display, equality and command params
     * carry, not the parsed value.
     */
    private String mDateStr;
    private String mAuthor;
    /**
     * Parsed cutoff for mDateStr; it is read only when mDateStr is non-null, so calling setDate
     * alone constrains nothing.
     */
    private long mDate;

    public String getAuthor() {
        return mAuthor;
    }

    public void setAuthor(String author) {
        mAuthor = author;
    }

    public String getBranch() {
        return mBranch;
    }

    public String getTag() {
        return mTag;
    }

    public String getDateStr() {
        return mDateStr;
    }

    public void setBranch(String branch) {
        mBranch = branch;
    }

    public void setTag(String tag) {
        mTag = tag;
    }

    public void setDateStr(String dateStr) {
        mDateStr = dateStr;
    }

    public void setDate(long date) {
        mDate = date;
    }

    /**
     * Return the EyeQL clause for this wayback spec
     *
     * @param considerBranchPointOnBranch true if the a branch point on the branch should also be considered a match
     * @return the EyeQL clause, or null if nothing is constrained
     */
    public Clause getEyeQLWhereClause(boolean considerBranchPointOnBranch) {
        // Starts null so a spec with no constraints yields null rather than an empty AndClause;
        // each set field creates it lazily through createIfNull.
        AndClause and = null;
        if (mBranch != null) {
            and = createIfNull(and);
            // The flag is passed negated as the second argument, and the last two arguments are
            // fixed false.
            and.addClause(
                    new OnBranchClause(mBranch, !considerBranchPointOnBranch, false, false));
        }
        if (mAuthor != null) {
            and = createIfNull(and);
            // Lower-casing with Locale.US keeps case folding independent of the server's default
            // locale.
            and.addClause(new AuthorsClause(mAuthor.toLowerCase(Locale.US)));
        }
        if (mDateStr != null) {
            and = createIfNull(and);
            and.addClause(
                    new DateRangeClause(Long.MIN_VALUE, true, mDate, true));
        }
        if (mTag != null) {
            and = createIfNull(and);
            and.addClause(new TaggedClause(mTag, 1));
        }

        return and;
    }

    /**
     * Return the Query3Clause for this wayback spec
     *
     * @param considerBranchPointOnBranch true if the a branch point on the branch should also be considered a match
     * @return the constraint query3 clause, or null if nothing is constrained
     */
    public AndQuery3 getConstraintQuery3(boolean considerBranchPointOnBranch) {
        // Same lazy construction as the EyeQL form, so null means no constraint.
        AndQuery3 bq = null;
        if (mBranch != null) {
            bq = createIfNull(bq);
            // With branch points considered, a revision matches on any of three branch-to-revision
            // terms: modified, unmodified or branch point. Otherwise only the modified-on-branch
            // term counts.
            if (considerBranchPointOnBranch) {
                OrQuery3 q = new OrQuery3();
                q.addClause(
                        new TermQuery3(CommonSchema.E_MOD_ON_BRANCH_TO_REVID, mBranch, null));
                q.addClause(
                        new TermQuery3(CommonSchema.E_UNMOD_ON_BRANCH_TO_REVID, mBranch, null));
                q.addClause(new TermQuery3(CommonSchema.E_BP_ON_BRANCH_TO_REVID, mBranch, null));
                bq.addClause(q);
            } else {
                bq.addClause(
                        new TermQuery3(CommonSchema.E_MOD_ON_BRANCH_TO_REVID, mBranch, null));
            }
        }
        if (mAuthor != null) {
            bq = createIfNull(bq);
            bq.addClause(new TermQuery3(
                    CommonSchema.E_AUTHOR_TO_REVID,
                    mAuthor.toLowerCase(Locale.US),
                    null));
        }
        if (mDateStr != null) {
            bq = createIfNull(bq);
            // Same inclusive upper bound as the EyeQL date clause, applied to the date-to-revision
            // index.
            bq.addClause(new AnyLongRangeQuery3(
                    CommonSchema.E_DATE_TO_REVID,
                    Long.MIN_VALUE,
                    true,
                    mDate,
                    true));
        }
        if (mTag != null) {
            bq = createIfNull(bq);
            // The tag is resolved through two schema entries, the tag set and the tag-to-revision
            // map, rather than through a single term.
            bq.addClause(new TermLookupQuery3(
                    CommonSchema.E_TAGS,
                    CommonSchema.E_TAG_TO_REVID,
                    mTag, null));
        }

        return bq;
    }

    private static AndQuery3 createIfNull(AndQuery3 bq) {
        if (bq == null) {
            bq = new AndQuery3();

        }
        return bq;
    }

    private static AndClause createIfNull(AndClause clause) {
        if (clause == null) {
            clause = new AndClause();
        }

        return clause;
    }

    /**
     * In-memory counterpart of the two query builders: every set constraint must hold. Because the
     * result starts true, a spec with no constraints matches any revision.
     */
    public boolean matches(FileRevision info, boolean considerBranchPointOnBranch) {
        boolean matches = true;
        if (mBranch != null) {
            // The revision's own branch must equal mBranch; when branch points count, membership
            // in getBranches() is also accepted.
            matches &= mBranch.equals(info.getBranch()) || (
                    considerBranchPointOnBranch && info.getBranches().contains(mBranch)
            );
        }
        if (mAuthor != null) {
            matches &= mAuthor.equals(info.getAuthor());
        }
        if (mTag != null) {
            matches &= info.getTags().contains(mTag);
        }
        if (mDateStr != null) {
            // Inclusive cutoff, matching the query forms: a revision dated exactly at mDate
            // passes.
            matches &= info.getDate() <= mDate;
        }
        return matches;
    }

    /**
     * Returns an empty string when nothing is constrained; otherwise it prefixes "/~", so branch
     * B1 and author ann give "/~br=B1,author=ann".
     */
    public String getUrlCommandBrowse() {
        String params = getUrlCommandParamsBrowse();
        if (params.length() == 0) {
            return "";
        }
        return "/~" + params;
    }

    public String getUrlCommand() {
        String params = getUrlCommandParams();
        if (params.length() == 0) {
            return "";
        }
        return "/~" + params;
    }

    /**
     * The comma is prepended unconditionally, so an unconstrained spec yields just ",".
     */
    public String getUrlCommandParams2() {
        return ',' + getUrlCommandParams();
    }

    public String getUrlCommandParamsChart2() {
        return ',' + getUrlCommandParams();
    }

    /**
     * Emits br, author, tag and date in that fixed order, comma-separated, with URL-encoded
     * values; sep stays empty until the first pair is written. The date is the raw text, so a
     * relative date is parsed again against the current time when the URL is read back.
     */
    public String getUrlCommandParams() {
        StringBuffer buf = new StringBuffer();
        String sep = "";
        if (mBranch != null) {
            buf.append(sep);
            buf.append("br=").append(ExpressionUtil.urlEncode(mBranch));
            sep = ",";
        }
        if (mAuthor != null) {
            buf.append(sep);
            buf.append("author=").append(ExpressionUtil.urlEncode(mAuthor));
            sep = ",";
        }
        if (mTag != null) {
            buf.append(sep);
            buf.append("tag=").append(ExpressionUtil.urlEncode(mTag));
            sep = ",";
        }
        if (mDateStr != null) {
            buf.append(sep);
            buf.append("date=").append(ExpressionUtil.urlEncode(mDateStr));
            sep = ",";
        }
        return buf.toString();
    }

    /**
     * Produces the same output as getUrlCommandParams.
     */
    public String getUrlCommandParamsBrowse() {
        StringBuffer buf = new StringBuffer();
        String sep = "";
        if (mBranch != null) {
            buf.append(sep);
            buf.append("br=").append(ExpressionUtil.urlEncode(mBranch));
            sep = ",";
        }
        if (mAuthor != null) {
            buf.append(sep);
            buf.append("author=").append(ExpressionUtil.urlEncode(mAuthor));
            sep = ",";
        }
        if (mTag != null) {
            buf.append(sep);
            buf.append("tag=").append(ExpressionUtil.urlEncode(mTag));
            sep = ",";
        }
        if (mDateStr != null) {
            buf.append(sep);
            buf.append("date=").append(ExpressionUtil.urlEncode(mDateStr));
            sep = ",";
        }
        return buf.toString();
    }

    public String toString() {
        return getUrlCommandParams();
    }

    /**
     * Checks the same four fields the builders test; mDate plays no part.
     */
    public boolean isNoOp() {
        return mBranch == null &&
                mAuthor == null &&
                mTag == null &&
                mDateStr == null;
    }

    /**
     * Uses the key "branch" instead of the URL's "br", and escapes values with escapeString rather
     * than URL-encoding them.
     */
    public String getDisplayString() {
        StringBuffer buf = new StringBuffer();
        String sep = "";
        if (mBranch != null) {
            buf.append(sep);
            buf.append("branch=").append(ExpressionUtil.escapeString(mBranch));
            sep = ",";
        }
        if (mAuthor != null) {
            buf.append(sep);
            buf.append("author=").append(ExpressionUtil.escapeString(mAuthor));
            sep = ",";
        }
        if (mTag != null) {
            buf.append(sep);
            buf.append("tag=").append(ExpressionUtil.escapeString(mTag));
            sep = ",";
        }
        if (mDateStr != null) {
            buf.append(sep);
            buf.append("date=").append(ExpressionUtil.escapeString(mDateStr));
            sep = ",";
        }
        return buf.toString();
    }

    public static WaybackSpec fromRequest(HttpServletRequest req) {
        return fromRequest(req, new WaybackSpec());
    }

    /**
     * Fills the given spec in place: only parameters that are present and non-blank overwrite
     * fields, so values already in wb survive. Accepted values are trimmed first.
     */
    public static WaybackSpec fromRequest(HttpServletRequest req,
                                          WaybackSpec wb) {
        String wbbr = req.getParameter("wbbr");

        if (!isEmpty(wbbr)) {
            wb.setBranch(wbbr.trim());
        }


        String wbAuth = req.getParameter("wbauthor");
        if (!isEmpty(wbAuth)) {
            wb.setAuthor(wbAuth.trim());
        }

        String wbtag = req.getParameter("wbtag");
        if (!isEmpty(wbtag)) {
            wb.setTag(wbtag.trim());
        }

        String wbdate = req.getParameter("wbdate");
        if (!isEmpty(wbdate)) {
            wbdate = wbdate.trim();
            long now = System.currentTimeMillis();
            TimeZone tz = AppConfig.getsConfig().getTimezone();
            // The date is parsed relative to now in the configured time zone. If parsing returns
            // null, the date is dropped silently and both date fields keep their previous values.
            Long d = DateHelper.parseDate(wbdate, now, tz);
            if (d != null) {
                wb.setDateStr(wbdate);
                wb.setDate(d);
            }
        }

        return wb;
    }

    /**
     * Whitespace-only text counts as empty, so a parameter such as "  " is ignored.
     */
    protected static boolean isEmpty(String value) {
        return value == null || value.trim().length() == 0;
    }

    /**
     * Compares only the four string fields and not mDate, so two specs built from the same
     * relative date text at different times are equal. hashCode uses the same fields, keeping the
     * two consistent.
     */
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        WaybackSpec that = (WaybackSpec) o;

        if (mAuthor != null ? !mAuthor.equals(that.mAuthor) : that.mAuthor != null) return false;
        if (mBranch != null ? !mBranch.equals(that.mBranch) : that.mBranch != null) return false;
        if (mDateStr != null ? !mDateStr.equals(that.mDateStr) : that.mDateStr != null) return false;
        if (mTag != null ? !mTag.equals(that.mTag) : that.mTag != null) return false;

        return true;
    }

    public int hashCode() {
        int result;
        result = (mBranch != null ? mBranch.hashCode() : 0);
        result = 29 * result + (mTag != null ? mTag.hashCode() : 0);
        result = 29 * result + (mDateStr != null ? mDateStr.hashCode() : 0);
        result = 29 * result + (mAuthor != null ? mAuthor.hashCode() : 0);
        return result;
    }

    public static WaybackSpec fromPathInfo(FishEyePathInfo pi) {
        return fromCommandString(pi.getCommandString());
    }

    /**
     * Returns null when cs is null or when none of the four parameters was accepted. Unlike
     * fromRequest, values are neither trimmed nor checked for blankness.
     */
    public static WaybackSpec fromCommandString(CommandString cs) {
        if (cs == null) {
            return null;
        }

        final WaybackSpec wb = new WaybackSpec();

        boolean okay = false;
        String s = cs.getCommandParam("br");
        if (s != null) {
            wb.setBranch(s);
            okay = true;
        }

        s = cs.getCommandParam("author");
        if (s != null) {
            wb.setAuthor(s);
            okay = true;
        }

        s = cs.getCommandParam("tag");
        if (s != null) {
            wb.setTag(s);
            okay = true;
        }

        s = cs.getCommandParam("date");
        if (s != null) {
            long now = System.currentTimeMillis();
            TimeZone tz = AppConfig.getsConfig().getTimezone();
            // An unparsable date is skipped; if it was the only parameter, okay stays false and
            // the result is null.
            Long d = DateHelper.parseDate(s, now, tz);
            if (d != null) {
                wb.setDateStr(s);
                wb.setDate(d);
                okay = true;
            }
        }
        return okay ? wb : null;
    }

    public CommandString toCommandString() {
        // Builds a command string whose first argument is null, carrying only these parameters.
        return new CommandString(null, getCommandParams());
    }

    public MultiMap<String, String> getCommandParams() {
        // Backed by a LinkedHashMap so the keys keep the br, author, tag, date insertion order.
        MultiMap<String, String> params = new MultiMap<String, String>(new LinkedHashMap());
        if (mBranch != null) {
            params.add("br", mBranch);
        }
        if (mAuthor != null) {
            params.add("author", mAuthor);
        }
        if (mTag != null) {
            params.add("tag", mTag);
        }
        if (mDateStr != null) {
            params.add("date", mDateStr);
        }
        return params;
    }
}
