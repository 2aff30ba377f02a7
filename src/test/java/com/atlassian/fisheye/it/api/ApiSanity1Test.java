/*
 * Drives the server API end to end against a loaded test instance, once per mock transport, and
 * compares each response with an expected XML resource. Each call follows the same path: the mock
 * context is reset for a method name, parameters are added, doCall builds a handler from the
 * context and runs it, and the written response is parsed with XOM. Expected and actual documents
 * are both re-serialized with the same indenting serializer and compared as strings.
 * Authentication state lives in the context, so the sequence of anonymous calls, failed login,
 * successful login, authenticated calls and logout must run in that order.
 */
package com.atlassian.fisheye.it.api;

import com.evbevex.crucible.CrucibleVersionInfo;
import com.evbevex.fisheye.AppConfig;
import com.evbevex.fisheye.FisheyeVersionInfo;
import com.evbevex.fisheye.api.ApiImplementation;
import com.evbevex.fisheye.api.BaseApiHandler;
import com.evbevex.fisheye.rep.TestFishEyeInstances;
import com.evbevex.fisheye.util.DateHelper;
import com.evbevex.fisheye.util.Disposer;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.io.StringWriter;

import nu.xom.Builder;
import nu.xom.Document;
import nu.xom.Element;
import nu.xom.ParsingException;
import nu.xom.Serializer;

import org.eclipse.jetty.io.WriterOutputStream;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

/**
 * Simple sanity test for the API.
 */
public final class ApiSanity1Test {
    /**
     * The disposer pushed here is matched by the pop in tearDown, and it is pushed before the
     * fixture instance is loaded.
     */
    @Before
    public void setUp() throws Exception {
        Disposer.pushThreadInstance();
        TestFishEyeInstances.loadSanity1();        
    }

    /**
     * Undoes setUp by popping the disposer pushed there and stopping the test instances, so each
     * test method starts from a newly loaded fixture.
     */
    @After
    public void tearDown() throws Exception {
        Disposer.popThreadInstance();
        TestFishEyeInstances.stop();
    }

    @Test
    public void testXmlApi() throws Exception {
        // Runs the same sequence twice, once with each XML-RPC context variant; both runs are
        // checked against the same xmlrpc-prefixed resources.
        subtestAPI(new XmlRpcMockContext(true), "xmlrpc");
        subtestAPI(new XmlRpcMockContext(false), "xmlrpc");


    }

    @Test
    public void testRestApi() throws Exception {
        subtestAPI(new RestMockContext(), "rest");
    }

    /**
     * The empty string serves as the anonymous token: checkAuth in MockContext returns null for it
     * while no token is stored, and also after a failed login, because login clears any previous
     * token first.
     */
    private void subtestAPI(MockContext ctx, String resultPrefix) throws Exception {
        String auth = "";

        // call API without auth token (ANON)
        subtestAPI(auth, ctx, resultPrefix);

        // at this point anon methods should work
        ctx.setupCall("listRepositories");
        ctx.addStringParam("auth", auth);
        assertCall(resultPrefix, "-listAnonReps", ctx);

        // call login with a wrong password
        ctx.setupCall("login");
        ctx.addStringParam("username", "testuser");
        ctx.addStringParam("password", "blah");
        assertCall(resultPrefix, "-login1", ctx);

        // login records the submitted credentials even when it rejects them, so these hold after a
        // failed attempt; only the token tells failure apart from success.
        assertEquals("testuser", ctx.lastAuthUser);
        assertEquals("blah", ctx.lastAuthPassword);
        assertNull(ctx.lastAuthToken); // login must have failed
        

        // call login
        ctx.setupCall("login");
        ctx.addStringParam("username", "testuser");
        ctx.addStringParam("password", "t3stpass");
        doCall(ctx);

        assertEquals("testuser", ctx.lastAuthUser);
        assertEquals("t3stpass", ctx.lastAuthPassword);
        assertNotNull(ctx.lastAuthToken); // login must have succeeded, and we got an auth token

        // The token just issued is reused for every later call until logout; checkAuth accepts
        // only this exact string.
        auth = ctx.lastAuthToken;

        // call API with auth token
        subtestAPI(auth, ctx, resultPrefix);

        // with the auth token, the authenticated repository list is returned
        ctx.setupCall("listRepositories");
        ctx.addStringParam("auth", auth);
        assertCall(resultPrefix, "-listReps", ctx);


        // call logout
        ctx.setupCall("logout");
        ctx.addStringParam("auth", auth);
        doCall(ctx);

        // logout clears all four fields regardless of which user is passed in.
        assertNull(ctx.lastAuthUser);
        assertNull(ctx.lastAuthPassword);
        assertNull(ctx.lastAuthToken);

        // TODO verify auth can't be re-used, and new auth token/login can be fetched after logout

    }


