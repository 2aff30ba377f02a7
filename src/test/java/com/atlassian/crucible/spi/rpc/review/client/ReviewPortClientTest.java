package com.atlassian.crucible.spi.rpc.review.client;

import static com.evbevex.fisheye.test.FisheyeTestHelper.freePort;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.jws.WebService;
import javax.xml.ws.Endpoint;

import org.junit.After;
import org.junit.Test;

/**
 * Runs the generated client's main as its own process against a review port published in the test.
 */
public class ReviewPortClientTest {

    /**
     * The order matters: the recorded calls are compared with this list, so the client must call
     * each operation exactly once, in this order.
     */
    private static final List<String> OPERATIONS = Arrays.asList("createReview", "getGeneralComments",
            "getReviewers", "addGeneralComment", "getChildReviews", "removeReviewItem", "getReviewItemsForReview",
            "createReviewFromPatch", "getAllReviews", "getAllRevisionComments", "changeState", "getVersionedComments",
            "addFisheyeDiff", "getReview", "addComment", "getReviewsInStates", "getUncompletedReviewsForUser");

    private Endpoint endpoint;

    @After
    public void tearDown() {
        if (endpoint != null) {
            endpoint.stop();
        }
    }

    @Test
    public void clientCallsEveryOperationOfThePortGivenByTheWsdl() throws Exception {
        int port = freePort();
        String address = "http://127.0.0.1:" + port + "/service/review";
        ReviewPort service = new ReviewPort();
        // Kept in a field so tearDown stops the endpoint even when an assertion fails.
        endpoint = Endpoint.publish(address, service);

        StringBuilder out = new StringBuilder();
        // The client reads the WSDL from the running endpoint's ?wsdl URL.
        int exit = runClient(out, address + "?wsdl");
        // The client output is the message, so a failed run shows what it printed.
        assertEquals(out.toString(), 0, exit);
        // The comparison includes call order.
        assertEquals(OPERATIONS, service.calls);
        for (String op : OPERATIONS) {
            assertTrue(op + ": " + out, out.indexOf("Invoking " + op + "...") >= 0);
            // removeReviewItem returns nothing, so only its Invoking line is expected.
            assertTrue(op + ": " + out, op.equals("removeReviewItem") || out.indexOf(op + ".result=") >= 0);
        }
        // The port echoes its arguments back, so this line shows the client sent an empty token
        // and no review id.
        assertTrue(out.toString(), out.indexOf("getReviewers.result=[token:, review:null]") >= 0);
    }

