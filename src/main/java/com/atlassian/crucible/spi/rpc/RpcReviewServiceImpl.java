/*
 * SOAP endpoint named Review that implements RpcReviewService by delegating each call to the
 * injected ReviewService. Methods that get a list back turn it into an array with toArray(new
 * X[0]), which sizes the array to the list, so an empty result becomes an empty array. Because the
 * class implements SecuredRpcService, RpcSecurityAutoProxyCreator wraps this bean in a proxy
 * without adding interceptors of its own.
 */
package com.atlassian.crucible.spi.rpc;

import com.atlassian.crucible.spi.PermId;
import com.atlassian.crucible.spi.data.GeneralCommentData;
import com.atlassian.crucible.spi.data.ReviewData;
import com.atlassian.crucible.spi.data.ReviewItemData;
import com.atlassian.crucible.spi.data.VersionedLineCommentData;
import com.atlassian.crucible.spi.services.ReviewService;

import javax.annotation.Resource;
import javax.jws.WebParam;
import javax.jws.WebService;
import javax.jws.soap.SOAPBinding;
import javax.xml.ws.WebServiceContext;

import org.springframework.beans.factory.annotation.Autowired;

/**
 * RPC style with literal use sends each parameter as its own part of the SOAP message, named by
 * its WebParam where one is given.
 */
@SOAPBinding(style = SOAPBinding.Style.RPC, use = SOAPBinding.Use.LITERAL)
@WebService(
        name = "Review",
        serviceName = "Review",
        endpointInterface = "com.atlassian.crucible.spi.rpc.RpcReviewService")
public class RpcReviewServiceImpl implements RpcReviewService,SecuredRpcService {

    @Autowired
    private ReviewService reviewService;

    private javax.xml.ws.WebServiceContext context;

    /**
     * Creates a review from the data alone; createReviewFromPatch below also takes patch text.
     */
    public ReviewData createReview(String token, ReviewData review) {
        return reviewService.createReview(review);
    }

    public ReviewData createReviewFromPatch(@WebParam(name = "token") String token, @WebParam(name = "review") ReviewData review, @WebParam(name = "patch") String patch) {
        return reviewService.createReviewFromPatch(review, patch);
    }

    public ReviewData[] getAllReviews(String token) {
        return reviewService.getAllReviews().toArray(new ReviewData[0]);
    }

    public ReviewData getReview(@WebParam(name = "token") String token, PermId<ReviewData> id) {
        return reviewService.getReview(id);
    }

    public ReviewData[] getReviewsInStates(@WebParam(name = "token") String token, ReviewData.State[] states) {
        return reviewService.getReviewsInStates(states).toArray(new ReviewData[0]);
    }

    public String[] getReviewers(@WebParam(name = "token") String token, PermId<ReviewData> id) {
        return reviewService.getReviewers(id).toArray(new String[0]);
    }

    /**
     * Passes both path and revision pairs through in from-then-to order and returns the service's
     * item unchanged.
     */
    public ReviewItemData addFisheyeDiff(@WebParam(name = "token") String token, PermId<ReviewData> id, String repositoryName, String fromPath, String fromRevision, String toPath, String toRevision) {
        return reviewService.addFisheyeDiff(id, repositoryName, fromPath, fromRevision, toPath, toRevision);
    }

    public void removeReviewItem(@WebParam(name = "token") String token, PermId<ReviewData> reviewId, PermId<ReviewItemData> itemId) {
        reviewService.removeReviewItem(reviewId, itemId);
    }

    public ReviewItemData[] getReviewItemsForReview(@WebParam(name = "token") String token, PermId<ReviewData> id) {
        return reviewService.getReviewItemsForReview(id).toArray(new ReviewItemData[0]);
    }

    /**
     * Takes a review item id, not a review id, unlike addGeneralComment below, which attaches to
     * the review itself.
     */
    public VersionedLineCommentData addComment(@WebParam(name = "token") String token, PermId<ReviewItemData> id, VersionedLineCommentData comment) {
        return reviewService.addComment(id, comment);
    }

    public GeneralCommentData addGeneralComment(@WebParam(name = "token") String token, PermId<ReviewData> id, GeneralCommentData comment) {
        return reviewService.addGeneralComment(id, comment);
    }

    public GeneralCommentData[] getGeneralComments(@WebParam(name = "token") String token, PermId<ReviewData> id) {
        return reviewService.getGeneralComments(id).toArray(new GeneralCommentData[0]);
    }

    /**
     * Takes a review item id; getAllRevisionComments below takes a review id instead.
     */
    public VersionedLineCommentData[] getVersionedComments(@WebParam(name = "token") String token, PermId<ReviewItemData> id) {
        return reviewService.getVersionedComments(id).toArray(new VersionedLineCommentData[0]);
    }

    public VersionedLineCommentData[] getAllRevisionComments(@WebParam(name = "token") String token, PermId<ReviewData> id) {
        return reviewService.getAllRevisionComments(id).toArray(new VersionedLineCommentData[0]);
    }

    /**
     * Returns whatever ReviewData the service gives back after applying the action.
     */
    public ReviewData changeState(@WebParam(name = "token") String token, PermId<ReviewData> id, ReviewService.Action action) {
        return reviewService.changeState(id, action);
    }

    public ReviewData[] getChildReviews(@WebParam(name = "token") String token, PermId<ReviewData> id) {
        return reviewService.getChildReviews(id).toArray(new ReviewData[0]);
    }

    /**
     * Selects reviews by user name rather than by review id.
     */
    public ReviewData[] getUncompletedReviewsForUser(@WebParam(name = "token") String token, @WebParam(name = "userName") String userName) {
        return reviewService.getUncompletedReviewsForUser(userName).toArray(new ReviewData[0]);
    }

    /**
     * Returns the context injected through setContext, or null before injection.
     */
    public javax.xml.ws.WebServiceContext getContext() {
        return context;
    }

    /**
     * Annotated on the setter so the container injects the web service context of this endpoint
     * here.
     */
    @Resource
    public void setContext(javax.xml.ws.WebServiceContext context) {
        this.context = context;
    }
}
