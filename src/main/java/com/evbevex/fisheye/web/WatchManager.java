/*
 * Emails users about new changesets under the repository paths they watch, and stores those
 * watches through WatchEAV under a shared database lock. Each repository-change call queues the
 * repository name for a background daemon thread. A daemon timer also asks that same thread, once
 * a day, to sweep every repository. For each watch the thread checks the owner's login, permission
 * and profile, searches for revisions newer than the last one sent (or since the last check),
 * mails the matching changesets and writes back the watch's progress. Profiles with watch mode 0
 * are served on repository changes, and all other modes by the daily sweep.
 */
package com.evbevex.fisheye.web;

import com.evbevex.fisheye.AppConfig;
import com.evbevex.fisheye.Path;
import com.evbevex.fisheye.cache.RevisionCache;
import com.evbevex.fisheye.cvsrep.search.SearchResults;
import com.evbevex.fisheye.cvsrep.search.query.AndClause;
import com.evbevex.fisheye.cvsrep.search.query.Clause;
import com.evbevex.fisheye.cvsrep.search.query.DateRangeClause;
import com.evbevex.fisheye.cvsrep.search.query.FishQuery;
import com.evbevex.fisheye.cvsrep.search.query.PathClause;
import com.evbevex.fisheye.cvsrep.search.query.Query3Clause;
import com.evbevex.fisheye.infinitydb.InfinityDbHandle;
import com.evbevex.fisheye.infinitydb.query3.EntityRangeQuery3;
import com.evbevex.fisheye.infinitydb.query3.Query3;
import com.evbevex.fisheye.logging.Logs;
import com.evbevex.fisheye.mail.MailMessage;
import com.evbevex.fisheye.mail.Mailer;
import com.evbevex.fisheye.rep.ChangeSet;
import com.evbevex.fisheye.rep.DbException;
import com.evbevex.fisheye.rep.FileRevision;
import com.evbevex.fisheye.rep.RepositoryEngine;
import com.evbevex.fisheye.rep.RepositoryHandle;
import com.evbevex.fisheye.rep.RevInfoKey;
import com.evbevex.fisheye.rep.impl.CommonSchema;
import com.evbevex.fisheye.user.FEUser;
import com.evbevex.fisheye.user.UserLogin;
import com.evbevex.fisheye.user.UserManager;
import com.evbevex.fisheye.util.DateHelper;
import com.evbevex.fisheye.util.Disposer;
import com.evbevex.fisheye.util.StringUtil;
import com.evbevex.fisheye.web.util.CheckinCommentFormatter;
import com.evbevex.fisheye.web.util.FishEyeURLEncoder;
import com.evbevex.obfuscate.idbk4ui8v._Cu;

import freemarker.ext.beans.BeansWrapper;
import freemarker.template.Template;
import freemarker.template.TemplateException;
import freemarker.template.TemplateHashModel;

import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

public class WatchManager {
    /**
     * Database handle and the lock object that guards it; every WatchEAV read or write in this
     * class is made inside synchronized(dbLock), so other holders of the same lock are excluded
     * meanwhile.
     */
    private final InfinityDbHandle db;
    private final Object dbLock;

    private final WatchChecker watchChecker;


    /**
     * Worker that runs on its own daemon thread; repQueue doubles as the monitor for wait/notify,
     * and each flag change below is made while holding it so that a waiting run() wakes and sees
     * it.
     */
    class WatchChecker implements Runnable {
        /**
         * Repository names waiting to be checked, in arrival order; being a set, a name that is
         * already pending is held once however many change notices arrive.
         */
        private final Set repQueue = new LinkedHashSet();
        /**
         * Set by the daily timer and cleared by run() after the sweep; while it is set, queued
         * repositories stay in the queue for later passes.
         */
        private boolean doDailyWatchCheck = false;
        /**
         * Volatile because run() reads it in its outer loop, outside the monitor.
         */
        private volatile boolean stopping = false;

        /**
         * Notifies only when a new name is added; a name already removed by run() for processing
         * can be queued again, which gives one more check after the current one.
         */
        public void repositoryChanged(String repname) {
            synchronized (repQueue) {
                if (!repQueue.contains(repname)) {
                    repQueue.add(repname);
                    repQueue.notify();
                }
            }
        }