    @Test
    public void clientCallsEveryOperationGivenTheWsdlAsAFile() throws Exception {
        String address = "http://127.0.0.1:" + freePort() + "/service/review";
        ReviewPort service = new ReviewPort();
        endpoint = Endpoint.publish(address, service);
        // The WSDL is copied while the endpoint runs. The client reads it from disk but calls the
        // service at the address written inside it.
        File wsdl = File.createTempFile("review", ".wsdl");
        // Deleted when the test JVM exits, not when the test ends.
        wsdl.deleteOnExit();
        try (InputStream in = new URL(address + "?wsdl").openStream()) {
            // REPLACE_EXISTING is needed because createTempFile has already created the file.
            Files.copy(in, wsdl.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }

        StringBuilder out = new StringBuilder();
        int exit = runClient(out, wsdl.getPath());
        assertEquals(out.toString(), 0, exit);
        assertEquals(OPERATIONS, service.calls);
    }

    @Test
    public void noArgumentPrintsUsage() throws Exception {
        StringBuilder out = new StringBuilder();
        // With no argument the client exits with status 1 after printing its usage line.
        assertEquals(1, runClient(out));
        assertEquals("please specify wsdl", out.toString().trim());
    }

    private static int runClient(StringBuilder out, String... args) throws Exception {
        // Runs the client in its own JVM, from the same java.home and classpath, so its output and
        // exit status can be read on their own.
        List<String> cmd = new ArrayList<String>(Arrays.asList(
                new File(System.getProperty("java.home"), "bin/java").getPath(),
                "--add-opens", "java.base/java.net=ALL-UNNAMED", "-cp", System.getProperty("java.class.path"),
                RpcReviewServiceName_ReviewPort_Client.class.getName()));
        cmd.addAll(Arrays.asList(args));
        // stderr is merged into stdout, so one reader drains both and the child cannot block on an
        // unread stream.
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (InputStream in = p.getInputStream()) {
            byte[] buf = new byte[4096];
            // read returns -1 once the child closes its output. That happens before waitFor is
            // reached.
            for (int n; (n = in.read(buf)) > 0; ) {
                bytes.write(buf, 0, n);
            }
        }
        // Fails the test if the client has not exited within 120 seconds. Its output has already
        // been drained by then.
        assertTrue(p.waitFor(120, TimeUnit.SECONDS));
        out.append(bytes.toString("UTF-8"));
        return p.exitValue();
    }

    /** The review port, answering each call from its arguments, and noting the operations called. */
    @WebService(serviceName = "Review", portName = "ReviewPort", targetNamespace = RpcReviewServiceName.NS,
            endpointInterface = "com.atlassian.crucible.spi.rpc.review.client.RpcReviewServiceName")
    public static class ReviewPort implements RpcReviewServiceName {
        /**
         * Synchronized because the endpoint's server threads add to it while the test thread reads
         * it.
         */
        final List<String> calls = Collections.synchronizedList(new ArrayList<String>());

        /**
         * A null PermId gives null, which the reviewers answer prints as "null".
         */
        private static String id(PermId id) {
            return id == null ? null : id.getId();
        }

        /**
         * The token is stored as the author, so the client output shows which token arrived.
         */
        private static ReviewData review(String token, PermId id) {
            ReviewData r = new ReviewData();
            r.setAuthor(token);
            r.setPermaId(id);
            return r;
        }

        public CreateReviewResponse createReview(CreateReview p) {
            calls.add("createReview");
            CreateReviewResponse r = new CreateReviewResponse();
            r.setReviewData(p == null ? null : p.getReviewData());
            return r;
        }

        public CreateReviewFromPatchResponse createReviewFromPatch(CreateReviewFromPatch p) {
            calls.add("createReviewFromPatch");
            CreateReviewFromPatchResponse r = new CreateReviewFromPatchResponse();
            r.setReviewData(p == null ? null : p.getReviewData());
            return r;
        }

        public GetAllReviewsResponse getAllReviews(GetAllReviews p) {
            calls.add("getAllReviews");
            GetAllReviewsResponse r = new GetAllReviewsResponse();
            // Always one review, even for a null request.
            r.getReviewData().add(review(p == null ? null : p.getToken(), null));
            return r;
        }

        public GetReviewResponse getReview(GetReview p) {
            calls.add("getReview");
            GetReviewResponse r = new GetReviewResponse();
            r.setReviewData(p == null ? null : review(p.getToken(), p.getArg1()));
            return r;
        }

        public GetReviewsInStatesResponse getReviewsInStates(GetReviewsInStates p) {
            calls.add("getReviewsInStates");
            return new GetReviewsInStatesResponse();
        }

        public GetChildReviewsResponse getChildReviews(GetChildReviews p) {
            calls.add("getChildReviews");
            GetChildReviewsResponse r = new GetChildReviewsResponse();
            if (p != null) {
                r.getReviewData().add(review(p.getToken(), p.getArg1()));
            }
            return r;
        }

        public GetUncompletedReviewsForUserResponse getUncompletedReviewsForUser(GetUncompletedReviewsForUser p) {
            calls.add("getUncompletedReviewsForUser");
            return new GetUncompletedReviewsForUserResponse();
        }

        public ChangeStateResponse changeState(ChangeState p) {
            calls.add("changeState");
            return new ChangeStateResponse();
        }

        public List<GeneralCommentData> getGeneralComments(String token, PermId reviewId) {
            calls.add("getGeneralComments");
            GeneralCommentData c = new GeneralCommentData();
            c.setUser(token);
            c.setMessage(id(reviewId));
            return Collections.singletonList(c);
        }

        public List<VersionedLineCommentData> getAllRevisionComments(String token, PermId reviewId) {
            calls.add("getAllRevisionComments");
            return new ArrayList<VersionedLineCommentData>();
        }

        public List<ReviewItemData> getReviewItemsForReview(String token, PermId reviewId) {
            calls.add("getReviewItemsForReview");
            ReviewItemData item = new ReviewItemData();
            item.setPermId(reviewId);
            return Collections.singletonList(item);
        }

        public GeneralCommentData addGeneralComment(String token, PermId reviewId, GeneralCommentData comment) {
            calls.add("addGeneralComment");
            return comment;
        }

        public VersionedLineCommentData addComment(String token, PermId reviewItemId, VersionedLineCommentData comment) {
            calls.add("addComment");
            return comment;
        }

        public ReviewItemData addFisheyeDiff(String token, PermId reviewId, String path, String srcRev, String dstRev,
                                             String repository, String changeSet) {
            calls.add("addFisheyeDiff");
            ReviewItemData item = new ReviewItemData();
            item.setPermId(reviewId);
            return item;
        }

        public List<String> getReviewers(String token, PermId reviewId) {
            calls.add("getReviewers");
            return Arrays.asList("token:" + token, "review:" + id(reviewId));
        }

        public void removeReviewItem(String token, PermId reviewId, PermId reviewItemId) {
            calls.add("removeReviewItem");
        }

        public List<VersionedLineCommentData> getVersionedComments(String token, PermId reviewItemId) {
            calls.add("getVersionedComments");
            return new ArrayList<VersionedLineCommentData>();
        }
    }
}
