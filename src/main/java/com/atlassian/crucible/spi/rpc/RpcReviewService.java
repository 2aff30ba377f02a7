package com.atlassian.crucible.spi.rpc;

import com.atlassian.crucible.spi.PermId;
import com.atlassian.crucible.spi.data.GeneralCommentData;
import com.atlassian.crucible.spi.data.ReviewData;
import com.atlassian.crucible.spi.data.ReviewItemData;
import com.atlassian.crucible.spi.data.VersionedLineCommentData;
import com.atlassian.crucible.spi.services.ReviewService;

import javax.jws.WebParam;
import javax.jws.WebService;
import javax.jws.soap.SOAPBinding;

/**
 * RPC interface for the review services. Every call takes the token that RpcAuthService.login
 * returned. Parameters are named as RpcReviewServiceImpl names them; the others keep the default
 * part names (arg1, arg2, ...).
 */
@SOAPBinding(style = SOAPBinding.Style.RPC, use = SOAPBinding.Use.LITERAL)
@WebService(name = "rpcReviewServiceName")
public interface RpcReviewService {
    ReviewData createReview(@WebParam(name = "token") String token, @WebParam(name = "review") ReviewData review);

    ReviewData createReviewFromPatch(@WebParam(name = "token") String token, @WebParam(name = "review") ReviewData review, @WebParam(name = "patch") String patch);

    ReviewData[] getAllReviews(@WebParam(name = "token") String token);

    /**
     * The unannotated parameter after the token goes over the wire as part arg1, which is the name
     * the client's GetReview bean uses.
     */
    ReviewData getReview(@WebParam(name = "token") String token, PermId<ReviewData> id);

    /**
     * States travel as their names, for example "Review".
     */
    ReviewData[] getReviewsInStates(@WebParam(name = "token") String token, ReviewData.State[] states);

    String[] getReviewers(@WebParam(name = "token") String token, PermId<ReviewData> id);

    /**
     * Parts are named by position: id is arg1, repositoryName arg2, fromPath arg3, fromRevision
     * arg4, toPath arg5 and toRevision arg6. Reordering the parameters changes which value each
     * part carries.
     */
    ReviewItemData addFisheyeDiff(@WebParam(name = "token") String token, PermId<ReviewData> id,
                                  String repositoryName,
                                  String fromPath, String fromRevision,
                                  String toPath, String toRevision);

    /**
     * reviewId goes as arg1 and itemId as arg2.
     */
    void removeReviewItem(@WebParam(name = "token") String token, PermId<ReviewData> reviewId, PermId<ReviewItemData> itemId);

    ReviewItemData[] getReviewItemsForReview(@WebParam(name = "token") String token, PermId<ReviewData> id);

    VersionedLineCommentData addComment(@WebParam(name = "token") String token, PermId<ReviewItemData> id, VersionedLineCommentData comment);

    GeneralCommentData addGeneralComment(@WebParam(name = "token") String token, PermId<ReviewData> id, GeneralCommentData comment);

    GeneralCommentData[] getGeneralComments(@WebParam(name = "token") String token, PermId<ReviewData> id);

    VersionedLineCommentData[] getVersionedComments(@WebParam(name = "token") String token, PermId<ReviewItemData> id);

    VersionedLineCommentData[] getAllRevisionComments(@WebParam(name = "token") String token, PermId<ReviewData> id);

    /**
     * The action travels as its constant name, as in the client's Action enum.
     */
    ReviewData changeState(@WebParam(name = "token") String token, PermId<ReviewData> id, ReviewService.Action action);

    ReviewData[] getChildReviews(@WebParam(name = "token") String token, PermId<ReviewData> id);

    /**
     * userName is named explicitly, so the element sent must be userName, not arg1.
     */
    ReviewData[] getUncompletedReviewsForUser(@WebParam(name = "token") String token, @WebParam(name = "userName") String userName);
}