        public void triggerCheckDailyWatches() {
            synchronized (repQueue) {
                doDailyWatchCheck = true;
                repQueue.notify();
            }
        }

        /**
         * Only sets the flag and wakes the thread; a check that is already running finishes before
         * run() sees the flag.
         */
        public void cancel() {
            synchronized (repQueue) {
                stopping = true;
                repQueue.notify();
            }
        }

        /**
         * Loops until stopped: waits for work, takes either the daily sweep or one queued
         * repository per pass, and runs the check outside the monitor so that notifiers are not
         * blocked during a slow check.
         */
        public void run() {
            int numExceptionsCaught = 0;
            while (!stopping) {
                try {
                    String rep = null;
                    boolean hasWork = false;
                    // Waits until there is a daily sweep or a queued name; it leaves with hasWork
                    // false only when woken for shutdown with nothing to do.
                    synchronized (repQueue) {
                        while (true) {
                            if (doDailyWatchCheck || !repQueue.isEmpty()) {
                                hasWork = true;
                                break;
                            }

                            try {
                                // Spurious wakeups and interrupts just loop back to the work test.
                                repQueue.wait();
                            } catch (InterruptedException e) {
                                // nothing to do
                            }
                            if (stopping) break;
                        }
                        // A pending daily sweep takes precedence: no name is dequeued on that
                        // pass, so queued names wait for a following pass, where they get the
                        // instant check.
                        if (hasWork && !doDailyWatchCheck && !repQueue.isEmpty()) {
                            rep = (String) repQueue.iterator().next();
                            repQueue.remove(rep);
                        }
                    }
                    // woken up for shutdown with nothing queued
                    if (!hasWork) break;

                    // Cleared only after the sweep returns, so an exception thrown out of
                    // checkDailyWatches leaves the flag set and the next pass runs the sweep
                    // again.
                    if (doDailyWatchCheck) {
                        checkDailyWatches();
                        doDailyWatchCheck = false;
                    }
                    if (rep != null) {
                        Logs.APP_LOG.debug("watch check triggered for '" + rep + "'");
                        checkWatchesForRep(rep, true);
                    }
                    // Any pass that completes resets the count, so only consecutive failures count
                    // toward the limit.
                    numExceptionsCaught = 0;
                } catch (Exception e) {
                    Logs.APP_LOG.error("Exception caught while processing watches: " + e.getMessage(), e);
                    numExceptionsCaught++;
                    // The 51st consecutive failing pass leaves the loop and ends the worker
                    // thread.
                    if (numExceptionsCaught > 50) {
                        Logs.APP_LOG.error("Too many consecutive exceptions encountered in watch processing. Watches will be stopped. Please report this problem by raising Support Request in Atlassian Support system");
                        break;
                    }
                }
            }
            Logs.APP_LOG.debug("Leaving watch thread");
        }

        /**
         * Runs the non-instant check over every repository handle the repository manager returns;
         * errors inside one repository are caught in checkWatchesForRep, so the remaining
         * repositories are still checked.
         */
        private void checkDailyWatches() {
            for (Iterator reps = AppConfig.getsConfig().getRepositoryManager().getHandles().iterator(); reps.hasNext();) {
                RepositoryHandle rep = (RepositoryHandle) reps.next();
                checkWatchesForRep(rep,false);
            }
        }

        /**
         * The name is resolved through the repository manager when it is processed, not when the
         * change was queued.
         */
        private void checkWatchesForRep(String rep, boolean instant) {
            checkWatchesForRep(AppConfig.getsConfig().getRepositoryManager().getRepository(rep), instant);
        }

