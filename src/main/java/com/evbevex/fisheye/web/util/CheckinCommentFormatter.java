/*
 * Renders a checkin comment to a string by running the inherited tag logic against a private
 * StringWriter. Each static format call builds a new formatter, sets its inputs, calls doTag and
 * returns the text written. The second overload also sets formatting, HTML escaping, an empty
 * end-of-line string, a character limit and a "..." ellipsis. Both overloads close the Hibernate
 * session afterwards, unless isSession found one already current on entry.
 */
package com.evbevex.fisheye.web.util;

import com.evbevex.crucible.hibernate.HibernateUtil;
import com.evbevex.fisheye.AppConfig;
import com.evbevex.fisheye.RepositoryConfig;
import com.evbevex.fisheye.web.themer.BriefCheckinCommentTag;

import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;

public class CheckinCommentFormatter extends BriefCheckinCommentTag {
    private Writer out;
    private RepositoryConfig cfg;

    /**
     * Private, so instances are made only inside format, and each is bound to one writer.
     */
    private CheckinCommentFormatter(RepositoryConfig cfg, Writer out) {
        this.cfg = cfg;
        this.out = out;
    }

    protected RepositoryConfig getRepositoryConfig() {
        return cfg;
    }

    protected Writer getOut() {
        return out;
    }

    public static String format(RepositoryConfig cfg, String comment) throws IOException {
        // Checked before formatting so that a session the caller already holds stays open. Outside
        // Crucible mode isSession is false, so the close is always attempted.
        boolean closeSession = !isSession();
        try {
            StringWriter str = new StringWriter();
            CheckinCommentFormatter formatter = new CheckinCommentFormatter(cfg, str);
            formatter.setComment(comment);
            formatter.doTag();
            return str.toString();
        } finally {
            if (closeSession) HibernateUtil.closeSession();
        }
    }


    public static String format(RepositoryConfig cfg, String comment, int maxChars, boolean applyFormatting, boolean escapeHTML) throws IOException {
        boolean closeSession = !isSession();
        try {
            StringWriter str = new StringWriter();
            CheckinCommentFormatter formatter = new CheckinCommentFormatter(cfg, str);
            formatter.setAutoCommentFormatting(applyFormatting);
            formatter.setEscapeHTML(escapeHTML);
            formatter.setComment(comment);
            formatter.setEol("");
            formatter.setMaxCharacters(maxChars);
            formatter.setEllipses("...");
            formatter.doTag();
            return str.toString();
        } finally {
            if (closeSession) HibernateUtil.closeSession();
        }
    }

    private static boolean isSession() {
        return AppConfig.isCrucible() && HibernateUtil.isCurrentSession();
    }
}
