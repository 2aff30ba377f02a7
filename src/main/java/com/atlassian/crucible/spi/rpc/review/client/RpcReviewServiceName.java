package com.atlassian.crucible.spi.rpc.review.client;

import java.util.List;

import javax.jws.WebMethod;
import javax.jws.WebParam;
import javax.jws.WebResult;
import javax.jws.WebService;
import javax.jws.soap.SOAPBinding;
import javax.xml.ws.RequestWrapper;
import javax.xml.ws.ResponseWrapper;

/**
 * The review port of the remote review service. Operations that take one request bean send it as
 * the message body; the others send their parameters as the parts of the operation's element.
 */
@WebService(targetNamespace = "http://rpc.spi.crucible.atlassian.com/", name = "rpcReviewServiceName")
public interface RpcReviewServiceName {
    /**
     * Every element and wrapper name here lives in this namespace, which must match the service's
     * target namespace.
     */
    String NS = "http://rpc.spi.crucible.atlassian.com/";

    /**
     * With BARE style, the request bean is the whole body, sent as element createReview, and the
     * response bean comes back as createReviewResponse.
     */
    @WebMethod
    @SOAPBinding(parameterStyle = SOAPBinding.ParameterStyle.BARE)
    @WebResult(name = "createReviewResponse", targetNamespace = NS, partName = "parameters")
    CreateReviewResponse createReview(@WebParam(partName = "parameters", name = "createReview", targetNamespace = NS) CreateReview parameters);

    @WebMethod
    @SOAPBinding(parameterStyle = SOAPBinding.ParameterStyle.BARE)
    @WebResult(name = "createReviewFromPatchResponse", targetNamespace = NS, partName = "parameters")
    CreateReviewFromPatchResponse createReviewFromPatch(@WebParam(partName = "parameters", name = "createReviewFromPatch", targetNamespace = NS) CreateReviewFromPatch parameters);

    @WebMethod
    @SOAPBinding(parameterStyle = SOAPBinding.ParameterStyle.BARE)
    @WebResult(name = "getAllReviewsResponse", targetNamespace = NS, partName = "parameters")
    GetAllReviewsResponse getAllReviews(@WebParam(partName = "parameters", name = "getAllReviews", targetNamespace = NS) GetAllReviews parameters);

    /**
     * The GetReview bean carries token and arg1, so its field names must match the service's part
     * names.
     */
    @WebMethod
    @SOAPBinding(parameterStyle = SOAPBinding.ParameterStyle.BARE)
    @WebResult(name = "getReviewResponse", targetNamespace = NS, partName = "parameters")
    GetReviewResponse getReview(@WebParam(partName = "parameters", name = "getReview", targetNamespace = NS) GetReview parameters);

    @WebMethod
    @SOAPBinding(parameterStyle = SOAPBinding.ParameterStyle.BARE)
    @WebResult(name = "getReviewsInStatesResponse", targetNamespace = NS, partName = "parameters")
    GetReviewsInStatesResponse getReviewsInStates(@WebParam(partName = "parameters", name = "getReviewsInStates", targetNamespace = NS) GetReviewsInStates parameters);

    @WebMethod
    @SOAPBinding(parameterStyle = SOAPBinding.ParameterStyle.BARE)
    @WebResult(name = "getChildReviewsResponse", targetNamespace = NS, partName = "parameters")
    GetChildReviewsResponse getChildReviews(@WebParam(partName = "parameters", name = "getChildReviews", targetNamespace = NS) GetChildReviews parameters);

    @WebMethod
    @SOAPBinding(parameterStyle = SOAPBinding.ParameterStyle.BARE)
    @WebResult(name = "getUncompletedReviewsForUserResponse", targetNamespace = NS, partName = "parameters")
    GetUncompletedReviewsForUserResponse getUncompletedReviewsForUser(@WebParam(partName = "parameters", name = "getUncompletedReviewsForUser", targetNamespace = NS) GetUncompletedReviewsForUser parameters);

    @WebMethod
    @SOAPBinding(parameterStyle = SOAPBinding.ParameterStyle.BARE)
    @WebResult(name = "changeStateResponse", targetNamespace = NS, partName = "parameters")
    ChangeStateResponse changeState(@WebParam(partName = "parameters", name = "changeState", targetNamespace = NS) ChangeState parameters);