        /**
         * Returns silently when mail is not configured, watches are disabled for the repository or
         * it is not running; these tests come before pushThreadInstance, so the finally block only
         * pops what was pushed.
         */
        private void checkWatchesForRep(RepositoryHandle repHandle, boolean instant) {
            if ( debug )
                Logs.APP_LOG.debug("checkWatchesForRep [" + repHandle + "] instant [" + instant + "]");
            if (!AppConfig.getsConfig().getMailer().isConfigured())
                return;
            if (!repHandle.getCfg().isWatchesEnabled()) {
                return;
            }
            if (!repHandle.isRunning()) {
                return;
            }
            try{
                // Paired with popThreadInstance in finally, which also runs for the early return
                // while indexing.
                Disposer.pushThreadInstance();

                RepositoryEngine repEngine = repHandle.acquireEngine();

                // Watches are not checked before the first full index is done; their lastChecked
                // is not advanced, so those changes are picked up once indexing completes.
                if (!repEngine.getStatus().isDoneFullSlurp()) {
                    Logs.APP_LOG.debug("not checking watches on [" + repHandle.getName() + "]: still indexing.");
                    return;
                }

                // An exception from here on, including one while saving a single watch, is caught
                // below and ends the loop, so the remaining watches of this repository wait for
                // the next check.
                List repWatches = getWatchesForRep(repHandle.getName());
                UserManager um = AppConfig.getsConfig().getUserManager();

                UserProfileManager upm = AppConfig.getsConfig().getUserProfileManager();

                Logs.APP_LOG.debug("checking " + repWatches.size() + " watches on '" + repHandle.getName() + "'");
                for (Iterator it = repWatches.iterator(); it.hasNext();) {
                    Watch watch = (Watch) it.next();
                    if (debug)
                            Logs.APP_LOG.debug("Processing watch ["+watch.toString()+"]");
                    UserLogin user = um.createTrustedUserLogin(watch.getUser(), true, false);
                    if (user == null) {
                        Logs.APP_LOG.error("Could not create trusted user login for user ["+watch.getUser()+"]. Notification skipped for this user.");
                        continue;
                    }
                    if (!um.hasPermissionToAccess(user, repHandle)) {
                        //if you lose perms to a rep, your watches on that rep lapse silently
                        //(until you reavail of your perms that is)
                        //You may not _check_ the watch because you don't have perms
                        Logs.APP_LOG.debug("user '" + user.getUsername() + "' doesn't have perms to check watch on '" + repHandle.getName() + "'");
                        continue;
                    }
                    UserProfile profile = upm.getProfile(user.getUsername());
                    if (debug)
                        Logs.APP_LOG.debug("User profile ["+profile+"]");
                    if (profile != null){
                        // instant checks serve users in watch mode 0, daily checks serve all other modes
                        if (instant == (profile.getWatchMode() == 0)){
                            
                            // checkWatch saves the watch's new progress before any mail is built,
                            // so a changeset is reported once even if sending the mail fails
                            // afterwards.
                            List changesets = checkWatch(watch, repEngine);
                            if (debug)
                                Logs.APP_LOG.debug("sending "+changesets.size()+" changesets");
                            if (changesets.size() > 0) {
                                sendEmailForChangesets(profile,repEngine,watch.getPath().toString(),changesets,instant);
                            }
                        }else{
                            // The watch is left untouched here, so its lastChecked and last
                            // revision sent stay as they were until a check of the matching kind
                            // reaches it.
                            if (debug)
                                Logs.APP_LOG.debug("Not checking watch of wrong type (at this time) "+profile.getWatchMode());
                        }
                    } else
                        Logs.APP_LOG.warn("unable to load profile for user [" + user.getUsername() + "]");
                }
            }catch(RepositoryHandle.StateException e){
                Logs.APP_LOG.warn("Not checking watches for repository ["+repHandle.getName()+"] at this time. Repository not running.");
            }catch(Exception e){
                Logs.APP_LOG.error("Exception processing watches for repository ["+repHandle.getName()+"]",e);
            }finally{
                Disposer.popThreadInstance();
            }
        }
    }





