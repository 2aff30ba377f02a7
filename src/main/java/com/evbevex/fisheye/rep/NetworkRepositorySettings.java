package com.evbevex.fisheye.rep;

import com.evbevex.fisheye.config1.UserPassAuthType;
import com.evbevex.fisheye.util.Interval;

/**
 * The connection settings shared by network repositories (svn, p4): credentials, poll period and
 * throttle limit.
 */
public class NetworkRepositorySettings {
    private final String username;
    private final String password;
    private final long pollPeriod;
    private final float cps;
    /**
     * 60 * 1000 = 60000 ms, one minute.
     */
    private static final long DEFAULT_POLL_PERIOD = 60 * 1000L;

    /**
     * @param auth       the credentials, or null for none
     * @param pollPeriod an interval such as "1 minute"; null (no &lt;updater&gt;) polls every minute, "never" not at all
     * @param cps        operations per second, 0 for unthrottled
     */
    public NetworkRepositorySettings(UserPassAuthType auth, String pollPeriod, float cps) {
        // With no auth, both username and password stay null.
        username = auth == null ? null : auth.getUsername();
        password = auth == null ? null : auth.getPassword();
        if (pollPeriod == null) {
            this.pollPeriod = DEFAULT_POLL_PERIOD;
        } else if (pollPeriod.trim().equalsIgnoreCase("never")) {
            // 0 stands for "no polling", as getPollPeriod documents.
            this.pollPeriod = 0;
        } else {
            this.pollPeriod = new Interval(pollPeriod).getValueInMillis();
        }
        // Stored as given; 0 means unthrottled.
        this.cps = cps;
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }

    /** @return milliseconds between polls, 0 for none */
    public long getPollPeriod() {
        return pollPeriod;
    }

    public float getCps() {
        return cps;
    }
}