    /**
     * With the wrapped style, token and arg1 become children of a getGeneralComments element built
     * from the named wrapper class, and the list comes back under "return".
     */
    @WebMethod
    @RequestWrapper(localName = "getGeneralComments", targetNamespace = NS, className = "com.atlassian.crucible.spi.rpc.review.client.GetGeneralComments")
    @ResponseWrapper(localName = "getGeneralCommentsResponse", targetNamespace = NS, className = "com.atlassian.crucible.spi.rpc.review.client.GetGeneralCommentsResponse")
    @WebResult(name = "return")
    List<GeneralCommentData> getGeneralComments(@WebParam(name = "token") String token, @WebParam(name = "arg1") PermId reviewId);

    @WebMethod
    @RequestWrapper(localName = "getAllRevisionComments", targetNamespace = NS, className = "com.atlassian.crucible.spi.rpc.review.client.GetAllRevisionComments")
    @ResponseWrapper(localName = "getAllRevisionCommentsResponse", targetNamespace = NS, className = "com.atlassian.crucible.spi.rpc.review.client.GetAllRevisionCommentsResponse")
    @WebResult(name = "return")
    List<VersionedLineCommentData> getAllRevisionComments(@WebParam(name = "token") String token, @WebParam(name = "arg1") PermId reviewId);

    @WebMethod
    @RequestWrapper(localName = "getReviewItemsForReview", targetNamespace = NS, className = "com.atlassian.crucible.spi.rpc.review.client.GetReviewItemsForReview")
    @WebResult(name = "return")
    List<ReviewItemData> getReviewItemsForReview(@WebParam(name = "token") String token, @WebParam(name = "arg1") PermId reviewId);

    @WebMethod
    @RequestWrapper(localName = "addGeneralComment", targetNamespace = NS, className = "com.atlassian.crucible.spi.rpc.review.client.AddGeneralComment")
    @ResponseWrapper(localName = "addGeneralCommentResponse", targetNamespace = NS, className = "com.atlassian.crucible.spi.rpc.review.client.AddGeneralCommentResponse")
    @WebResult(name = "return")
    GeneralCommentData addGeneralComment(@WebParam(name = "token") String token, @WebParam(name = "arg1") PermId reviewId, @WebParam(name = "arg2") GeneralCommentData comment);

    @WebMethod
    @RequestWrapper(localName = "addComment", targetNamespace = NS, className = "com.atlassian.crucible.spi.rpc.review.client.AddComment")
    @ResponseWrapper(localName = "addCommentResponse", targetNamespace = NS, className = "com.atlassian.crucible.spi.rpc.review.client.AddCommentResponse")
    @WebResult(name = "return")
    VersionedLineCommentData addComment(@WebParam(name = "token") String token, @WebParam(name = "arg1") PermId reviewItemId, @WebParam(name = "arg2") VersionedLineCommentData comment);

    /**
     * The service takes parts by name, so each argN here fills the service's argN parameter
     * whatever its Java name; path, srcRev and the rest are local names only.
     */
    @WebMethod
    @RequestWrapper(localName = "addFisheyeDiff", targetNamespace = NS, className = "com.atlassian.crucible.spi.rpc.review.client.AddFisheyeDiff")
    @ResponseWrapper(localName = "addFisheyeDiffResponse", targetNamespace = NS, className = "com.atlassian.crucible.spi.rpc.review.client.AddFisheyeDiffResponse")
    @WebResult(name = "return")
    ReviewItemData addFisheyeDiff(@WebParam(name = "token") String token, @WebParam(name = "arg1") PermId reviewId,
                                  @WebParam(name = "arg2") String path, @WebParam(name = "arg3") String srcRev,
                                  @WebParam(name = "arg4") String dstRev, @WebParam(name = "arg5") String repository,
                                  @WebParam(name = "arg6") String changeSet);

    /**
     * With no wrapper annotations, the request and response wrappers take JAX-WS defaults derived
     * from the method name.
     */
    @WebMethod
    @WebResult(name = "return")
    List<String> getReviewers(@WebParam(name = "token") String token, @WebParam(name = "arg1") PermId reviewId);

    @WebMethod
    void removeReviewItem(@WebParam(name = "token") String token, @WebParam(name = "arg1") PermId reviewId, @WebParam(name = "arg2") PermId reviewItemId);

    @WebMethod
    @WebResult(name = "return")
    List<VersionedLineCommentData> getVersionedComments(@WebParam(name = "token") String token, @WebParam(name = "arg1") PermId reviewItemId);
}
