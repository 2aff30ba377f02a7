/*
 * Checks that a link validator built from the url.def syntax definition accepts hrefs with common
 * network schemes. It also checks that hrefs with script, data, local file or browser-internal
 * schemes are rejected. JUnitParams runs each string in a Parameters list as its own case against
 * one shared validator.
 */
package com.evbevex.fisheye.syntax;

import com.evbevex.fisheye.AppConfig;
import com.evbevex.fisheye.config.RootConfig;
import com.evbevex.fisheye.config.SyntaxDefinitions;
import com.evbevex.fisheye.test.FisheyeTestEnv;

import java.io.File;
import java.util.LinkedList;
import java.util.List;

import junitparams.JUnitParamsRunner;
import junitparams.Parameters;

import org.junit.Assert;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(JUnitParamsRunner.class)
public class LinkValidatorTest {

    static LinkValidator linkValidator;

    @BeforeClass
    public static void setUp() {
        // Global config is reset to a fresh RootConfig before the definitions are loaded.
        AppConfig.resetConfig(new RootConfig());

        // The url.def definition is looked up by file name among the definitions loaded from this
        // directory.
        File primaryDir = new File(FisheyeTestEnv.WORKSPACE_DIR, "fecru-zip/src/main/resources/syntax");
        List dirs = new LinkedList();
        dirs.add(primaryDir);
        SyntaxDefinitions sds = new SyntaxDefinitions(dirs);

        linkValidator = new LinkValidator(sds.getByFileName("url.def"));
    }

    /**
     * Rejection must hold even when the scheme is padded with spaces or follows other text, as the
     * second and third entries show.
     */
    @Test
    @Parameters({
            "javascript:alert('1')",
            " javascript:alert('1') ",
            "xx javascript:alert('1') qq",
            "data:foo",
            "vbscript:foo",
            "view-source:foo",
            "about:foo",
            "chrome:foo",
            "livescript:foo",
            "mocha:foo",
            "file:foo",
            "file://tmp/foo",
            "mhtml:foo",
            "smb:foo"
    })
    public void shouldBlock(String href) {
        Assert.assertFalse(href + " should be blocked", linkValidator.isValid(href));
    }

    /**
     * Allowed entries include mailto and the bare news: form without slashes, alongside the usual
     * http, https, ftp and telnet.
     */
    @Test
    @Parameters({
            "http://www.sample-vendor.example",
            "https://www.sample-vendor.example",
            "ftp://www.sample-vendor.example",
            "http://www.sample-vendor.example",
            "mailto:team@sample-vendor.example",
            "nntp://news.server.example/example.group.this",
            "news://news.server.example/example.group.this",
            "news:www.sample-vendor.example",
            "telnet://www.sample-vendor.example"
    })
    public void shouldAllow(String href) {
        Assert.assertTrue(href + " should be allowed", linkValidator.isValid(href));
    }
}
