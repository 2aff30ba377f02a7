package com.evbevex.fisheye.config1;

import java.io.File;
import java.io.FileWriter;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.xmlbeans.XmlOptions;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * config.xml read, validated, changed and saved through the generated classes and the compiled
 * type system, with the options RootConfig parses and saves with.
 */
public class ConfigDocumentTest {

    private static final String NS = "http://www.evbevex.com/fisheye/config-1";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private File write(String body) throws Exception {
        File f = tmp.newFile("config.xml");
        FileWriter w = new FileWriter(f);
        w.write("<?xml version=\"1.0\"?>\n<config version=\"1.0\" control-bind=\"127.0.0.1:8079\">\n"
                + "  <web-server><http bind=\":8060\"/></web-server>\n"
                + "  <api enabled=\"true\"/>\n"
                + "  <repository-defaults><linker/><allow/><tarball enabled=\"false\"/></repository-defaults>\n"
                + body + "</config>\n");
        w.close();
        return f;
    }

    private static XmlOptions loadOptions(List errors) {
        XmlOptions opts = new XmlOptions();
        opts.setErrorListener(errors);
        opts.setLoadLineNumbers();
        opts.setLoadSubstituteNamespaces(Collections.singletonMap("", NS));
        return opts;
    }

    @Test
    public void configRoundTrip() throws Exception {
        File f = write("  <repository name=\"rep1\" enabled=\"true\">\n"
                + "    <svn url=\"file:///tmp/svnrep\" path=\"trunk\"/>\n"
                + "  </repository>\n");
        List errors = new ArrayList();
        ConfigDocument doc = ConfigDocument.Factory.parse(f, loadOptions(errors));
        assertTrue(errors.toString(), doc.validate(loadOptions(errors)));

        ConfigDocument.Config config = doc.getConfig();
        assertEquals("127.0.0.1:8079", config.getControlBind());
        assertEquals(":8060", config.getWebServer().getHttp().getBind());
        RepositoryType rep = config.getRepositoryArray(0);
        assertEquals("rep1", rep.getName());
        assertEquals("file:///tmp/svnrep", rep.getSvn().getUrl());

        config.setControlBind("127.0.0.1:9999");
        config.getWebServer().setMaxThreads(BigInteger.valueOf(20));
        config.addNewLicense().setSID("SID-1");
        doc.save(f, new XmlOptions().setSaveImplicitNamespaces(Collections.singletonMap("", NS)));

        ConfigDocument again = ConfigDocument.Factory.parse(f, loadOptions(errors));
        assertTrue(errors.toString(), again.validate(loadOptions(errors)));
        assertEquals("127.0.0.1:9999", again.getConfig().getControlBind());
        assertEquals(20, again.getConfig().getWebServer().getMaxThreads().intValue());
        assertEquals("SID-1", again.getConfig().getLicense().getSID());
        assertEquals("trunk", again.getConfig().getRepositoryArray(0).getSvn().getPath());
    }

    @Test
    public void unknownElementIsRefused() throws Exception {
        File f = write("  <no-such-element/>\n");
        List errors = new ArrayList();
        assertFalse(ConfigDocument.Factory.parse(f, loadOptions(errors)).validate(loadOptions(errors)));
        assertFalse(errors.isEmpty());
    }

    @Test
    public void badValueIsRefused() throws Exception {
        File f = write("  <repository name=\"rep1\" enabled=\"maybe\"><svn url=\"u\" path=\"\"/></repository>\n");
        List errors = new ArrayList();
        assertFalse(ConfigDocument.Factory.parse(f, loadOptions(errors)).validate(loadOptions(errors)));
    }
}
