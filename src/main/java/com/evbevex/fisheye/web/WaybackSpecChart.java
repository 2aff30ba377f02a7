/*
 * Holds the chart settings of a wayback view on top of the base WaybackSpec fields and moves them
 * between three forms: servlet request parameters named wb*, a CommandString of charttype,
 * stacktype, date1, date2, extn, author, maxitems and rename entries, and the comma-joined URL and
 * display strings. fromRequest and fromCommandString build an instance, while getUrlCommandParams,
 * getDisplayString and toCommandString write the same fields back out, each extn and author as its
 * own entry. Before a page is rendered, setupChartDropdowns must run to fill the option lists that
 * the getters return, since they stay null until then. getBreakdownOption and getRenameRules turn
 * the stored text into a ParameterSetRetrieve breakdown and RenamingRules.
 */
package com.evbevex.fisheye.web;

import com.evbevex.fisheye.Path;
import com.evbevex.fisheye.bucket.ParameterSetRetrieve;
import com.evbevex.fisheye.bucket.RenamingRules;
import com.evbevex.fisheye.rep.DbException;
import com.evbevex.fisheye.rep.RepositoryEngine;
import com.evbevex.fisheye.util.DateHelper;
import com.evbevex.fisheye.util.MultiMap;
import com.evbevex.fisheye.web.tags.ExpressionUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import javax.servlet.http.HttpServletRequest;

/**
 * Define the parameters for rendering of waybacks with charts.
 */
public class WaybackSpecChart extends WaybackSpec {

    //Area, Line, Pie
    private String chartType = "Area";

    //None, Subdirectory, Author, Extension
    private String stackType = "None";

    //Start date as given
    private String date1Str;
    //End date as given
    private String date2Str;

    /**
     * Raw renaming text, written back out unchanged; getRenameRules builds a new RenamingRules
     * from it on each call.
     */
    private String rename;
    /**
     * Null when no value was given or the given text did not parse as an integer; only non-null
     * values are written to URLs and command strings.
     */
    private Integer maxItems;

    //Hold list of authors or extension
    private List<String> authors;
    /**
     * Kept in the order given, and equals compares both lists element by element, so the same
     * values in another order make a different spec. When set from an array this is a fixed-size
     * list.
     */
    private List<String> extns;

    //Parsed start date
    private Long date1;
    //Parsed end date
    private Long date2;

    /**
     * Option lists for the form; null until setupChartDropdowns fills them.
     */
    List<ChartOption> chartTypeOptions;
    List<ChartOption> stackTypeOptions;
    List<ChartOption> authorOptions;
    List<ChartOption> extnOptions;

    /**
     * Zone passed to DateHelper when parsing date text; it is the JVM default and has no setter.
     */
    private TimeZone tz = TimeZone.getDefault();
    /**
     * Whether the Author stack choice is offered; setupChartDropdowns replaces the constructor's
     * value with the revision cache's setting.
     */
    private boolean showAuthorLinecount;

    public WaybackSpecChart() {
    }

    public WaybackSpecChart(boolean showAuthorLinecount) {
        this.showAuthorLinecount = showAuthorLinecount;
    }

    /**
     * Parses relative to the current time; the text is stored only when parsing gives a value, so
     * the URL and display forms echo text that parsed. A failed parse still sets date1 to null.
     */
    public void setDate1(String dateStr) {
        date1 = DateHelper.parseDate(dateStr, System.currentTimeMillis(), tz);
        if (date1 != null) {
            this.date1Str = dateStr;
        }
    }

    /**
     * Stores the instant and a GMT string of it, so the text forms written later carry the same
     * date.
     */
    public void setDate1(long date) {
        this.date1 = date;
        this.date1Str = DateHelper.toGmtString(new Date(date));
    }

    public void setDate2(String dateStr) {
        date2 = DateHelper.parseDate(dateStr, System.currentTimeMillis(), tz);
        if (date2 != null) {
            this.date2Str = dateStr;
        }
    }