    /**
     * Returns the changesets that match a watch since its last report, or an empty list, and saves
     * the watch with an advanced lastChecked even when no query runs or the query fails. The
     * search runs only if the revision cache was modified after the last check.
     */
    private List checkWatch(Watch watch, RepositoryEngine rep) throws DbException {
        if (debug) Logs.APP_LOG.debug("checking watch "+watch);
        List changesets = new ArrayList();
        RevisionCache revCache = rep.getRevisionCache();

        // Taken before the query and stored as lastChecked at the end, so the next date-range
        // lower bound starts from the moment this check began, not from when it finished.
        long checked = System.currentTimeMillis();
        long revLastMod = revCache.getLastModifiedDate();
        long currentCSN = revCache.getCacheSerialNumber();

        if ( debug ) {
            Logs.APP_LOG.debug("revLastMod = " + revLastMod);
            Logs.APP_LOG.debug("currentCSN = " + currentCSN);
            Logs.APP_LOG.debug("checked = " + checked);
        }

        //inexact: if it's been modified since last watch check, it's worth running the query
        if (revLastMod > watch.getLastChecked()) {
            FishQuery query = new FishQuery();
            Path path = watch.getPath();
            if (revCache.isDir(path)) {
                query.setFromPath(path);
            } else {
                //a file watch queries its parent directory and is narrowed
                //to the file with a path clause below
                query.setFromPath(path.getParent());
            }
            query.setGroupBy(4);

            Clause where = null;

            // Narrowing by revid after the last revision sent is preferred; the inclusive date
            // range from lastChecked is the fallback when no key is stored, when the serial number
            // has changed or when the key no longer resolves to a revision.
            RevInfoKey lastRevisionSent = watch.getLastRevisionSent();
            // Stays -1 when no revid clause is used, so any matched revision raises it in the
            // result loop below.
            int lastRevid = -1;
            if (lastRevisionSent != null) {
                //the revid of the last revision sent is only meaningful
                //for the cache serial number it was recorded under
                long lastCSN = watch.getCacheSerialOfLastRevisionSent();
                if (lastCSN != currentCSN) {
                    Logs.APP_LOG.debug("CSN changed, skipping lastRevisionSent");
                } else {
                    FileRevision rev = revCache.getFileRevision(lastRevisionSent);
                    if (rev != null) {
                        lastRevid = rev.getRevID();
                        //only match revisions newer than the last one sent
                        where = revidClauseAfter(lastRevid);
                    }
                }
            }
            if (where == null) {
                where = dateRangeClauseFrom(watch.getLastChecked());
            }

            // The watch's optional constraint is ANDed with the revid or date clause.
            if (watch.getConstraint() != null) {
                AndClause and = new AndClause();
                and.addClause(where);
                and.addClause(watch.getConstraint().getEyeQLWhereClause(false));
                where = and;
            }
            if (revCache.isFile(path)) {
                //see above
                AndClause and = new AndClause();
                and.addClause(where);
                and.addClause(new PathClause(path.toString(), false));
                where = and;
            }
            query.setWhereClause(where);
            query.setOrderBy(FishQuery.ORDER_BY_TYPE.DATE);
            if ( debug )
                    Logs.APP_LOG.debug("query is "+query.makeQueryString());
            try {
                SearchResults collator = rep.getSearchManager().runQuery(query, true);
                if ( debug )
                        Logs.APP_LOG.debug("query returned "+collator.getPostTruncateSize()+" items.");
                // Progress is recorded only when something matched; with no results, the stored
                // last revision and serial number stay as they were.
                if (collator.getPostTruncateSize() > 0) {

                    SearchResults.RevisionResultsIterator it = collator.iterateRevisions(0);
                    while (it.hasNext()) {
                        FileRevision fr = it.nextItem();
                        if ( debug )
                                Logs.APP_LOG.debug("matched revid "+fr.getRevID()+" isStartOfGroup "+it.isStartOfGroup()+" "+it.currentGroup());
                        // Keeps the highest revid seen, whatever order the date-ordered results
                        // come in; for example, starting at 120 and seeing 121, 125, 123 leaves
                        // lastRevid at 125 and lastRevisionSent pointing at revision 125.
                        if (fr.getRevID() > lastRevid) {
                            lastRevid = fr.getRevID();
                            lastRevisionSent = fr.getRevInfoKey();
                        }
                        // Each group is started once, and its group key is used as the changeset
                        // id, so a changeset is added once however many of its revisions matched.
                        if (it.isStartOfGroup()) {
                            String csid = (String) it.currentGroup();
                            ChangeSet cs = revCache.getChangeSet(csid);
                            changesets.add(cs);
                        }
                    }
                    // The key is stored together with the serial number it belongs to, which the
                    // serial number test above compares against on the next check.
                    watch.setLastRevisionSent(lastRevisionSent);
                    watch.setCacheSerialOfLastRevisionSent(currentCSN);
                }
            }
            catch (DbException e) {
                Logs.APP_LOG.error("Exception processing watch search results", e);
            } catch (Exception e) {
                Logs.APP_LOG.error("Exception running watch search", e);
            }
        }
        // Reached when the cache was unmodified, when the query matched nothing and when it
        // failed, so in each case the next check starts from this time.
        watch.setLastChecked(checked);
        if ( debug )
                Logs.APP_LOG.debug("updating watch "+watch);
        updateWatch(watch);

        return changesets;
    }

