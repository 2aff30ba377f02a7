package com.atlassian.crucible.spi.rpc;

import com.atlassian.crucible.spi.PermId;
import com.atlassian.crucible.spi.data.GeneralCommentData;
import com.atlassian.crucible.spi.data.ReviewData;
import com.atlassian.crucible.spi.data.ReviewItemData;
import com.atlassian.crucible.spi.data.VersionedLineCommentData;
import com.atlassian.crucible.spi.services.ReviewService;

import javax.jws.WebParam;
import javax.jws.WebService;

/**
 * RPC interface for the review services. Every call takes the token that RpcAuthService.login
 * returned.
 */
@WebService(name = "rpcReviewServiceName")
public interface RpcReviewService {
    ReviewData createReview(@WebParam(name = "token") String token, @WebParam(name = "review") ReviewData review);

    ReviewData createReviewFromPatch(@WebParam(name = "token") String token, @WebParam(name = "review") ReviewData review, @WebParam(name = "patch") String patch);

    ReviewData[] getAllReviews(@WebParam(name = "token") String token);

    ReviewData getReview(@WebParam(name = "token") String token, @WebParam(name = "id") PermId<ReviewData> id);

    ReviewData[] getReviewsInStates(@WebParam(name = "token") String token, @WebParam(name = "states") ReviewData.State[] states);

    String[] getReviewers(@WebParam(name = "token") String token, @WebParam(name = "id") PermId<ReviewData> id);

    ReviewItemData addFisheyeDiff(@WebParam(name = "token") String token, @WebParam(name = "id") PermId<ReviewData> id,
                                  @WebParam(name = "repositoryName") String repositoryName,
                                  @WebParam(name = "fromPath") String fromPath, @WebParam(name = "fromRevision") String fromRevision,
                                  @WebParam(name = "toPath") String toPath, @WebParam(name = "toRevision") String toRevision);

    void removeReviewItem(@WebParam(name = "token") String token, @WebParam(name = "reviewId") PermId<ReviewData> reviewId, @WebParam(name = "itemId") PermId<ReviewItemData> itemId);

    ReviewItemData[] getReviewItemsForReview(@WebParam(name = "token") String token, @WebParam(name = "id") PermId<ReviewData> id);

    VersionedLineCommentData addComment(@WebParam(name = "token") String token, @WebParam(name = "id") PermId<ReviewItemData> id, @WebParam(name = "comment") VersionedLineCommentData comment);

    GeneralCommentData addGeneralComment(@WebParam(name = "token") String token, @WebParam(name = "id") PermId<ReviewData> id, @WebParam(name = "comment") GeneralCommentData comment);

    GeneralCommentData[] getGeneralComments(@WebParam(name = "token") String token, @WebParam(name = "id") PermId<ReviewData> id);

    VersionedLineCommentData[] getVersionedComments(@WebParam(name = "token") String token, @WebParam(name = "id") PermId<ReviewItemData> id);

    VersionedLineCommentData[] getAllRevisionComments(@WebParam(name = "token") String token, @WebParam(name = "id") PermId<ReviewData> id);

    ReviewData changeState(@WebParam(name = "token") String token, @WebParam(name = "id") PermId<ReviewData> id, @WebParam(name = "action") ReviewService.Action action);

    ReviewData[] getChildReviews(@WebParam(name = "token") String token, @WebParam(name = "id") PermId<ReviewData> id);

    ReviewData[] getUncompletedReviewsForUser(@WebParam(name = "token") String token, @WebParam(name = "userName") String userName);
}
