package com.evbevex.fisheye.rep;

import com.evbevex.fisheye.config1.UserPassAuthType;
import com.evbevex.fisheye.util.Interval;

/**
 * Settings of a repository reached over the network: login, poll period and bandwidth limit.
 */
public class NetworkRepositorySettings {
    private final String username;
    private final String password;
    private final long pollPeriod;
    private final float cps;

    /**
     * @param auth       login, or null for none
     * @param pollPeriod time between incremental scans, e.g. "5 mins"; null or blank for no polling
     * @param cps        characters per second limit, 0 for none
     */
    public NetworkRepositorySettings(UserPassAuthType auth, String pollPeriod, float cps) {
        this.username = auth == null ? null : auth.getUsername();
        this.password = auth == null ? null : auth.getPassword();
        this.pollPeriod = pollPeriod == null || pollPeriod.trim().length() == 0 ? 0 : new Interval(pollPeriod).getValueInMillis();
        this.cps = cps;
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }

    /**
     * @return ms between incremental scans, 0 when the repository is not polled
     */
    public long getPollPeriod() {
        return pollPeriod;
    }

    public float getCps() {
        return cps;
    }
}