    /**
     * Builds an open-ended range query over the RevInfo entity, starting at a key built from the
     * given revid, with no upper bound.
     */
    private static Clause revidClauseAfter(int revid) {
        _Cu start = _Cu.alloc().append(revid).appendInfinity();
        _Cu end = null;
        Query3 q = new EntityRangeQuery3(CommonSchema.RevInfo.ENTITY, start, end);
        return new Query3Clause(q);
    }

    /**
     * Lower bound only, and inclusive, so a revision dated exactly at the last check time is
     * matched again rather than missed.
     */
    private static DateRangeClause dateRangeClauseFrom(long d) {
        DateRangeClause clause = new DateRangeClause();
        clause.setMin(d);
        clause.setMinInclusive(true);
        return clause;
    }

    /**
     * Renders the changeset mail template in the profile's format and sends it to the user's
     * stored address; with individual set, each changeset gets its own message, otherwise all of
     * them go in one digest. A user with no account record or no email address gets nothing.
     */
    private void sendEmailForChangesets(UserProfile profile, RepositoryEngine rep, String watchpath, List changesets, boolean individual) {
        try {
            FEUser feuser = AppConfig.getsConfig().getUserManager().getUser(profile.getUsername());
            if (feuser == null || feuser.getEmail() == null) {
                Logs.APP_LOG.debug("Not sending watch mail to " + profile.getUsername() + ": no email address set.");
                return;
            }
            String format;
            String contentType;
            // Email format 1 selects HTML; every other value falls back to plain text. For
            // example, format 1 loads changeset-mail-html.ftl with a text/html content type.
            if (profile.getEmailFormat() == 1) {
                format = "html";
                contentType = "text/html; charset=UTF-8";
            } else {
                format = "plain";
                contentType = "text/plain; charset=UTF-8";
            }
            String template = "changeset-mail-" + format + ".ftl";
            Template csTmpl = AppConfig.getsConfig().getTemplateConfig().getTemplate(template);


            BeansWrapper wrapper = BeansWrapper.getDefaultInstance();

            // The static models expose the static methods of these helper classes to the template,
            // under the names put into root below.
            TemplateHashModel commentFormatter = (TemplateHashModel) wrapper.getStaticModels().
                    get(CheckinCommentFormatter.class.getName());
            TemplateHashModel urlEncoder = (TemplateHashModel) wrapper.getStaticModels().
                    get(FishEyeURLEncoder.class.getName());
            TemplateHashModel stringUtil = (TemplateHashModel) wrapper.getStaticModels().
                    get(StringUtil.class.getName());

            // One model map is reused across messages; only changesets and size change from one
            // message to the next.
            Map<String, Object> root = new HashMap<String, Object>();
            root.put("repname", rep.getName());
            root.put("repcfg", rep.getCfg());
            root.put("commentFormatter", commentFormatter);
            root.put("urlEncoder", urlEncoder);
            root.put("stringUtil", stringUtil);
            root.put("siteurl", AppConfig.getsConfig().getSiteURL());
            root.put("timezone", profile.getEffectiveTimezone());
            root.put("watchpath", watchpath);
            root.put("appnametag", AppConfig.getProductName());


            // A template or I/O error on one changeset ends this loop, so later changesets in the
            // batch are not mailed, although checkWatch has already recorded them as sent.
            if (individual) {
                for (Iterator iterator = changesets.iterator(); iterator.hasNext();) {
                    ChangeSet cs = (ChangeSet) iterator.next();
                    List oneCs = new ArrayList();
                    oneCs.add(cs);
                    root.put("changesets", oneCs);
                    root.put("size", 1);
                    StringWriter msg = new StringWriter();
                    csTmpl.process(root, msg);
                    msg.flush();
                    // The subject carries the changeset id, the author and the commit comment
                    // formatted by CheckinCommentFormatter at width 80.
                    sendWatchEmail(contentType, feuser.getEmail(),
                            "[" + AppConfig.getProductName() + "] " + rep.getName() + ":/" + watchpath + " " + cs.getId() + " by " + cs.getAuthor() + ": " + CheckinCommentFormatter.format(rep.getCfg(), cs.getComment(), 80, false, false),
                            msg.toString());
                }
            } else {
                root.put("changesets", changesets);
                root.put("size", changesets.size());
                StringWriter msg = new StringWriter();
                csTmpl.process(root, msg);
                msg.flush();
                // The digest subject pluralises the count: 1 gives "1 change" and 3 gives "3
                // changes".
                sendWatchEmail(contentType, feuser.getEmail(),
                        "[" + AppConfig.getProductName() + "] " + rep.getName() + ":/" + watchpath + " " + changesets.size() + " change" + (changesets.size() != 1 ? "s" : ""),
                        msg.toString());
            }
        } catch (DbException e) {
            Logs.APP_LOG.error("Exception loading info for user '" + profile.getUsername() + "'", e);
        } catch (IOException e) {
            Logs.APP_LOG.error("Exception processing watch email template", e);
        } catch (TemplateException e) {
            Logs.APP_LOG.error("Exception processing watch email template", e);
        }

    }

