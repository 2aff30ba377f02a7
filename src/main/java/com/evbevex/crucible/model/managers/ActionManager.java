/*
 * Carries out workflow action strings against a review, chosen by their prefix. The prefixes set
 * the reviewed value on each entry FRXManager.getFRXs returns, call the review's
 * cleanupAllComments, send a message to the author, moderator or active reviewers, or launch an
 * external command. State and StateTransition hand every stored string to doAction on the shared
 * INSTANCE. Message text and command tokens are substituted from a map of review fields plus the
 * acting user's display name.
 */
package com.evbevex.crucible.model.managers;

import com.evbevex.crucible.model.CrucibleUser;
import com.evbevex.crucible.model.FileRevisionExtraInfo;
import com.evbevex.crucible.model.Review;
import com.evbevex.crucible.notification.NotificationManager;
import com.evbevex.fisheye.util.VariableSubstituter;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

public class ActionManager {
    public static final ActionManager INSTANCE = new ActionManager();

    private String smtpServer = "mail";
    private String cruAddress = "reviews@mail.example";

    public String getSmtpServer() {
        return smtpServer;
    }

    public void setSmtpServer(String smtpServer) {
        this.smtpServer = smtpServer;
    }

    public String getCruAddress() {
        return cruAddress;
    }

    public void setCruAddress(String cruAddress) {
        this.cruAddress = cruAddress;
    }

    /**
     * Unmatched strings are ignored, and a null action throws. The mailto and script branches
     * strip a prefix one character longer than the one tested, so the expected forms are
     * mailto:... and script:....
     */
    public void doAction(String action, CrucibleUser user, Review review) {
        if(action.startsWith("markReviewed")){
            ActionManager.this.markReviewed(review);
        }
        if(action.startsWith("cleanup")){
            review.cleanupAllComments();
        }

        if(action.startsWith("mailto")){
            ActionManager.this.mailto(action.substring("mailto:".length()), user, review);
        }

        if(action.startsWith("script")){
            ActionManager.this.runScript(action.substring("script:".length()), user, review);
        }
    }

    private void markReviewed(Review review){
        List frxs = FRXManager.getFRXs(review, null, false);
        for (Iterator iterator = frxs.iterator(); iterator.hasNext();) {
            FileRevisionExtraInfo frx = (FileRevisionExtraInfo) iterator.next();
            frx.setReviewed(new Integer(0)); //magic number - means that it is reviewed.
        }
    }
    /**
     * Author and moderator must be non-null, because their user names are read directly; callers
     * then add the user entry.
     */
    private Map getReviewVars(final Review review) {
        HashMap vars = new HashMap();
        vars.put("permaId", review.getPermaId());
        vars.put("title", review.getName());
        vars.put("author", review.getAuthor().getUserName());
        vars.put("moderator", review.getModerator().getUserName());
        return vars;
    }

    /**
     * The message is the text after the first '/', or the whole of params when there is no slash,
     * since indexOf gives -1 and +1 makes 0. The target is recognised only by a leading ${author},
     * ${moderator} or ${reviewers}, and any other start sends nothing. For example,
     * "${moderator}/Please close" sends "Please close" to the moderator.
     */
    private void mailto(String params, CrucibleUser user, Review review) {
        String message = params.substring(params.indexOf('/') + 1);
        Map vars = getReviewVars(review);
        vars.put("user", user.getDisplayName());

        message = VariableSubstituter.substituteRefs(message, vars);

        if (params.startsWith("${author}")) {
            NotificationManager.INSTANCE.noteGeneralMsg(review, user, review.getAuthor(), message);
        } else if (params.startsWith("${moderator}")) {
            NotificationManager.INSTANCE.noteGeneralMsg(review, user, review.getModerator(), message);
        } else if (params.startsWith("${reviewers}")) {
            for (Iterator iterator = review.getActiveReviewers().iterator(); iterator.hasNext();) {
                CrucibleUser reviewer = (CrucibleUser) iterator.next();
                NotificationManager.INSTANCE.noteGeneralMsg(review, user, reviewer, message);
            }
        }
    }

    /**
     * Splits on whitespace with StringTokenizer, so quoting does not keep words together. Each
     * token is substituted on its own, and the array goes to Runtime.exec, which runs no shell.
     * The process is started but not awaited; only an IOException from starting it is logged, and
     * s serves only the log lines.
     */
    private void runScript(final String script, final CrucibleUser user, final Review review) {
        Map vars = getReviewVars(review);
        vars.put("user", user.getDisplayName());
        StringTokenizer st = new StringTokenizer(script);
        String[] cmdarray = new String[st.countTokens()];
        StringBuilder sb = new StringBuilder();
        for (int i = 0; st.hasMoreTokens(); i++) {
            cmdarray[i] = VariableSubstituter.substituteRefs(st.nextToken(), vars);
            if (i > 0) {
                sb.append(' ');
            }
            sb.append(cmdarray[i]);
        }
        String s = sb.toString();
        try {
            Runtime.getRuntime().exec(cmdarray);
            LogManager.log("Excecuted script "+s);
        } catch (IOException ioe) {
            LogManager.log("Couldn't run " + s + " because I got: " + ioe.getMessage());
        }
    }

}