    /**
     * Runs the read-only repository calls with the given token. The anonymous and authenticated
     * runs use the same prefix and file names, so their expected responses must match. The last
     * listPaths names a repository absent from the fixture and is compared with an error response.
     */
    private void subtestAPI(String auth, MockContext ctx, String resultPrefix) throws Exception {
        ctx.setupCall("listPaths");
        ctx.addStringParam("auth", auth);
        ctx.addStringParam("rep", "cvs");
        ctx.addStringParam("path", "test");
        assertCall(resultPrefix, "-listPaths", ctx);

        ctx.setupCall("listPathHistory");
        ctx.addStringParam("auth", auth);
        ctx.addStringParam("rep", "cvs");
        ctx.addStringParam("path", "test/b.txt");
        assertCall(resultPrefix, "-getHistory", ctx);

        ctx.setupCall("getRevision");
        ctx.addStringParam("auth", auth);
        ctx.addStringParam("rep", "cvs");
        ctx.addStringParam("path", "test/b.txt");
        ctx.addStringParam("rev", "1.1");
        assertCall(resultPrefix, "-getRevision", ctx);

        ctx.setupCall("listTagsForRevision");
        ctx.addStringParam("auth", auth);
        ctx.addStringParam("rep", "cvs");
        ctx.addStringParam("path", "test/Buil_List.txt");
        ctx.addStringParam("rev", "1.1");
        assertCall(resultPrefix, "-listTagsForRevision", ctx);


        ctx.setupCall("getChangeset");
        ctx.addStringParam("auth", auth);
        ctx.addStringParam("rep", "cvs");
        ctx.addStringParam("csid", "MAIN:testuser:20040505045207");
        assertCall(resultPrefix, "-getChangeset", ctx);


        ctx.setupCall("listChangesets");
        ctx.addStringParam("auth", auth);
        ctx.addStringParam("rep", "cvs");
        ctx.addStringParam("path", "/");
        ctx.addDateParam("start", DateHelper.componentsToTime(2004, 4, 23, 10, 3, 49));
        ctx.addDateParam("end", DateHelper.componentsToTime(2004, 5, 5, 4, 52, 7));
        assertCall(resultPrefix, "-getChangesets", ctx);

        ctx.setupCall("listChangesets");
        ctx.addStringParam("auth", auth);
        ctx.addStringParam("rep", "cvs");
        ctx.addStringParam("path", "/");
        ctx.addDateParam("start", DateHelper.componentsToTime(2004, 11, 16, 0, 0, 0));
        ctx.addDateParam("end", DateHelper.componentsToTime(2004, 11, 18, 0, 0, 0));
        // maxReturn caps the number of changesets returned, and the -getChangesets-limited file
        // must reflect that cap for this date window.
        ctx.addIntParam("maxReturn", 5);
        assertCall(resultPrefix, "-getChangesets-limited", ctx);

        ctx.setupCall("query");
        ctx.addStringParam("auth", auth);
        ctx.addStringParam("rep", "cvs");
        ctx.addStringParam("query", "select revisions from dir / where path like b.txt order by date");
        assertCall(resultPrefix, "-query", ctx);

        ctx.setupCall("query");
        ctx.addStringParam("auth", auth);
        ctx.addStringParam("rep", "cvs");
        ctx.addStringParam("query", "select revisions from dir / where path like b.txt order by date return csid, path, revision");
        assertCall(resultPrefix, "-query2", ctx);

        ctx.setupCall("query");
        ctx.addStringParam("auth", auth);
        ctx.addStringParam("rep", "cvs");
        ctx.addStringParam("query", "select revisions where tagged T1 return path, revision, tags");
        assertCall(resultPrefix, "-query3", ctx);

        ctx.setupCall("query");
        ctx.addStringParam("auth", auth);
        ctx.addStringParam("rep", "cvs");
        ctx.addStringParam("query", "select revisions where tagged CHALK_t1 return path, revision, tags");
        assertCall(resultPrefix, "-query4", ctx);

        ctx.setupCall("listPaths");
        ctx.addStringParam("auth", auth);
        ctx.addStringParam("rep", "UnlikelyToEverExist");
        ctx.addStringParam("path", "test");
        assertCall(resultPrefix, "-listPaths-err-norep", ctx);

        // TODO add tests for other functions

        versionMethodSubtest(resultPrefix, "fisheyeVersion", FisheyeVersionInfo.RELEASE_NUM, ctx);

        // When the application is not running as Crucible, the API is expected to return an empty
        // string for crucibleVersion.
        String expectedCruVersion = AppConfig.isCrucible() ? CrucibleVersionInfo.RELEASE_NUM : "";
        versionMethodSubtest(resultPrefix, "crucibleVersion", expectedCruVersion, ctx);
    }