    /**
     * Builds a single-recipient message and hands it to the configured mailer; whether mail is
     * configured is tested in checkWatchesForRep, not here.
     */
    private void sendWatchEmail(String contentType, String email, String subject, String body) {
        MailMessage msg = new MailMessage();
        msg.addRecipient(email);
        msg.setSubject(subject);
        msg.setBodyText(contentType, body);
        Mailer mailer = AppConfig.getsConfig().getMailer();
        mailer.sendMessage(msg);
    }

    /**
     * Set by stop() and only reported by isStopped(); the worker thread uses its own stopping
     * flag.
     */
    private boolean stopped = false;
    /**
     * Read from the mailer configuration once, in the constructor; it gates the verbose debug
     * logging throughout the class.
     */
    private boolean debug;

    /**
     * Starts the worker thread and the daily timer at once, so construction alone begins watch
     * processing; both run as daemon threads and do not keep the JVM alive.
     */
    public WatchManager(InfinityDbHandle db, Object dbLock) {
        this.db = db;
        this.dbLock = dbLock;
        this.watchChecker = new WatchChecker();
        this.debug = AppConfig.getsConfig().getMailer().isDebug();

        Thread watchCheckerThread = new Thread(watchChecker, "FE-WatchChecker");
        watchCheckerThread.setDaemon(true);
        watchCheckerThread.start();

        // First fires at the end of the current day in the configured timezone, then at a fixed
        // delay of 86,400,000 ms (1000 x 60 x 60 x 24, which fits in int arithmetic); each firing
        // only sets the worker's flag.
        dailyWatchCheckTrigger = new Timer("FE-WatchDaily", true);
        dailyWatchCheckTrigger.schedule(new TimerTask() {
            public void run() {
                Logs.APP_LOG.debug("checking daily watches");
                watchChecker.triggerCheckDailyWatches();
            }
        }, DateHelper.getEndOfDay(new Date(), AppConfig.getsConfig().getTimezone()), ONE_DAY_MILLIS);
    }

    private final Timer dailyWatchCheckTrigger;
    private static long ONE_DAY_MILLIS = 1000 * 60 * 60 * 24;


    /**
     * Stops both background tasks; a check already in progress runs to completion, and the worker
     * thread is not joined.
     */
    public void stop() {
        stopped = true;
        watchChecker.cancel();
        dailyWatchCheckTrigger.cancel();
    }

    public boolean isStopped() {
        return stopped;
    }

