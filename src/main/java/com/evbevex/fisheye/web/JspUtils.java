/*
 * Gives JSP pages small helpers: US-locale date formatting, the current time, integer ranges, age
 * text, and two login checks that read the shared application config.
 */
package com.evbevex.fisheye.web;

import com.evbevex.fisheye.AppConfig;
import com.evbevex.fisheye.config1.SecurityType;
import com.evbevex.fisheye.logging.Logs;
import com.evbevex.fisheye.rep.DbException;
import com.evbevex.fisheye.user.UserManager;
import com.evbevex.fisheye.util.DateHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class JspUtils {
    /**
     * A fresh SimpleDateFormat per call means no formatter instance is shared between threads;
     * aDate is epoch milliseconds, and an invalid pattern throws IllegalArgumentException.
     */
    public String formatDate(long aDate, String format) {
        SimpleDateFormat fmt = new SimpleDateFormat(format, Locale.US);
        return fmt.format(new Date(aDate));
    }

    public long getNow() {
        return System.currentTimeMillis();
    }

    public Date getNowValue() {
        return new Date(getNow());
    }


    /**
     * Returns start up to end-1 as Integers, e.g. range(2, 5) gives [2, 3, 4] and range(4, 4)
     * gives an empty list; if end < start, len is negative and the ArrayList constructor throws
     * IllegalArgumentException.
     */
    public List range(int start, int end) {
        int len = end - start;
        ArrayList list = new ArrayList(len);
        for (int i = 0; i < len; i++) {
            list.add(Integer.valueOf(i + start));
        }
        return list;
    }

    public String age(long birth, long now) {
        return DateHelper.age(birth, now);
    }

    public boolean isLoginPossible() {
        UserManager um = AppConfig.getsConfig().getUserManager();
        try {
            return um.isLoginPossible();
        } catch (DbException e) {
            // A database error is logged and counted as login possible, so the page still offers
            // login.
            Logs.APP_LOG.warn("problem",e);
             return true;
        }
    }

    public boolean isSignupAllowed() {
        SecurityType securityConfig = AppConfig.getsConfig().getConfig().getSecurity();
        return securityConfig.getBuiltIn().getSignup().getEnabled();
    }
}