    public void setDate2(long date) {
        this.date2 = date;
        this.date2Str = DateHelper.toGmtString(new Date(date));
    }

    /**
     * Appends this class's settings to the base parameters, comma-separated; sep starts as a comma
     * only if the base wrote something. The order is charttype, date1, date2, stacktype, each
     * extn, each author, maxitems, rename, e.g.
     * "charttype=Area,stacktype=None,extn=java,extn=xml".
     */
    public String getUrlCommandParams() {
        StringBuffer buf = new StringBuffer(super.getUrlCommandParams());
        String sep = (buf.length() == 0) ? "" : ",";
        if (chartType != null) {
            buf.append(sep);
            buf.append("charttype=").append(ExpressionUtil.urlEncode(chartType));
            sep = ",";
        }
        if (date1Str != null) {
            buf.append(sep);
            buf.append("date1=").append(ExpressionUtil.urlEncode(date1Str));
            sep = ",";
        }
        if (date2Str != null) {
            buf.append(sep);
            buf.append("date2=").append(ExpressionUtil.urlEncode(date2Str));
            sep = ",";
        }

        if (stackType != null) {
            buf.append(sep);
            buf.append("stacktype=").append(ExpressionUtil.urlEncode(stackType));
            sep = ",";
        }

        // A null or empty list writes nothing; otherwise there is one extn entry per value, in
        // list order.
        if (extns == null || extns.size() == 0) {
        } else {
            for (String extn : extns) {
                buf.append(sep);
                buf.append("extn=").append(ExpressionUtil.urlEncode(extn));
                sep = ",";
            }
        }

        if (authors == null || authors.size() == 0) {
        } else {
            for (String author : authors) {
                buf.append(sep);
                buf.append("author=").append(ExpressionUtil.urlEncode(author));
                sep = ",";
            }
        }

        if (maxItems != null) {
            buf.append(sep);
            buf.append("maxitems=").append(ExpressionUtil.urlEncode(maxItems));
            sep = ",";
        }

        if (rename != null) {
            buf.append(sep);
            buf.append("rename=").append(ExpressionUtil.urlEncode(rename));
            sep = ",";
        }

        return buf.toString();
    }

    /**
     * Builds the readable form with values escaped instead of URL-encoded; here stacktype comes
     * before the dates.
     */
    public String getDisplayString() {
        StringBuffer buf = new StringBuffer(super.getDisplayString());
        String sep = "";
        if (chartType != null) {
            buf.append(sep).append("charttype=").append(ExpressionUtil.escapeString(chartType));
            sep = ",";
        }

        if (stackType != null) {
            buf.append(sep);
            buf.append("stacktype=").append(ExpressionUtil.escapeString(stackType));
            sep = ",";
        }

        if (date1Str != null) {
            buf.append(sep).append("date1=").append(ExpressionUtil.escapeString(date1Str));
            sep = ",";
        }
        if (date2Str != null) {
            buf.append(sep).append("date2=").append(ExpressionUtil.escapeString(date2Str));
            sep = ",";
        }

        if (extns == null || extns.size() == 0) {
        } else {
            for (String extn : extns) {
                buf.append(sep).append("extn=").append(ExpressionUtil.escapeString(extn));
                sep = ",";
            }
        }

        if (authors == null || authors.size() == 0) {
        } else {
            for (String auth : authors) {
                buf.append(sep).append("author=").append(ExpressionUtil.escapeString(auth));
                sep = ",";
            }
        }

        if (maxItems != null) {
            buf.append(sep).append("maxitems=").append(ExpressionUtil.escapeString(maxItems.toString()));
            sep = ",";
        }

        if (rename != null) {
            buf.append(sep).append("rename=").append(ExpressionUtil.escapeString(rename));
            sep = ",";
        }
        return buf.toString();
    }

