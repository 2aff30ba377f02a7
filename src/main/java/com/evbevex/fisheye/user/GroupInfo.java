package com.evbevex.fisheye.user;

/**
 * A group as listed by UserManager.getGroupInfos: built-in, from the configured authenticator
 * (externalSource names it), or both.
 */
public class GroupInfo {
    private final String name;
    private boolean builtin;
    /**
     * Stays null until set, and is set independently of builtin, so one group can be both.
     */
    private String externalSource;

    public GroupInfo(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public boolean isBuiltin() {
        return builtin;
    }

    public void setBuiltin(boolean builtin) {
        this.builtin = builtin;
    }

    public String getExternalSource() {
        return externalSource;
    }

    public void setExternalSource(String externalSource) {
        this.externalSource = externalSource;
    }
}
