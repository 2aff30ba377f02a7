/*
 * Exposes reviews as a REST resource under /reviews-v1: it lists reviews, optionally filtered by
 * state, and creates them from plain data or a patch. It also reads the reviewers, review items
 * and comments of one review and deletes review items. Each id in the path is wrapped as a PermId
 * and handed to ReviewService, a bean fetched lazily from SpringContext. List results are wrapped
 * in small JAXB root-element classes so they serialise as XML or JSON.
 */
package com.atlassian.crucible.spi.rpc;

import com.atlassian.crucible.spi.PermId;
import com.atlassian.crucible.spi.data.FisheyeReviewItemData;
import com.atlassian.crucible.spi.data.GeneralCommentData;
import com.atlassian.crucible.spi.data.ReviewData;
import com.atlassian.crucible.spi.data.ReviewItemData;
import com.atlassian.crucible.spi.data.VersionedLineCommentData;
import com.atlassian.crucible.spi.services.ReviewService;
import com.evbevex.fisheye.config.SpringContext;
import com.sun.ws.rest.spi.resource.Singleton;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.ws.rs.ConsumeMime;
import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.ProduceMime;
import javax.ws.rs.QueryParam;
import javax.xml.bind.annotation.XmlRootElement;

import org.apache.commons.lang.StringUtils;

@Path("/reviews-v1")
@ConsumeMime({"application/xml", "application/json"})
@ProduceMime({"application/xml", "application/json"})
@Singleton
public class RestReviewService {

    private ReviewService reviewService;

    @XmlRootElement
    public static class Reviews {
        public List<ReviewData> reviewData = null;

        public Reviews() {
        }

        public Reviews(List<ReviewData> allReviews) {
            this.reviewData = allReviews;
        }
    }

    @XmlRootElement
    public static class Reviewers {
        public Set<String> reviewer;

        public Reviewers() {}

        public Reviewers(Set<String> reviewer) {
            this.reviewer = reviewer;
        }
    }


    // Built from service results. Each item is cast to FisheyeReviewItemData, so an item of any
    // other ReviewItemData type throws ClassCastException while the response is being built.
    @XmlRootElement
    private static class ReviewItems {
        public List<FisheyeReviewItemData> reviewItem;

        public ReviewItems() {}

        public ReviewItems(List<ReviewItemData> reviewItemsForReview) {
            reviewItem = new ArrayList<FisheyeReviewItemData>();
            for (ReviewItemData rid : reviewItemsForReview) {
                reviewItem.add((FisheyeReviewItemData) rid);
            }
        }
    }
    
    // Request body for POST; patch is optional, and whether it is set decides which creation path
    // createReview takes.
    @XmlRootElement
    public static class CreateReview {
        public ReviewData reviewData;
        public String patch;
    }

    // Holds both kinds of comment for one review; getAllComments fills it from two separate
    // service calls.
    @XmlRootElement
    private static class Comments {
        public List<VersionedLineCommentData> versionedComment;
        public List<GeneralCommentData> generalComment;

        public Comments() {}

        public Comments(List<GeneralCommentData> generalComments, List<VersionedLineCommentData> versionedComments) {
            generalComment = generalComments;
            versionedComment = versionedComments;
        }
    }
    
    @GET
    public Reviews getAllReviews(@QueryParam("state") String states) {
        List<ReviewData> reviews = new ArrayList<ReviewData>();
        // A missing or empty state parameter returns all reviews. Otherwise the value is a
        // comma-separated list of State names: for example "A, B" splits into "A" and " B", which
        // are trimmed to A and B. Each name must match a State constant exactly, or valueOf throws
        // IllegalArgumentException.
        if (!StringUtils.isEmpty(states)) {
            List<ReviewData.State> stateEnums = new ArrayList<ReviewData.State>();
            String[] stateNames = states.split(",");
            for (String s : stateNames) {
                stateEnums.add(ReviewData.State.valueOf(s.trim()));
            }
            reviews = getReviewService().getReviewsInStates(stateEnums.toArray(new ReviewData.State[stateEnums.size()]));
        } else {
            reviews = getReviewService().getAllReviews();
        }
        return new Reviews(reviews);
    }

    @POST
    public ReviewData createReview(CreateReview createReview) {
        // A null patch means plain creation; any non-null patch, even an empty string, goes
        // through createReviewFromPatch.
        if (createReview.patch == null) {
            return getReviewService().createReview(createReview.reviewData);
        } else {
            return getReviewService().createReviewFromPatch(createReview.reviewData, createReview.patch);
        }

    }

    @GET
    @Path("{id}")
    public ReviewData getReview(@PathParam("id") String id) {
        return getReviewService().getReview(stringToId(id));
    }

    @GET
    @Path("{id}/reviewers")
    public Reviewers getReviewers(@PathParam("id") String id) {
        return new Reviewers(getReviewService().getReviewers(stringToId(id)));
    }

    @GET
    @Path("{id}/reviewitems")
    public ReviewItems getReviewItemsForReview(@PathParam("id") String id) {
        return new ReviewItems(getReviewService().getReviewItemsForReview(stringToId(id)));
    }

    @DELETE
    @Path("{id}/reviewitems/{riId}")
    public void removeReviewItem(@PathParam("id") String reviewId, @PathParam("riId") String itemId) {
        getReviewService().removeReviewItem(stringToId(reviewId), stringToId(itemId));
    }

    @GET
    @Path("{id}/reviewitems/{riId}")
    public FisheyeReviewItemData getReviewItem(@PathParam("id") String reviewId, @PathParam("riId") String itemId) {
        return getReviewService().getReviewItem(stringToId(reviewId), stringToId(itemId));
    }

    @GET
    @Path("{id}/comments")
    public Comments getAllComments(@PathParam("id") String id) {
        // Two independent service calls: general comments first, then versioned comments across
        // all revisions. The id string is wrapped into a new PermId for each call.
        List generalComments = getReviewService().getGeneralComments(stringToId(id));
        List versionedComments = getReviewService().getAllRevisionComments(stringToId(id));
        return new Comments(generalComments, versionedComments);
    }
    
    // The PermId type argument is inferred from where the result is used, so this one helper
    // serves both review ids and review item ids.
    private <T> PermId<T> stringToId(String id) {
        return new PermId<T>(id);
    }
    
    // Fetches reviewService from SpringContext on first use and caches it for all later requests
    // to this singleton resource.
    private ReviewService getReviewService() {
        if (reviewService == null) {
            reviewService = (ReviewService) SpringContext.getComponent("reviewService");
        }
        return reviewService;
    }

}