    /**
     * Base fields are filled by WaybackSpec.fromRequest first. Each chart field is set, trimmed,
     * only when its parameter is present and not blank, so otherwise the defaults Area and None
     * stay.
     */
    public static WaybackSpecChart fromRequest(HttpServletRequest req) {
        WaybackSpecChart wb = new WaybackSpecChart();
        WaybackSpec.fromRequest(req, wb);

        String wbtype = req.getParameter("wbtype");
        if (!isEmpty(wbtype)) {
            wb.setChartType(wbtype.trim());
        }

        String wbstack = req.getParameter("wbstack");
        if (!isEmpty(wbstack)) {
            wb.setStackType(wbstack.trim());
        }

        String wbdate1 = req.getParameter("wbdate1");
        if (!isEmpty(wbdate1)) {
            wbdate1 = wbdate1.trim();
            wb.setDate1(wbdate1);
        }
        String wbdate2 = req.getParameter("wbdate2");
        if (!isEmpty(wbdate2)) {
            wbdate2 = wbdate2.trim();
            wb.setDate2(wbdate2);
        }

        // Multi-valued; isEmpty(String[]) treats a single blank value as absent.
        String[] wbextn = req.getParameterValues("wbextn");
        if (!isEmpty(wbextn)) {
            wb.setExtns(wbextn);
        }

        String[] wbauthors = req.getParameterValues("wbauthors");
        if (!isEmpty(wbauthors)) {
            wb.setAuthors(wbauthors);
        }

        // Text that is not an integer leaves maxItems null.
        String wbmaxitems = req.getParameter("wbmaxitems");
        if (!isEmpty(wbmaxitems)) {
            wb.setMaxItems(wbmaxitems.trim());
        }

        String wbrename = req.getParameter("wbrename");
        if (!isEmpty(wbrename)) {
            wb.setRename(wbrename.trim());
        }

        return wb;
    }

    /**
     * Example: "25" gives 25, while "25x" makes parseInt throw NumberFormatException, which is
     * caught and gives null.
     */
    private void setMaxItems(String s) {
        try {
            maxItems = Integer.parseInt(s);
        } catch (NumberFormatException e) {
            maxItems = null;
        }
    }

    /**
     * True for null, for no values, or for exactly one blank value such as {"  "}; {"", "a"} is
     * not empty because it has two values.
     */
    private static boolean isEmpty(String[] wbbr) {
        return wbbr == null || wbbr.length == 0 || (wbbr.length == 1 && wbbr[0].trim().length() == 0);
    }

    /**
     * Compares the base fields via super.equals, then the chart fields. The date strings are
     * compared, not the parsed longs, so two specs with different date text but the same resolved
     * instant are not equal.
     */
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        WaybackSpecChart that = (WaybackSpecChart) o;

        // Authors and extns are compared element by element in order.
        if (chartType != null ? !chartType.equals(that.chartType) : that.chartType != null) return false;

        if (stackType != null ? !stackType.equals(that.stackType) : that.stackType != null) return false;

        if (date1Str != null ? !date1Str.equals(that.date1Str) : that.date1Str != null) return false;

        if (date2Str != null ? !date2Str.equals(that.date2Str) : that.date2Str != null) return false;

        if (this.extns != null ? (that.extns == null || !Arrays.equals(extns.toArray(), that.extns.toArray())) : that.extns != null)
            return false;
        
        if (this.authors != null ? (that.authors == null || !Arrays.equals(authors.toArray(), that.authors.toArray())) : that.authors != null)
            return false;
        if (maxItems != null ? !maxItems.equals(that.maxItems) : that.maxItems != null) return false;
        if (rename != null ? !rename.equals(that.rename) : that.rename != null) return false;

