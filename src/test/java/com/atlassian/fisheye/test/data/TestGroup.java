package com.atlassian.fisheye.test.data;

/**
 * Groups in the standard test data.
 */
public enum TestGroup {
    /**
     * The group name is the value used in the test data, not the constant name.
     */
    ADMIN("adminGroup");

    TestGroup(String name) {
        this.name = name;
    }

    public final String name;
}