    /**
     * Only queues the repository name; the check itself happens later, on the worker thread.
     */
    public void repositoryChanged(String repname) {
        if ( debug )
            Logs.APP_LOG.debug("Notifying watch thread about a change in ["+repname+"] repository ");
        watchChecker.repositoryChanged(repname);
    }


    /**
     * Returns the first of the user's watches on this repository and path, whatever its
     * constraint, or null if there is none.
     */
    public Watch getWatch(String user, String rep, Path path) throws DbException {

        List userWatches = getWatchesForUser(user);
        for (Iterator it = userWatches.iterator(); it.hasNext();) {
            Watch watch = (Watch) it.next();
            if (watch.isSameEntity(rep, path)) {
                return watch;
            }
        }
        return null;
    }

    /**
     * Compares each of the user's watches with a probe Watch built from all four arguments using
     * isEquivalent, and returns the first match or null.
     */
    public Watch getWatch(String user, String rep, Path path, WaybackSpec constraint) throws DbException {
        Watch search = new Watch(user, rep, path, constraint);
        List userWatches = getWatchesForUser(user);
        for (ListIterator it = userWatches.listIterator(); it.hasNext();) {
            Watch watch = (Watch) it.next();
            if (watch.isEquivalent(search)) {
                return watch;
            }
        }
        return null;
    }

    /**
     * Reads under dbLock with a new WatchEAV over the current database; the lock is released
     * before callers iterate the returned list.
     */
    public List getWatchesForUser(String user) throws DbException {
        List watchesForUser;
        synchronized (dbLock) {
            WatchEAV weav = new WatchEAV(db.get());
            watchesForUser = weav.getWatchesForUser(user);
        }
        return watchesForUser;
    }

    public List getWatchesForRep(String rep) throws DbException {
        List watchesForRep;
        synchronized (dbLock) {
            WatchEAV weav = new WatchEAV(db.get());
            watchesForRep = weav.getWatchesForRep(rep);
        }
        return watchesForRep;
    }

    public Watch addWatch(String user, String rep, Path path) throws DbException {
        return addWatch(user, rep, path, null);
    }

    /**
     * lastChecked starts at the creation time, so the first check's date range only reports
     * revisions dated from then on, not the path's earlier history.
     */
    public Watch addWatch(String user, String rep, Path path, WaybackSpec constraint) throws DbException {
        Watch watch;
        synchronized (dbLock) {
            watch = new Watch(user, rep, path, constraint);
            watch.setLastChecked(System.currentTimeMillis());
            WatchEAV weav = new WatchEAV(db.get());
            weav.add(watch);
        }
        return watch;
    }

    public void updateWatch(Watch watch) throws DbException {
        synchronized (dbLock) {
            WatchEAV weav = new WatchEAV(db.get());
            weav.update(watch);
        }
    }

    /**
     * Returns true whether or not a watch with that id existed.
     */
    public boolean deleteWatch(long id) throws DbException {
        synchronized (dbLock) {
            WatchEAV weav = new WatchEAV(db.get());
            weav.delete(id);
        }
        return true;
    }

    /**
     * Deletes only the first watch whose repository and path match, regardless of its constraint,
     * and returns false when none matches; the read of the list and the delete each take the lock
     * separately.
     */
    public boolean deleteWatch(String user, String rep, Path path) throws DbException {
        List userWatches = getWatchesForUser(user);
        for (ListIterator it = userWatches.listIterator(); it.hasNext();) {
            Watch watch = (Watch) it.next();
            if (watch.isSameEntity(rep, path)) {
                return deleteWatch(watch.getId());
            }
        }
        return false;
    }

    /**
     * Deletes the first of the user's watches that is equivalent to a probe built from the
     * arguments, or returns false when none is.
     */
    public boolean deleteWatch(String user, String rep, Path path, WaybackSpec constraint) throws DbException {
        Watch deleting = new Watch(user, rep, path, constraint);
        List userWatches = getWatchesForUser(user);
        for (ListIterator it = userWatches.listIterator(); it.hasNext();) {
            Watch watch = (Watch) it.next();
            if (watch.isEquivalent(deleting)) {
                return deleteWatch(watch.getId());
            }
        }
        return false;
    }
}