    /**
     * Builds the expected response at run time instead of storing one file per release: the single
     * string element of the prefix-version.xml template is emptied and refilled with
     * releaseNumber. No parameters are added after setupCall, so the version methods are called
     * without an auth token.
     */
    private void versionMethodSubtest(String resultPrefix, String apiMethod, String releaseNumber, MockContext ctx) throws Exception {
        // expected response template loaded from an XML resource
        Document expectedCruVersionDom = parseDocument(resultPrefix+"-version.xml");

        // put the expected release number into the template
        Element cruVersion;
        // The template layout differs by transport: XML-RPC nests the value under
        // methodResponse/params/param/value, while the other form puts it directly under response.
        // Any prefix other than xmlrpc takes the second path.
        if (resultPrefix.equals("xmlrpc")) {
            cruVersion = (Element)expectedCruVersionDom.query("/methodResponse/params/param/value/string").get(0);
        } else {
            cruVersion = (Element)expectedCruVersionDom.query("/response/string").get(0);
        }

        // Removing the children first replaces any text already in the template instead of
        // appending to it.
        cruVersion.removeChildren();
        cruVersion.appendChild(releaseNumber);

        ctx.setupCall(apiMethod);
        assertCall(expectedCruVersionDom, ctx);                
    }

    /**
     * Resolves the expected file from prefix and suffix; for example, xmlrpc plus -listPaths gives
     * xmlrpc-listPaths.xml, loaded relative to this class's package.
     */
    private void assertCall(String resultPrefix, String responseFile, MockContext ctx)  throws Exception {
        Document expectedDom = parseDocument(resultPrefix + responseFile + ".xml");
        Document actualDom = doCall(ctx);
        assertXmlDocumentEqual(expectedDom, actualDom);
    }

    private void assertCall(Document expectedDom, MockContext ctx)  throws Exception {
        Document actualDom = doCall(ctx);
        assertXmlDocumentEqual(expectedDom, actualDom);
    }

    /**
     * Builds a new handler from the context for every call, binds it to the context and runs it.
     * The handler writes its reply through the context's writer, which setupCall emptied
     * beforehand, so the body holds only this call's response.
     */
    private Document doCall(MockContext ctx) throws IOException, ParsingException {
        BaseApiHandler api = ctx.makeApi();
        api.setup(ctx);
        ApiImplementation h = new ApiImplementation(api);

        h.handle();

        String responseXml = ctx.getResponseBody();
        try {
            Builder builder = new Builder();
            Document actualDom = builder.build(new StringReader(responseXml));
            return actualDom;
        } catch (ParsingException e) {
            // Prints the raw body before rethrowing, because a response that is not XML cannot be
            // shown by the equality assertion.
            System.out.println("response was:\n" + responseXml);
            throw e;
        }
    }

    private static void assertXmlDocumentEqual(Document expectedDom, Document actualDom) throws Exception {
        // assertEquals instead of assertTrue so that responses appear in JUnit's failure GUI
        assertEquals("Actual:\n" + canonicalize(actualDom) + "\n Expected:\n" + canonicalize(expectedDom),
                canonicalize(expectedDom), canonicalize(actualDom));
    }

    private static Document parseDocument(String xmlFile) throws ParsingException, IOException {
        Builder builder = new Builder();
        InputStream expectedIn = ApiSanity1Test.class.getResourceAsStream(xmlFile);
        // Stops the test here when the expected resource file is missing.
        assertNotNull(expectedIn);
        Document expectedDom = builder.build(expectedIn);
        expectedIn.close();
        return expectedDom;
    }

    private static String canonicalize(Document dom) throws Exception {
        StringWriter sw = new StringWriter();
        // XOM's Serializer writes to an OutputStream, so Jetty's WriterOutputStream bridges it
        // onto the StringWriter.
        WriterOutputStream out = new WriterOutputStream(sw);
        Serializer c = new Serializer(out);
        c.setIndent(4);
        c.write(dom);
        // Flushes any bytes still held in the bridge, so the StringWriter holds the whole document
        // before it is read.
        out.flush();
        return sw.toString();
    }
}
