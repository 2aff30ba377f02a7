/*
 * Formats a date in the US locale with a pattern and writes it HTML-escaped. The time zone comes
 * from the timeZone attribute when it is non-empty, otherwise from the current user's profile, and
 * otherwise from the application's configured zone. A null value writes nothing, and a malformed
 * pattern is logged and writes nothing.
 */
package com.evbevex.fisheye.web.tags;

import com.evbevex.fisheye.AppConfig;
import com.evbevex.fisheye.logging.Logs;
import com.evbevex.fisheye.rep.DbException;
import com.evbevex.fisheye.user.UserLogin;
import com.evbevex.fisheye.web.UserProfile;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

public class FormatDateTag extends TagSupport {
    private Date mValue = null;
    private String mTimeZone = null;
    private String mPattern = "";

    public void setValue(Date value) {
        mValue = value;
    }

    public void setTimeZone(String timeZone) {
        mTimeZone = timeZone;
    }

    public void setPattern(String pattern) {
        mPattern = pattern;
    }

    public int doEndTag() throws JspException {
        try {
            SimpleDateFormat format;
            try {

                // A malformed pattern throws IllegalArgumentException here; the tag logs it and
                // lets the page continue.
                format = new SimpleDateFormat(mPattern, Locale.US);
            } catch (IllegalArgumentException e) {
                Logs.APP_LOG.warn("internal error: date format wrong " + mPattern, e);
                return EVAL_PAGE;

            }
            TimeZone tz = null;
            if (mTimeZone != null && !"".equals(mTimeZone)) {
                // TimeZone.getTimeZone returns GMT for an id it does not recognise.
                tz = TimeZone.getTimeZone(mTimeZone);
            } else {
                UserLogin user = AppConfig.getsConfig().getUserManager().getCurrentUser((HttpServletRequest) pageContext.getRequest());
                if (user != null) {
                    try {
                        UserProfile up = AppConfig.getsConfig().getUserProfileManager().getProfile(user.getUsername());
                        String preferedTZ = up.getEffectiveTimezone();
                        if (preferedTZ != null) {
                            tz = TimeZone.getTimeZone(preferedTZ);
                        }
                    } catch (DbException e) {
                        //ignore
                    }
                }
                // Reached when there is no logged-in user, the profile has no effective zone, or
                // reading the profile threw DbException.
                if (tz == null) {
                    tz = AppConfig.getsConfig().getTimezone();
                }
            }
            format.setTimeZone(tz);
            String result;
            if (mValue == null)
                result = "";
            else
                result = format.format(mValue);

            // Escaped because patterns may contain literal text as well as date fields.
            ExpressionUtil.escapeString(result, pageContext.getOut());


            return EVAL_PAGE;
        } catch (IOException e) {
            throw new JspException(e);
        }
    }

}
