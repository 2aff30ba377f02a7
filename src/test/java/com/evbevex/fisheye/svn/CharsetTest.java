/*
 * Checks the text encoding the cache reports for five files at changeset 1, before and after the
 * default charset in the SCM config is changed. The first two files follow the default. Files 3 to
 * 5 expect their own encodings, and those stay the same after the default changes.
 */
package com.evbevex.fisheye.svn;

import com.evbevex.fisheye.Path;
import com.evbevex.fisheye.config.ConfigException;
import com.evbevex.fisheye.rep.DbException;
import com.evbevex.fisheye.rep.RevInfoKey;

import java.io.IOException;
import java.nio.charset.Charset;

import org.apache.subversion.javahl.ClientException;
import org.junit.Assert;
import org.junit.Test;

public class CharsetTest extends SvnTestBase {

    @Override
    protected String getDumpFile() {
        return "test/testfiles/svn/dumps/charsets.dump";
    }

    @Test
    public void testCharsets()
            throws IOException, ClientException, DbException, ConfigException {

        // test1.txt and test2.txt have no encoding of their own here, so they report
        // SvnConstants.DEFAULT_SVN_ENCODING.
        Assert.assertEquals("charset incorrect", SvnConstants.DEFAULT_SVN_ENCODING,
                cache.getTextEncoding(new RevInfoKey(new Path("test1.txt"), "1")));
        Assert.assertEquals("charset incorrect", SvnConstants.DEFAULT_SVN_ENCODING,
                cache.getTextEncoding(new RevInfoKey(new Path("test2.txt"), "1")));
        // Files 3 to 5 each expect a specific charset, GB18030, Cp1252 and Big5, regardless of the
        // default.
        Assert.assertEquals("charset incorrect", Charset.forName("GB18030"),
                cache.getTextEncoding(new RevInfoKey(new Path("test3.txt"), "1")));
        Assert.assertEquals("charset incorrect", Charset.forName("Cp1252"),
                cache.getTextEncoding(new RevInfoKey(new Path("test4.txt"), "1")));
        Assert.assertEquals("charset incorrect", Charset.forName("Big5"),
                cache.getTextEncoding(new RevInfoKey(new Path("test5.txt"), "1")));

        // change default charset to latiN-1
        SvnScmConfig svnConfig = (SvnScmConfig) getEngine().getCfg().getScmConfig();
        // Changes the config object held by the engine. The calls below read the same cache, so
        // the new default must take effect without a reload. The cast fails if the engine holds
        // another kind of SCM config.
        svnConfig.setDefaultCharset(Charset.forName("iso-8859-1"));

        // Only the two files that followed the default now report ISO-8859-1.
        Assert.assertEquals("charset incorrect", Charset.forName("iso-8859-1"),
                cache.getTextEncoding(new RevInfoKey(new Path("test1.txt"), "1")));
        Assert.assertEquals("charset incorrect", Charset.forName("iso-8859-1"),
                cache.getTextEncoding(new RevInfoKey(new Path("test2.txt"), "1")));
        // The files with their own charsets are unaffected by the new default.
        Assert.assertEquals("charset incorrect", Charset.forName("GB18030"),
                cache.getTextEncoding(new RevInfoKey(new Path("test3.txt"), "1")));
        Assert.assertEquals("charset incorrect", Charset.forName("Cp1252"),
                cache.getTextEncoding(new RevInfoKey(new Path("test4.txt"), "1")));
        Assert.assertEquals("charset incorrect", Charset.forName("Big5"),
                cache.getTextEncoding(new RevInfoKey(new Path("test5.txt"), "1")));

    }

}
