/*
 * Lists the users in the standard test data with username, password and display name; in every
 * constant the password equals the username. getUsernames returns the usernames of all constants
 * in declaration order.
 */
package com.atlassian.fisheye.test.data;

import com.google.common.base.Function;
import com.google.common.collect.Lists;

import java.util.Arrays;
import java.util.List;

/**
 * Users in the standard test data.
 */
public enum TestUser {
    /**
     * Constant names do not match usernames, so code that needs the login must read the username
     * field.
     */
    MATT("avery", "avery", "Avery Stone"),

    BRENDAN("blake", "blake", "Blake Rivers"),
    JOE("joe", "joe", "joe lowercase"),
    MSTUDMAN("cmorrow", "cmorrow", "Casey Morrow"),
    PMCNEIL("dlark", "dlark", "Dana Lark"),
    CONOR("emery", "emery", "Emery Vale"),
    PETE("finn", "finn", "Finn Ashby"),
    NICK("gray", "gray", "Gray Holt"),
    WSELIGA("hwren", "hwren", "Harper Wren"),

    // XSS tests
    XSS("xss", "xss", "a <font color=\"red\">red</font> person"),
    /**
     * The display name carries markup meant to be rendered as escaped text.
     */
    XSS2("xss2", "xss2", "\"<!--<img src=\"--><img src=x onerror=AJS.$('body').addClass('xss-detected')//\">"),

    ADMIN("admin", "admin", "System Administrator"),
    RICHARD("indigo", "indigo", "Indigo Marsh"),
    GEOFF("jules", "jules", "Jules Thorne"),
    GEORGE("kai", "kai", "Kai Brook"),
    TOM("lane", "lane", "Lane Perry"),
    VAL("milo", "milo", "Milo Crane"),
    LIANG("nreed", "nreed", "Noel Reed"),
    ABRAHAM("abraham", "abraham", "Abraham Son of Terah"),
    JUDAS("judas", "judas", "Judas Iscariot");

    TestUser(String username, String password, String displayName) {
        this.username = username;
        this.password = password;
        this.displayName = displayName;
    }

    public static List<String> getUsernames() {
        // Lists.transform returns a lazy view that applies the function on each read. It is backed
        // by the fixed-size Arrays.asList list, so elements cannot be added or removed.
        return Lists.transform(Arrays.asList(TestUser.values()), new Function<TestUser, String>() {
            public String apply(TestUser from) {
                return from.username;
            }
        });
    }

    public final String username;
    public final String password;

    public final String displayName;
}