        return true;
    }

    /**
     * Mixes the same fields that equals compares, using factor 29; List.hashCode depends on
     * element order, which matches the ordered list comparison in equals.
     */
    public int hashCode() {
        int result = super.hashCode();
        result = 29 * result + (chartType != null ? chartType.hashCode() : 0);
        result = 29 * result + (stackType != null ? stackType.hashCode() : 0);
        result = 29 * result + (date1Str != null ? date1Str.hashCode() : 0);
        result = 29 * result + (date2Str != null ? date2Str.hashCode() : 0);
        result = 29 * result + (extns != null ? extns.hashCode() : 0);
        result = 29 * result + (authors != null ? authors.hashCode() : 0);
        result = 29 * result + (maxItems != null ? maxItems.hashCode() : 0);
        result = 29 * result + (rename != null ? rename.hashCode() : 0);
        return result;
    }

    /**
     * Reads the settings from the command string part of the path info.
     */
    public static WaybackSpecChart fromPathInfo(FishEyePathInfo pi) {
        return fromCommandString(pi.getCommandString());
    }

    /**
     * Returns null for a null string or when none of the listed keys appears; br sets the base
     * branch. Dates go through setDate1 and setDate2, so they are parsed again against the current
     * time.
     */
    public static WaybackSpecChart fromCommandString(CommandString cs) {
        if (cs == null) return null;
        WaybackSpecChart wb = new WaybackSpecChart();
        boolean okay = false;
        String s = cs.getCommandParam("br");
        if (s != null) {
            wb.setBranch(s);
            okay = true;
        }

        // getCommandParams returns every author value; null means the key is absent.
        List<String> vals = cs.getCommandParams("author");
        if (vals != null) {
            wb.setAuthors(vals);
            okay = true;
        }

        s = cs.getCommandParam("charttype");
        if (s != null) {
            wb.setChartType(s);
            okay = true;
        }

        s = cs.getCommandParam("stacktype");
        if (s != null) {
            wb.setStackType(s);
            okay = true;
        }

        s = cs.getCommandParam("date1");
        if (s != null) {
            wb.setDate1(s);
            okay = true;
        }

        s = cs.getCommandParam("date2");
        if (s != null) {
            wb.setDate2(s);
            okay = true;
        }

        vals = cs.getCommandParams("extn");
        if (vals != null) {
            wb.setExtns(vals);
            okay = true;
        }

        s = cs.getCommandParam("maxitems");
        if (s != null) {
            wb.setMaxItems(s);
            okay = true;
        }

        s = cs.getCommandParam("rename");
        if (s != null) {
            wb.setRename(s);
            okay = true;
        }

        return okay ? wb : null;
    }


    /**
     * Returns the command string for this wayback page
     *
     * @return the command string
     */
    public CommandString toCommandString() {

        // Starts from the base class's parameter map and adds the chart keys, repeating a key for
        // each extn and author; the CommandString is built with null as its first argument.
        MultiMap<String, String> params = super.getCommandParams();

        if (chartType != null) {
            params.add("charttype", chartType);
        }

        if (stackType != null) {
            params.add("stacktype", stackType);
        }

        if (date1Str != null) {
            params.add("date1", date1Str);
        }

        if (date2Str != null) {
            params.add("date2", date2Str);
        }

        if (extns == null || extns.size() == 0) {
        } else {
            for (String extn : extns) {
                params.add("extn", extn);
            }
        }

        if (authors == null || authors.size() == 0) {
        } else {
            for (String auth : authors) {
                params.add("author", auth);
            }
        }

        if (maxItems != null) {
            params.add("maxitems", maxItems.toString());
        }

        if (rename != null) {
            params.add("rename", rename);
        }

        return new CommandString(null, params);
    }

    public String getChartType() {
        return chartType;
    }

    public void setChartType(String mChartType) {
        this.chartType = mChartType;
    }

    public String getStackType() {
        return stackType;
    }

    public void setStackType(String mStackType) {
        this.stackType = mStackType;
    }

    public String getDate1Str() {
        return date1Str;
    }

    public String getDate2Str() {
        return date2Str;
    }

    public long getDate1() {
        return date1;
    }

    public long getDate2() {
        return date2;
    }

    public List<String> getExtn() {
        return extns;
    }

    /**
     * Wraps the array as a fixed-size list; setupDropdown only reads the selected list, so no
     * additions are made to it there.
     */
    public void setExtns(String[] extns) {
        this.extns = Arrays.asList(extns);
    }

    public void setExtns(List<String> extns) {
        this.extns = extns;
    }

    /**
     * Must run before the option getters are used. Author choices come from the revision cache and
     * extension choices from the bucket graph, both for the given path, and each list is marked
     * with the current selections.
     */
    void setupChartDropdowns(Path path, RepositoryEngine engine) throws DbException {
        showAuthorLinecount = engine.getRevisionCache().showAuthorLinecount();

        chartTypeOptions = setupChartTypesDropdown();
        stackTypeOptions = setupStackTypesDropdown(showAuthorLinecount);
        List<String> authors = engine.getRevisionCache().findAuthors(path);
        // Drops an empty author name so it gets no blank option; List.remove removes only the
        // first such entry.
        authors.remove("");
        authorOptions = setupDropdown(authors, this.authors);

        // A None option carrying the token __NO_EXTENSION__ is then put first whether or not the
        // path has such files, and it is marked when extns holds that token.
        extnOptions = setupDropdown(engine.getBucketGraph().getAvailableExtensions(path), extns);
        //Show None always
        extnOptions.add(0,
                new ChartOption("None", extns != null && extns.contains("__NO_EXTENSION__"), false, "__NO_EXTENSION__"));
    }

    /**
     * Builds one option per available value, then marks the selected ones. A selected value not in
     * strings is inserted at the front of both lists so their indexes keep matching: strings [a,b]
     * with selected [c,b] gives [c,a,b], and b is then found at index 2 and marked. The caller's
     * strings list is changed.
     */
    private static List<ChartOption> setupDropdown(List<String> strings, List<String> selected) {
        List<ChartOption> types = new ArrayList<ChartOption>();
        for (String s : strings) {
            types.add(new ChartOption(s, false, false));
        }

        if (selected != null) {
            for (String s : selected) {
                int index = strings.indexOf(s);
                if (index < 0) {
                    strings.add(0, s);
                    types.add(0, new ChartOption(s, true, false));
                } else
                    types.get(index).setSelected(true);
            }
        }
        return types;
    }

    /**
     * Area is selected when no chart type is set; otherwise matching is case-insensitive, and an
     * unknown type leaves nothing selected. Pie is disabled while no stacking is chosen.
     */
    List<ChartOption> setupChartTypesDropdown() {
        List<ChartOption> chartTypes = new ArrayList<ChartOption>();

        ChartOption optionArea = new ChartOption("Area");
        ChartOption optionLine = new ChartOption("Line");
        ChartOption optionPie = new ChartOption("Pie");

        chartTypes.add(optionArea);
        chartTypes.add(optionLine);
        chartTypes.add(optionPie);

        if (getChartType() == null) {
            optionArea.setSelected(true);
        } else {
            for (ChartOption option : chartTypes) {
                if (option.getText().equalsIgnoreCase(getChartType())) {
                    option.setSelected(true);
                }
            }
        }

        //pie doesn't support None stack type
        if (getStackType() == null || getStackType().equalsIgnoreCase("None")) {
            optionPie.setDisabled(true);
        }

        return chartTypes;
    }


    /**
     * Author is disabled when showAuthorLinecount is false, and None is disabled for a pie chart,
     * the reverse of the pie rule in setupChartTypesDropdown. A null stack type selects None;
     * otherwise matching is case-insensitive.
     */
    List<ChartOption> setupStackTypesDropdown(boolean showAuthorLinecount) {
        List<ChartOption> stackTypes = new ArrayList<ChartOption>();

        ChartOption optionNone = new ChartOption("None");
        ChartOption optionSubdir = new ChartOption("Subdirectory");
        ChartOption optionAuthor = new ChartOption("Author");
        ChartOption optionExtn = new ChartOption("Extension");

        stackTypes.add(optionNone);
        stackTypes.add(optionSubdir);
        stackTypes.add(optionAuthor);
        stackTypes.add(optionExtn);

        if (!showAuthorLinecount) {
            optionAuthor.setDisabled(true);
        }

        if (getChartType().equalsIgnoreCase("Pie")) {
            optionNone.setDisabled(true);
        }

        if (getStackType() == null) {
            optionNone.setSelected(true);
        } else {
            for (ChartOption option : stackTypes) {
                if (option.getText().equalsIgnoreCase(getStackType())) {
                    option.setSelected(true);
                }
            }
        }

        return stackTypes;
    }

    public List<ChartOption> getChartTypeOptions() {
        return chartTypeOptions;
    }

    public List<ChartOption> getStackTypeOptions() {
        return stackTypeOptions;
    }

    public List<ChartOption> getAuthorOptions() {
        return authorOptions;
    }

    public List<ChartOption> getExtnOptions() {
        return extnOptions;
    }

    /**
     * For a pie chart the second date field is labelled Date rather than End Date.
     */
    public String getDate2String() {
        if (isPie())
            return "Date";
        else
            return "End Date";
    }

    /**
     * The author list is offered only when author line counts are shown and the chart is not
     * already stacked by author.
     */
    public boolean isEnableAuthorDropdown() {
        return showAuthorLinecount && !("Author".equalsIgnoreCase(stackType));
    }

    /**
     * The extension list is offered unless the chart is stacked by extension, compared
     * case-insensitively.
     */
    public boolean isEnableExtnDropdown() {
        return !("Extension".equalsIgnoreCase(stackType));
    }

    public Integer getMaxItems() {
        return maxItems;
    }

    public String getRename() {
        return rename;
    }

    public void setRename(String mRename) {
        this.rename = mRename;
    }

    /**
     * Returns null when rename is empty by the superclass isEmpty check, so no rules object is
     * built for blank text.
     */
    public RenamingRules getRenameRules() {
        if (WaybackSpecChart.isEmpty(rename)) return null;
        return new RenamingRules(rename);
    }

    /**
     * Matching is case-insensitive; null, None and any unknown text all give NONE, while e.g.
     * "subdirectory" gives SUBDIR.
     */
    public ParameterSetRetrieve.BreakdownOption getBreakdownOption() {
        ParameterSetRetrieve.BreakdownOption retrievableBreakdownOption;
        if (stackType == null || stackType.equalsIgnoreCase("None")) {
            retrievableBreakdownOption = ParameterSetRetrieve.BreakdownOption.NONE;
        } else if (stackType.equalsIgnoreCase("Author")) {
            retrievableBreakdownOption = ParameterSetRetrieve.BreakdownOption.AUTHOR;
        } else if (stackType.equalsIgnoreCase("Extension")) {
            retrievableBreakdownOption = ParameterSetRetrieve.BreakdownOption.EXTN;
        } else if (stackType.equalsIgnoreCase("Subdirectory")) {
            retrievableBreakdownOption = ParameterSetRetrieve.BreakdownOption.SUBDIR;
        } else {
            retrievableBreakdownOption = ParameterSetRetrieve.BreakdownOption.NONE;
        }
        return retrievableBreakdownOption;
    }

    /**
     * A null chart type counts as Area, matching the default selection in setupChartTypesDropdown.
     */
    public boolean isArea() {
        return getChartType() == null || getChartType().equalsIgnoreCase("Area");
    }

    public boolean isLine() {
        return getChartType() != null && getChartType().equalsIgnoreCase("Line");
    }

    public boolean isPie() {
        return getChartType() != null && getChartType().equalsIgnoreCase("Pie");
    }

    public List<String> getAuthors() {
        return authors;
    }

    public void setAuthors(List<String> authors) {
        this.authors = authors;
    }

    /**
     * Copies into a new list, dropping entries that the superclass isEmpty rejects.
     */
    public void setAuthors(String[] authors) {
        this.authors = new ArrayList<String>();
        for (String author : authors) {
            if (!WaybackSpecChart.isEmpty(author))
                this.authors.add(author);
        }
    }
}
