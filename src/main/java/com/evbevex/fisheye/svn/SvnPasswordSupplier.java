/*
 * Answers javahl authentication callbacks without user interaction, using a username and password
 * fixed at construction. The credential prompt accepts only when a username is configured and
 * throws otherwise. Every other question is declined or answered with its default. Each callback
 * writes a debug log line.
 */
package com.evbevex.fisheye.svn;

import com.evbevex.fisheye.logging.Logs;

import org.tigris.subversion.javahl.PromptUserPassword3;

public class SvnPasswordSupplier implements PromptUserPassword3 {
    private String username;
    private String password;

    public SvnPasswordSupplier(String username, String password) {
        this.username = username;
        this.password = password;
    }

    /**
     * Returns true whenever a username is configured, even if the server asks for a different
     * user. The mismatch is only logged, and getUsername()/getPassword() still hand back the
     * configured pair. A null username throws a RuntimeException instead of returning false.
     */
    public boolean prompt(String realm, String user, boolean maySave) {
        Logs.APP_LOG.debug("prompting for realm: " + realm + " with username: " + user + ", maySave = " + maySave);
        if (username == null) {
            throw new RuntimeException("Subversion username and password required for " + realm +
                    " but not provided in config.");
        } else {
            if (!username.equals(user)) {
                Logs.APP_LOG.debug("System prompted for user " + user + ", which does not match configured username " + username);
            }
            return true;
        }

    }

    public String askQuestion(String realm, String question, boolean showAnswer, boolean maySave) {
        Logs.APP_LOG.debug("prompting for realm: " + realm + " with question: " + question + ", show = " + showAnswer + " maySave = " + maySave);
        // Returning null gives no answer to free-form questions.
        return null;
    }

    public boolean userAllowedSave() {
        Logs.APP_LOG.debug("querying userAllowedSave");
        // Declines every request to save credentials.
        return false;
    }

    public int askTrustSSLServer(String info, boolean allowPermanently) {
        Logs.APP_LOG.debug("asking for ssl server trust level: " + info);
        // Every server certificate that needs a trust decision is answered with Reject.
        return Reject;
    }

    public boolean prompt(String realm, String user) {
        Logs.APP_LOG.debug("prompting for realm: " + realm + " with username: " + user);
        // The two-argument form always declines, unlike the four-argument prompt above.
        return false;
    }

    public boolean askYesNo(String realm, String question, boolean yesIsDefault) {
        Logs.APP_LOG.debug("prompting for realm: " + realm + " with question: " + question);
        return yesIsDefault;
    }

    public String askQuestion(String realm, String question, boolean showAnswer) {
        Logs.APP_LOG.debug("prompting for realm: " + realm + " with question: " + question + ", show = " + showAnswer);
        return null;
    }

    public String getUsername() {
        Logs.APP_LOG.debug("Getting username");
        return username;
    }

    public String getPassword() {
        Logs.APP_LOG.debug("Getting password");
        return password;
    }
}
