/*
 * Command-line client that locates a WSDL from its first argument, builds the Review service proxy
 * for a fixed qualified service name, and takes its review port. It then calls seventeen
 * operations on that one port in a fixed order, each in its own block. Each block prints the
 * operation name, builds the arguments, calls the port and prints the result. Token-style
 * operations take a string token followed by PermId and other values. The remaining operations
 * take a single request wrapper and return a matching response wrapper. The process exits with
 * status 1 when no argument is given and with status 0 after the last call.
 */
package com.atlassian.crucible.spi.rpc.review.client;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

import javax.xml.namespace.QName;

public final class RpcReviewServiceName_ReviewPort_Client {

    /**
     * Namespace plus local part "Review"; it is handed to the Review constructor together with the
     * WSDL location to pick the service to bind.
     */
    private static final QName SERVICE_NAME = new QName("http://rpc.spi.crucible.atlassian.com/", "Review");

    /**
     * The private constructor blocks instantiation, so the class is used only through the static
     * main method.
     */
    private RpcReviewServiceName_ReviewPort_Client() {
    }

    public static void main(String args[]) throws Exception {
        // Without this guard, reading args[0] below would throw ArrayIndexOutOfBoundsException;
        // the hint is printed and the JVM stops with status 1 first.
        if (args.length == 0) {
            System.out.println("please specify wsdl");
            System.exit(1);
        }

        URL wsdlURL = null;
        // The File is only a probe for whether the argument names a local file, and nothing is
        // read from it here.
        File wsdlFile = new File(args[0]);
        try {
            if (wsdlFile.exists()) {
                wsdlURL = wsdlFile.toURL();
            } else {
                wsdlURL = new URL(args[0]);
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

        // The WSDL location and SERVICE_NAME together select the service description that the
        // proxy is built from.
        com.atlassian.crucible.spi.rpc.review.client.Review ss = new com.atlassian.crucible.spi.rpc.review.client.Review(wsdlURL, SERVICE_NAME);
        // This single port object is shared by every invocation block below, so all calls go
        // through the same endpoint binding.
        com.atlassian.crucible.spi.rpc.review.client.RpcReviewServiceName port = ss.getReviewPort();

        {
        // The brace block scopes its locals so the next block can declare its own. Results are
        // printed by string concatenation, which uses the object's toString or prints "null".
        System.out.println("Invoking createReview...");
        com.atlassian.crucible.spi.rpc.review.client.CreateReview _createReview_parameters = null;
        // Wrapper-style operation: the whole request travels in one CreateReview object and the
        // reply comes back as one CreateReviewResponse.
        com.atlassian.crucible.spi.rpc.review.client.CreateReviewResponse _createReview__return = port.createReview(_createReview_parameters);
        System.out.println("createReview.result=" + _createReview__return);


        }
        {
        System.out.println("Invoking getGeneralComments...");
        // Token-style operation: the first argument is the token string, followed by the PermId of
        // the review whose general comments are fetched.
        java.lang.String _getGeneralComments_token = "";
        com.atlassian.crucible.spi.rpc.review.client.PermId _getGeneralComments_reviewId = null;
        java.util.List<com.atlassian.crucible.spi.rpc.review.client.GeneralCommentData> _getGeneralComments__return = port.getGeneralComments(_getGeneralComments_token, _getGeneralComments_reviewId);
        System.out.println("getGeneralComments.result=" + _getGeneralComments__return);


        }
        {
        System.out.println("Invoking getReviewers...");
        java.lang.String _getReviewers_token = "";
        com.atlassian.crucible.spi.rpc.review.client.PermId _getReviewers_reviewId = null;
        // The List result prints through List.toString, for example "[alice, bob]" for two
        // reviewer names.
        java.util.List<java.lang.String> _getReviewers__return = port.getReviewers(_getReviewers_token, _getReviewers_reviewId);
        System.out.println("getReviewers.result=" + _getReviewers__return);


        }
        {
        System.out.println("Invoking addGeneralComment...");
        java.lang.String _addGeneralComment_token = "";
        com.atlassian.crucible.spi.rpc.review.client.PermId _addGeneralComment_reviewId = null;
        // addGeneralComment takes the token, the review id and the comment, and returns a
        // GeneralCommentData.
        com.atlassian.crucible.spi.rpc.review.client.GeneralCommentData _addGeneralComment_comment = null;
        com.atlassian.crucible.spi.rpc.review.client.GeneralCommentData _addGeneralComment__return = port.addGeneralComment(_addGeneralComment_token, _addGeneralComment_reviewId, _addGeneralComment_comment);
        System.out.println("addGeneralComment.result=" + _addGeneralComment__return);


        }
        {
        System.out.println("Invoking getChildReviews...");
        com.atlassian.crucible.spi.rpc.review.client.GetChildReviews _getChildReviews_parameters = null;
        com.atlassian.crucible.spi.rpc.review.client.GetChildReviewsResponse _getChildReviews__return = port.getChildReviews(_getChildReviews_parameters);
        System.out.println("getChildReviews.result=" + _getChildReviews__return);


        }
        {
        System.out.println("Invoking removeReviewItem...");
        java.lang.String _removeReviewItem_token = "";
        com.atlassian.crucible.spi.rpc.review.client.PermId _removeReviewItem_reviewId = null;
        com.atlassian.crucible.spi.rpc.review.client.PermId _removeReviewItem_reviewItemId = null;
        // removeReviewItem returns void, so unlike the other blocks no result line is printed
        // after the call.
        port.removeReviewItem(_removeReviewItem_token, _removeReviewItem_reviewId, _removeReviewItem_reviewItemId);


        }
        {
        System.out.println("Invoking getReviewItemsForReview...");
        java.lang.String _getReviewItemsForReview_token = "";
        com.atlassian.crucible.spi.rpc.review.client.PermId _getReviewItemsForReview_reviewId = null;
        java.util.List<com.atlassian.crucible.spi.rpc.review.client.ReviewItemData> _getReviewItemsForReview__return = port.getReviewItemsForReview(_getReviewItemsForReview_token, _getReviewItemsForReview_reviewId);
        System.out.println("getReviewItemsForReview.result=" + _getReviewItemsForReview__return);


        }
        {
        System.out.println("Invoking createReviewFromPatch...");
        com.atlassian.crucible.spi.rpc.review.client.CreateReviewFromPatch _createReviewFromPatch_parameters = null;
        com.atlassian.crucible.spi.rpc.review.client.CreateReviewFromPatchResponse _createReviewFromPatch__return = port.createReviewFromPatch(_createReviewFromPatch_parameters);
        System.out.println("createReviewFromPatch.result=" + _createReviewFromPatch__return);


        }
        {
        System.out.println("Invoking getAllReviews...");
        com.atlassian.crucible.spi.rpc.review.client.GetAllReviews _getAllReviews_parameters = null;
        com.atlassian.crucible.spi.rpc.review.client.GetAllReviewsResponse _getAllReviews__return = port.getAllReviews(_getAllReviews_parameters);
        System.out.println("getAllReviews.result=" + _getAllReviews__return);


        }
        {
        System.out.println("Invoking getAllRevisionComments...");
        java.lang.String _getAllRevisionComments_token = "";
        com.atlassian.crucible.spi.rpc.review.client.PermId _getAllRevisionComments_reviewId = null;
        // getAllRevisionComments is keyed by a review id and returns VersionedLineCommentData
        // entries for that review.
        java.util.List<com.atlassian.crucible.spi.rpc.review.client.VersionedLineCommentData> _getAllRevisionComments__return = port.getAllRevisionComments(_getAllRevisionComments_token, _getAllRevisionComments_reviewId);
        System.out.println("getAllRevisionComments.result=" + _getAllRevisionComments__return);


        }
        {
        System.out.println("Invoking changeState...");
        com.atlassian.crucible.spi.rpc.review.client.ChangeState _changeState_parameters = null;
        com.atlassian.crucible.spi.rpc.review.client.ChangeStateResponse _changeState__return = port.changeState(_changeState_parameters);
        System.out.println("changeState.result=" + _changeState__return);


        }
        {
        System.out.println("Invoking getVersionedComments...");
        java.lang.String _getVersionedComments_token = "";
        com.atlassian.crucible.spi.rpc.review.client.PermId _getVersionedComments_reviewItemId = null;
        // getVersionedComments returns the same element type, but it is keyed by a review item id
        // rather than a review id.
        java.util.List<com.atlassian.crucible.spi.rpc.review.client.VersionedLineCommentData> _getVersionedComments__return = port.getVersionedComments(_getVersionedComments_token, _getVersionedComments_reviewItemId);
        System.out.println("getVersionedComments.result=" + _getVersionedComments__return);


        }
        {
        System.out.println("Invoking addFisheyeDiff...");
        java.lang.String _addFisheyeDiff_token = "";
        com.atlassian.crucible.spi.rpc.review.client.PermId _addFisheyeDiff_reviewId = null;
        java.lang.String _addFisheyeDiff_path = "";
        java.lang.String _addFisheyeDiff_srcRev = "";
        java.lang.String _addFisheyeDiff_dstRev = "";
        java.lang.String _addFisheyeDiff_repository = "";
        java.lang.String _addFisheyeDiff_changeSet = "";
        // Positional order matters: token, reviewId, path, srcRev, dstRev, repository, changeSet;
        // swapping two string arguments still compiles but sends the wrong value.
        com.atlassian.crucible.spi.rpc.review.client.ReviewItemData _addFisheyeDiff__return = port.addFisheyeDiff(_addFisheyeDiff_token, _addFisheyeDiff_reviewId, _addFisheyeDiff_path, _addFisheyeDiff_srcRev, _addFisheyeDiff_dstRev, _addFisheyeDiff_repository, _addFisheyeDiff_changeSet);
        System.out.println("addFisheyeDiff.result=" + _addFisheyeDiff__return);


        }
        {
        System.out.println("Invoking getReview...");
        com.atlassian.crucible.spi.rpc.review.client.GetReview _getReview_parameters = null;
        com.atlassian.crucible.spi.rpc.review.client.GetReviewResponse _getReview__return = port.getReview(_getReview_parameters);
        System.out.println("getReview.result=" + _getReview__return);


        }
        {
        System.out.println("Invoking addComment...");
        java.lang.String _addComment_token = "";
        com.atlassian.crucible.spi.rpc.review.client.PermId _addComment_reviewItemId = null;
        com.atlassian.crucible.spi.rpc.review.client.VersionedLineCommentData _addComment_comment = null;
        // The returned VersionedLineCommentData is a separate object from the one passed in, so
        // its contents are printed independently of the argument.
        com.atlassian.crucible.spi.rpc.review.client.VersionedLineCommentData _addComment__return = port.addComment(_addComment_token, _addComment_reviewItemId, _addComment_comment);
        System.out.println("addComment.result=" + _addComment__return);


        }
        {
        System.out.println("Invoking getReviewsInStates...");
        com.atlassian.crucible.spi.rpc.review.client.GetReviewsInStates _getReviewsInStates_parameters = null;
        com.atlassian.crucible.spi.rpc.review.client.GetReviewsInStatesResponse _getReviewsInStates__return = port.getReviewsInStates(_getReviewsInStates_parameters);
        System.out.println("getReviewsInStates.result=" + _getReviewsInStates__return);


        }
        {
        System.out.println("Invoking getUncompletedReviewsForUser...");
        com.atlassian.crucible.spi.rpc.review.client.GetUncompletedReviewsForUser _getUncompletedReviewsForUser_parameters = null;
        // Like the other wrapper-style calls, the request and response types are named after the
        // operation, with "Response" appended for the reply.
        com.atlassian.crucible.spi.rpc.review.client.GetUncompletedReviewsForUserResponse _getUncompletedReviewsForUser__return = port.getUncompletedReviewsForUser(_getUncompletedReviewsForUser_parameters);
        System.out.println("getUncompletedReviewsForUser.result=" + _getUncompletedReviewsForUser__return);


        }

        // This line is reached only if no call threw. Because main declares throws Exception, any
        // failure propagates out of main, and the JVM prints the stack trace and ends with a
        // non-zero status.
        System.exit(0);
    }

}
