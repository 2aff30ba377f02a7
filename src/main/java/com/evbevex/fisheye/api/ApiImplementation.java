/*
 * Serves one remote API request per instance: it checks that the API is enabled, asks the handler
 * to parse the command name, and dispatches to a matching command method that reads positional
 * parameters and writes a structured response through the handler. Parameter and permission
 * problems are collected on the handler as error messages and sent together as one error before
 * any response is started. Most commands first resolve the caller from an auth token or session,
 * then resolve and permission-check a repository, which also sets the revision cache the later
 * lookups read from. Results are written as nested arrays and structs, with attributes written
 * between openStruct0 and openStruct1 and members after openStruct1.
 */
package com.evbevex.fisheye.api;

import com.evbevex.fisheye.AppConfig;
import com.evbevex.fisheye.LicensePolicyException;
import com.evbevex.fisheye.Path;
import com.evbevex.fisheye.cache.RecentChangesParams;
import com.evbevex.fisheye.cache.RevisionCache;
import com.evbevex.fisheye.config.RootConfig;
import com.evbevex.fisheye.cvsrep.search.SearchManager;
import com.evbevex.fisheye.cvsrep.search.SearchResults;
import com.evbevex.fisheye.cvsrep.search.query.FishQuery;
import com.evbevex.fisheye.cvsrep.search.query.ReturnClause;
import com.evbevex.fisheye.logging.Logs;
import com.evbevex.fisheye.rep.ChangeSet;
import com.evbevex.fisheye.rep.DbException;
import com.evbevex.fisheye.rep.FileHistory;
import com.evbevex.fisheye.rep.FileRevision;
import com.evbevex.fisheye.rep.RepositoryEngine;
import com.evbevex.fisheye.rep.RepositoryHandle;
import com.evbevex.fisheye.rep.RevInfoKey;
import com.evbevex.fisheye.user.LoginCookie;
import com.evbevex.fisheye.user.UserLogin;
import com.evbevex.fisheye.user.UserManager;
import com.evbevex.fisheye.util.StringUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 *  This the core Api implementation. It is initialized with a handler (which must handle parsing the
 *  request (commands, params, etc) and creating a well formatted response. All of the business logic
 *  is encapsulated within this class.
 *
 */
public class ApiImplementation {
    /**
     * Command names as sent by clients; handleCommand compares them with equalsIgnoreCase, so
     * "LISTREPOSITORIES" selects the same command as "listRepositories".
     */
    public static final String CMD_LOGIN = "login";
    public static final String CMD_LOGOUT = "logout";
    public static final String CMD_LISTREPS = "listRepositories";
    public static final String CMD_LISTPATHS = "listPaths";
    public static final String CMD_LISTPATHHISTORY = "listPathHistory";
    public static final String CMD_GETREV = "getRevision";
    public static final String CMD_GETCHANGESET = "getChangeset";
    public static final String CMD_LISTCHANGESETS = "listChangesets";
    public static final String CMD_GETCSBOUNDS = "getChangesetBounds";
    public static final String CMD_QUERY = "query";
    public static final String CMD_LISTREVTAGS = "listTagsForRevision";
    public static final String CMD_FE_VERSION = "fisheyeVersion";
    public static final String CMD_CRU_VERSION = "crucibleVersion";

    /**
     * Fixed upper limit on changeset ids asked for by listChangesets; the same number is reported
     * back to the client in the response's maxReturn attribute.
     */
    private static final int MAX_MAX_RETURN = 3000;

    private final BaseApiHandler api;
    /**
     * Revision cache of the repository most recently resolved by getRepositoryParam; commands read
     * it only after that call succeeded and handleErrors found no errors.
     */
    private RevisionCache mDB;
    /**
     * Caller resolved by getAuthTokenParam; it stays null for anonymous access and is passed as is
     * to the permission check.
     */
    private UserLogin mUser = null;

    public ApiImplementation(BaseApiHandler api) {
        this.api = api;
    }

    /**
     * True once any parameter, auth or repository check has recorded an error on the handler.
     */
    private boolean hasErrors() {
        return !api.getErrors().isEmpty();
    }

    /**
     * Sends every recorded error as a single error text, one message per line, so two missing
     * parameters produce a two-line error; returns true when it did so, letting callers stop
     * before starting a response.
     */
    private boolean handleErrors() throws IOException {
        if (!hasErrors()) {
            return false;
        }

        List errors = api.getErrors();
        StringBuffer buf = new StringBuffer();
        for (Iterator i = errors.iterator(); i.hasNext();) {
            String msg = (String) i.next();
            buf.append(msg).append("\n");
        }

        api.sendError(buf.toString());
        return true;
    }

    /**
     * Positions are zero-based but messages count from one, so a missing "path" at position 2 is
     * reported as "argument number 3"; returns null in that case and the caller must check the
     * errors.
     */
    private String getRequiredStringParam(int pos, String name) {
        String v = api.getStringParam(pos, name);
        if (v == null) {
            api.addError("parameter '" + name + "' required but missing (argument number " + (pos + 1) + ").");
        }
        return v;
    }

    private Long getRequiredLongParam(int pos, String name) {
        Long value = api.getLongParam(pos, name);
        if (value == null) {
            api.addError("parameter '" + name + "' required but missing (argument number " + (pos + 1) + ").");
        }
        return value;
    }

    /**
     * Returns null whenever an error was recorded, including errors from earlier calls: if auth
     * already failed, hasErrors is true and the repository is not even looked up. The repository
     * must exist and be allowed for mUser, so getAuthTokenParam has to run first. On success it
     * also sets mDB as a side effect.
     */
    private RepositoryEngine getRepositoryParam(int pos, String name) throws IOException {
        String repName = getRequiredStringParam(pos, name);
        if (hasErrors()) {
            return null;
        }

        try {
            RepositoryHandle h = AppConfig.getsConfig().getRepositoryManager().getRepository(repName);
            if (h == null) {
                api.addError("unknown repository: " + repName);
                return null;
            }
            if (!accessAllowed(h)) {
                api.addError("permission denied for: " + repName);
                return null;
            }
            RepositoryEngine rcfg = h.acquireEngine();
            mDB = rcfg.getRevisionCache();
            return rcfg;
        } catch (RepositoryHandle.StateException e) {
            api.addError("repository not in correct state: " + e.getMessage());
            return null;
        }
    }

    /**
     * Resolves the caller in order of preference: a non-empty "auth" parameter at position 0 is
     * checked against the context, otherwise the context's current user is used, otherwise the
     * request proceeds anonymously only if the security settings allow anonymous access.
     */
    private void getAuthTokenParam() {
        BaseApiHandler.Context context = api.getContext();
        String authString = api.getStringParam(0, "auth");
        if (!StringUtil.nullOrEmpty(authString)) {
            try {
                // A null result from the check means the token was not accepted; a database
                // failure is logged and reported as a generic login error.
                mUser = context.checkAuth(authString);
                if (mUser == null) {
                    api.addError("Given auth token not valid");
                }
            } catch (DbException e) {
                api.addError("Internal error with login");
                Logs.APP_LOG.warn("problem logging in user", e);
            }
        } else if (context.getUser() != null) {
            mUser = context.getUser();
        } else {
            RootConfig cfg = AppConfig.getsConfig();
            if (!cfg.getConfig().getSecurity().getAllowAnon()) {
                api.addError("anon access forbidden");
            }
        }
    }

    /**
     * Entry point; the API-enabled switch is checked before any parsing, and parse errors are sent
     * before the null-command check.
     */
    public void handle() throws IOException {
        RootConfig cfg = AppConfig.getsConfig();
        if (!cfg.isApiEnabled()) {
            api.sendError("API access is disabled");
            return;
        }

        String cmd = api.parseCommand();
        if (handleErrors()) {
            return;
        }

        if (cmd == null) {
            api.sendError("Error determining command");
            return;
        }

        handleCommand(cmd);
    }

    /**
     * Dispatches on the command name; any name not listed here gets an "unknown command" error
     * naming it.
     */
    private void handleCommand(String command) throws IOException {
        if (CMD_LISTPATHHISTORY.equalsIgnoreCase(command)) {
            doListPathHistory();
        } else if (CMD_GETREV.equalsIgnoreCase(command)) {
            doGetRevision();
        } else if (CMD_LISTREVTAGS.equalsIgnoreCase(command)) {
            doListTagsRevision();
        } else if (CMD_LISTCHANGESETS.equalsIgnoreCase(command)) {
            doListChangesets();
        } else if (CMD_GETCHANGESET.equalsIgnoreCase(command)) {
            doGetChangeset();
        } else if (CMD_LISTREPS.equalsIgnoreCase(command)) {
            doListRepositories();
        } else if (CMD_LISTPATHS.equalsIgnoreCase(command)) {
            doListPaths();

        } else if (CMD_QUERY.equalsIgnoreCase(command)) {
            doQuery();

        } else if (CMD_FE_VERSION.equalsIgnoreCase(command)) {
            doFishEyeVersion();
        } else if (CMD_CRU_VERSION.equalsIgnoreCase(command)) {
            doCrucibleVersion();

        } else if (CMD_LOGIN.equalsIgnoreCase(command)) {
            doLogin();
        } else if (CMD_LOGOUT.equalsIgnoreCase(command)) {
            doLogout();
        } else {
            api.sendError("unknown command " + command);
        }
    }

    /**
     * Takes auth at position 0, repository at 1 and query text at 2; all three are checked before
     * any error is sent, so several problems are reported together.
     */
    private void doQuery() throws IOException {
        getAuthTokenParam();
        RepositoryEngine rep = getRepositoryParam(1, "rep");
        String query = getRequiredStringParam(2, "query");
        if (handleErrors()) {
            return;
        }

        List errors = new ArrayList();
        // A null parse result means the query text was rejected; the messages parse put into the
        // list become the request's errors.
        FishQuery q = FishQuery.parse(query, errors);
        if (q == null) {
            api.addErrors(errors);
            handleErrors();
            return;
        }

        try {
            SearchManager search = rep.getSearchManager();
            SearchResults collator = search.runQuery(q, true);
            api.startResponse();

            // The search either yields rows of named columns or a plain list of revisions, and
            // each shape has its own writer.
            if (collator.hasTabularResults()) {
                sendTabularResults(collator);
            } else {
                sendRevisionResults(collator);
            }

            api.endResponse();
        } catch (Exception e) {
            api.sendError(e.getMessage());
        }
    }

    /**
     * Writes each result row as a "row" struct with one member per field of the return clause, in
     * the order the clause defines them, so column c of the row is always paired with field c of
     * the metadata.
     */
    private void sendTabularResults(SearchResults results) throws Exception {

        ReturnClause md = results.getMetaData();

        api.openArray();
        SearchResults.TabularResultsIterator i = results.iterateData(0);
        while (i.hasNext()) {
            api.openArrayValue();

            SearchResults.ResultRow row = i.nextRow();

            api.openStruct0("row");
            api.openStruct1();
            for (int c = 0; c < md.numFields(); c++) {
                sendField(md, row, c);
            }
            api.closeStruct("row");
            api.closeArrayValue();
        }
        api.closeArray();
    }

    /**
     * Picks the writer from the field's declared type so dates, integers and string arrays keep
     * their types; every other type goes out as text.
     */
    private void sendField(ReturnClause md, SearchResults.ResultRow row, int c) throws IOException {
        ReturnClause.Field f = md.getField(c);
        String columnName = f.getColumnName();
        switch (f.getType()) {
            case DATE:
                api.writeDateMember(columnName, row.getDate(c));
                break;
            case INTEGER:
                api.writeIntMember(columnName, row.getInt(c));
                break;
            case STRING_ARRAY:
                api.writeTextArrayMember(columnName, row.getStringArray(c));
                break;
            case MAP_ARRAY:
                String entryName;
                // Map-array entries are named "review" only for a column named "reviews"; any
                // other column uses "entry".
                if ("reviews".equals(columnName)) {
                    entryName = "review";
                } else {
                    entryName = "entry";
                }
                api.writeTextMapMember(columnName, entryName, row.getMapArray(c));
                break;
            default:
                // all other types are sent as plain text
                api.writeTextMember(columnName, row.getString(c));
                break;
        }
    }

    /**
     * Writes each search hit as a bare revision key, dropping the rest of the revision data.
     */
    private void sendRevisionResults(SearchResults results) throws Exception {
        api.openArray();
        SearchResults.RevisionResultsIterator i = results.iterateRevisions(0);
        while (i.hasNext()) {
            api.openArrayValue();
            sendRevisionKey(i.nextItem().getRevInfoKey());
            api.closeArrayValue();
        }
        api.closeArray();
    }

    /**
     * Path and revision go out as attributes; the struct is opened and closed with no members.
     */
    private void sendRevisionKey(RevInfoKey rev) throws IOException {
        api.openStruct0("revisionkey");
        api.writeTextAttribute("path", rev.getPath().getPath());
        api.writeTextAttribute("rev", rev.getRev());
        api.openStruct1();

        api.closeStruct("revisionkey");
    }

    /**
     * Resolves the caller the same way as other commands and then ends that caller's session
     * through the context; the response value is always true when no database error occurs.
     */
    private void doLogout() throws IOException {
        getAuthTokenParam();
        if (handleErrors()) {
            return;
        }

        try {
            api.getContext().logout(mUser);
            boolean result = true;
            api.startResponse();
            api.writeBooleanValue(result);
            api.endResponse();
        } catch (DbException e) {
            api.sendError("Internal error with logout");
            Logs.APP_LOG.warn("problem logout", e);
        }
    }

    /**
     * Returns a fixed version string compiled into this class, not read from configuration.
     */
    private void doFishEyeVersion() throws IOException {
        api.startResponse();
        api.writeTextValue("1.5.4");
        api.endResponse();
    }


    /**
     * Returns the same fixed version string when running as Crucible, and an empty string
     * otherwise, so clients can test for Crucible by checking for an empty value.
     */
    private void doCrucibleVersion() throws IOException {
        api.startResponse();
        if (AppConfig.isCrucible()) {
            api.writeTextValue("1.5.4");
        } else {
            api.writeTextValue("");
        }
        api.endResponse();
    }

    /**
     * Unlike other commands, position 0 holds the username rather than an auth token, and no auth
     * check is made. On success the response is the encoded login cookie; a null cookie means the
     * credentials were refused.
     */
    private void doLogin() throws IOException {
        String username = getRequiredStringParam(0, "username");
        String password = getRequiredStringParam(1, "password");
        if (handleErrors()) {
            return;
        }

        try {
            LoginCookie c = api.getContext().login(username, password);
            if (c == null) {
                api.sendError("authentication failed");
            } else {
                api.startResponse();
                api.writeTextValue(c.encode());
                api.endResponse();
            }
        } catch (DbException e) {
            api.sendError("Internal error with login");
            Logs.APP_LOG.warn("problem logging in user", e);
        } catch (LicensePolicyException e) {
            api.sendError("Problem with login: " + e.getMessage());
            Logs.APP_LOG.warn("problem logging in user", e);
        }
    }

    /**
     * Lists the direct children of a directory: subdirectories first, then files, each as a
     * "pathinfo" struct. The path must be a directory in the repository's revision cache or an
     * error is sent.
     */
    private void doListPaths() throws IOException {
        getAuthTokenParam();
        getRepositoryParam(1, "rep");
        String path = getRequiredStringParam(2, "path");
        if (handleErrors()) {
            return;
        }

        Path dir = new Path(path);
        // The directory check and both listings are done before the response is started, so a
        // failure in any of them can still be sent as a plain error.
        try {
            if (!mDB.isDir(dir)) {
                api.sendError("not a directory: " + path);
                return;
            }
        } catch (DbException e) {
            logApiException(e);
            api.sendError(e.getMessage());
            return;
        }

        Path[] dirs;
        try {
            dirs = mDB.listDirs(dir);
        } catch (DbException e) {
            logApiException(e);
            api.sendError(e.getMessage());
            return;
        }

        Path[] files;
        try {
            files = mDB.listFiles(dir);
        } catch (DbException e) {
            logApiException(e);
            api.sendError(e.getMessage());
            return;
        }

        api.startResponse();
        api.openArray();
        for (int i = 0; i < dirs.length; ++i) {
            Path child = dirs[i];
            api.openArrayValue();
            sendPathInfo(child.getName(), false, true, false);
            api.closeArrayValue();
        }

        // Each file's history is loaded so the listing can show whether its head revision is
        // deleted.
        for (int i = 0; i < files.length; ++i) {
            Path child = files[i];
            api.openArrayValue();
            try {
                FileHistory history = mDB.getFileHistory(child);
                sendPathInfo(child.getName(), true, false, isHeadDeleted(history));
            } catch (DbException e) {
                logApiException(e);
                api.sendError(e.getMessage());
                return;
            }

            api.closeArrayValue();
        }

        api.closeArray();
        api.endResponse();
    }

    /**
     * Returns false when the file has no head or the head revision cannot be found; otherwise it
     * reports whether the head revision is dead.
     */
    private boolean isHeadDeleted(FileHistory history) throws com.evbevex.fisheye.rep.DbException {
        String head = history.getHead();
        if (head == null) return false;
        FileRevision rev = history.getRevision(head);
        return rev == null ? false : rev.isDead();
    }

    /**
     * Callers always pass exactly one of isFile and isDir as true: directories as (false, true,
     * false) and files as (true, false, deleted-flag).
     */
    private void sendPathInfo(String name, boolean isFile, boolean isDir, boolean isHeadDeleted) throws IOException {
        api.openStruct0("pathinfo");
        api.writeTextAttribute("name", name);
        api.writeBooleanAttribute("isFile", isFile);
        api.writeBooleanAttribute("isDir", isDir);
        api.writeBooleanAttribute("isHeadDeleted", isHeadDeleted);

        api.openStruct1();
        api.closeStruct("pathinfo");
    }

    /**
     * Lists the names of all configured repositories the caller may access; repositories the
     * caller may not see are skipped silently rather than reported.
     */
    private void doListRepositories() throws IOException {
        getAuthTokenParam();
        if (handleErrors()) {
            return;
        }

        List reps = AppConfig.getsConfig().getRepositoryManager().getHandles();
        api.startResponse();
        api.openArray();
        for (Iterator i = reps.iterator(); i.hasNext();) {
            RepositoryHandle rep = (RepositoryHandle) i.next();
            if (!accessAllowed(rep)) {
                continue;
            }
            api.openArrayValue();
            api.writeTextValue(rep.getName());
            api.closeArrayValue();
        }
        api.closeArray();
        api.endResponse();
    }

    /**
     * Looks up one changeset by id in the chosen repository; an id the cache does not know gives a
     * "not a valid changeset id" error.
     */
    private void doGetChangeset() throws IOException {
        getAuthTokenParam();
        RepositoryEngine rcfg = getRepositoryParam(1, "rep");
        String csid = getRequiredStringParam(2, "csid");
        if (handleErrors()) {
            return;
        }

        RevisionCache crep = rcfg.getRevisionCache();
        ChangeSet cs;
        try {
            cs = crep.getChangeSet(csid);
            if (cs == null) {
                api.sendError("not a valid changeset id: " + csid);
                return;
            }
        } catch (DbException e) {
            logApiException(e);
            api.sendError(e.getMessage());
            return;
        }

        sendChangeset(cs);
    }

    /**
     * The optional start date is read from position 3 and the end date from position 4 only when a
     * start date was given, so an end date alone is ignored. Either bound that is present limits
     * the search; the path must be a directory.
     */
    private void doListChangesets() throws IOException {
        getAuthTokenParam();
        getRepositoryParam(1, "rep");
        String path = getRequiredStringParam(2, "path");
        Long startDate = api.getDateParam(3, "start");
        Long endDate = null;
        if (startDate != null) {
            endDate = api.getDateParam(4, "end");
        }
        if (handleErrors()) {
            return;
        }

        int maxReturn = MAX_MAX_RETURN;

        RecentChangesParams params = new RecentChangesParams();
        try {
            Path dir = new Path(path);
            if (!mDB.isDir(dir)) {
                api.sendError("not a directory: " + path);
                return;
            }
            params.setPath(dir);
        } catch (DbException e) {
            logApiException(e);
            api.sendError(e.getMessage());
            return;
        }

        params.setMaxReturn(MAX_MAX_RETURN);
        if (startDate != null) {
            params.setMinDate(startDate);
        }
        if (endDate != null) {
            params.setMaxDate(endDate);
        }

        List csids;
        try {
            // Asks the cache for up to MAX_MAX_RETURN changeset ids touching the directory within
            // the date bounds.
            csids = mDB.findRecentChangeSetIds(params);
        } catch (DbException e) {
            logApiException(e);
            api.sendError(e.getMessage());
            return;
        }

        sendChanges(csids, MAX_MAX_RETURN);
    }

    /**
     * Sends full details of one file revision.
     */
    private void doGetRevision() throws IOException {
        FileRevision rInfo = parseRevisionRequest();
        if (rInfo == null) {
            return;
        }

        sendInfo(rInfo);
    }


    /**
     * Sends the tag names attached to one file revision.
     */
    private void doListTagsRevision() throws IOException {
        FileRevision rInfo = parseRevisionRequest();
        if (rInfo == null) {
            return;
        }

        sendListTagsForRevision(rInfo);
    }


    /**
     * Shared by getRevision and listTagsForRevision: reads auth, repository, path and revision at
     * positions 0 to 3 and looks the revision up. A null return always means an error has already
     * been sent, so callers just stop.
     */
    private FileRevision parseRevisionRequest() throws IOException {
        getAuthTokenParam();
        getRepositoryParam(1, "rep");
        String path = getRequiredStringParam(2, "path");
        String rev = getRequiredStringParam(3, "rev");
        if (handleErrors()) {
            return null;
        }

        try {
            RevInfoKey rik = new RevInfoKey(new Path(path), rev);
            FileRevision rinfo = mDB.getFileRevision(rik);
            if (rinfo != null) {
                return rinfo;
            }
            api.sendError("file/revision not found: " + rik);
            return null;
        }
        catch (DbException e) {
            logApiException(e);
            api.sendError(e.getMessage());
            return null;
        }
    }

    /**
     * Each tag is written as a plain text value in the array, in the order the revision returns
     * them.
     */
    private void sendListTagsForRevision(FileRevision rinfo) throws IOException {
        api.startResponse();
        api.openArray();
        for (Iterator tagIterator = rinfo.getTags().iterator(); tagIterator.hasNext();) {
            Object tag = (String) tagIterator.next();
            api.openArrayValue();
            api.writeTextValue((String) tag);
            api.closeArrayValue();
        }
        api.closeArray();
        api.endResponse();
    }

    /**
     * Sends every revision of one path; a path with no history in the cache gives a "path not
     * found" error.
     */
    private void doListPathHistory() throws IOException {
        getAuthTokenParam();
        getRepositoryParam(1, "rep");
        String path = getRequiredStringParam(2, "path");
        if (handleErrors()) {
            return;
        }

        FileHistory info;
        try {
            info = mDB.getFileHistory(new Path(path));
        } catch (DbException e) {
            logApiException(e);
            api.sendError(e.getMessage());
            return;
        }
        if (info != null) {
            sendInfo(info);
        } else {
            api.sendError("path not found: " + path);
        }
    }

    /**
     * Sends one changeset as attributes (id, date, author, branch), its log message as a member,
     * and its revision keys as an array.
     */
    private void sendChangeset(ChangeSet cs) throws IOException {
        api.startResponse();
        String branch = null;
        Iterator revKeysIterator = null;
        // The branch and revision keys are fetched before the changeset struct is opened, since
        // these two calls are the ones that can throw a database error.
        try {
            branch = cs.getBranch();
            revKeysIterator = cs.getRevisionInfoKeys();
        } catch (DbException e) {
            logApiException(e);
            api.sendError(e.getMessage());
            return;
        }

        api.openStruct0("changeset");
        api.writeTextAttribute("csid", cs.getId());
        api.writeDateAttribute("date", cs.getDate());
        api.writeTextAttribute("author", cs.getAuthor());
        api.writeTextAttribute("branch", branch);
        api.openStruct1();

        api.writeTextMember("log", cs.getComment());
        api.openArrayMember("revisions");

        for (Iterator i = revKeysIterator; i.hasNext();) {
            api.openArrayValue();
            sendRevisionKey((RevInfoKey) i.next());
            api.closeArrayValue();
        }
        api.closeArrayMember("revisions");

        api.closeStruct("changeset");

        api.endResponse();
    }

    private void sendInfo(FileRevision info) throws IOException {
        api.startResponse();
        writeRevisionInfo(info);
        api.endResponse();
    }

    /**
     * Sends a file's revisions newest first inside a "history" struct.
     */
    private void sendInfo(FileHistory info) throws IOException {
        api.startResponse();

        api.openStruct0("history");
        api.openStruct1();
        api.openArrayMember("revisions");

        Collection origRevs = info.getRevisions();
        // Revisions are copied into a new list, which can be sorted without touching the history's
        // own collection; sorting oldest first and then reversing puts them newest first, so
        // revisions dated 1, 2 and 3 are sent as 3, 2, 1.
        List revisions = new ArrayList(origRevs);
        Collections.sort(revisions, FileRevision.OldestFirstComparator.INSTANCE);
        Collections.reverse(revisions);

        for (Iterator i = revisions.iterator(); i.hasNext();) {
            api.openArrayValue();
            FileRevision rinfo = (FileRevision) i.next();
            writeRevisionInfo(rinfo);
            api.closeArrayValue();
        }

        api.closeArrayMember("revisions");
        api.closeStruct("history");

        api.endResponse();
    }

    /**
     * Writes one revision as a "revision" struct whose attributes hold its identity, author, date,
     * state and line counts and whose only member is the log message.
     */
    private void writeRevisionInfo(FileRevision rinfo) throws IOException {
        api.openStruct0("revision");

        api.writeTextAttribute("path", rinfo.getPath().getPath());
        api.writeTextAttribute("rev", rinfo.getRevision());
        api.writeTextAttribute("author", rinfo.getAuthor());
        api.writeDateAttribute("date", rinfo.getDate());
        String state;
        // Deleted takes precedence over added, so a dead revision is reported as "deleted" even if
        // it is also marked added; anything else is "changed".
        if (rinfo.isDead()) {
            state = "deleted";
        } else if (rinfo.isAdded()) {
            state = "added";
        } else {
            state = "changed";
        }

        api.writeTextAttribute("state", state);

        api.writeIntAttribute("totalLines", rinfo.getLineCount());
        api.writeIntAttribute("linesAdded", rinfo.getLinesAdded());
        api.writeIntAttribute("linesRemoved", rinfo.getLinesRemoved());

        String csid = getChangesetId(rinfo);
        // The changeset id and ancestor attributes are written only when present, so clients must
        // allow for them being absent.
        if (csid != null) {
            api.writeTextAttribute("csid", csid);
        }

        if (rinfo.getAncestorRevision() != null) {
            String arev = rinfo.getAncestorRevision();
            api.writeTextAttribute("ancestor", arev);
        }

        api.openStruct1();
        api.writeTextMember("log", rinfo.getComment());
        api.closeStruct("revision");
    }

    /**
     * Wraps the changeset ids in a "changesets" struct; the limit is sent as an attribute so
     * clients can tell when a list may have been cut short by it.
     */
    private void sendChanges(List changesets, int maxReturn) throws IOException {
        api.startResponse();

        api.openStruct0("changesets");
        api.writeIntAttribute("maxReturn", maxReturn);
        api.openStruct1();

        api.openArrayMember("csids");
        for (Iterator i = changesets.iterator(); i.hasNext();) {
            api.openArrayValue();
            api.writeTextValue((String) i.next());
            api.closeArrayValue();
        }
        api.closeArrayMember("csids");

        api.closeStruct("changesets");

        api.endResponse();
    }

    /**
     * Logs at debug level, so database failures answered with an error message reach the log only
     * when debug logging is on.
     */
    public static void logApiException(Throwable e) {
        Logs.APP_LOG.debug("api execution error", e);
    }

    private String getChangesetId(FileRevision rinfo) {
        return rinfo.getChangeSetId();
    }

    /**
     * Delegates to the user manager; mUser is null for anonymous callers, and that null is passed
     * on unchanged.
     */
    private boolean accessAllowed(RepositoryHandle h) {
        UserManager um = AppConfig.getsConfig().getUserManager();
        return um.hasPermissionToAccess(mUser, h);
    }
}
