/*
 * Exposes review operations over the domain model: creating reviews (optionally from patch text),
 * listing and fetching reviews, adding and removing file items, adding and reading comments,
 * changing state and managing reviewers. Each public method does its work inside a callback passed
 * to txTemplate.execute, so the lookups, permission checks and changes it makes share one
 * TransactionStatus. Inside the callback, model objects are found by perma id through static
 * managers and checked against the effective principal. Single-item calls throw through
 * requireReviewPermission, while list calls silently drop reviews that testReviewPermission
 * rejects. Results are then converted to data objects by the build helpers.
 */
package com.atlassian.crucible.spi.impl;

import com.atlassian.crucible.spi.PermId;
import com.atlassian.crucible.spi.TxCallback;
import com.atlassian.crucible.spi.TxTemplate;
import com.atlassian.crucible.spi.data.CommentData;
import com.atlassian.crucible.spi.data.FisheyeReviewItemData;
import com.atlassian.crucible.spi.data.GeneralCommentData;
import com.atlassian.crucible.spi.data.ReviewData;
import com.atlassian.crucible.spi.data.ReviewItemData;
import com.atlassian.crucible.spi.data.VersionedLineCommentData;
import com.atlassian.crucible.spi.services.ReviewService;
import com.evbevex.crucible.model.Comment;
import com.evbevex.crucible.model.CrucibleUser;
import com.evbevex.crucible.model.FileRevision;
import com.evbevex.crucible.model.FileRevisionExtraInfo;
import com.evbevex.crucible.model.Patch;
import com.evbevex.crucible.model.PermaIdFormatException;
import com.evbevex.crucible.model.Project;
import com.evbevex.crucible.model.Review;
import com.evbevex.crucible.model.RevisionComment;
import com.evbevex.crucible.model.State;
import com.evbevex.crucible.model.managers.CommentManager;
import com.evbevex.crucible.model.managers.CrucibleUserManager;
import com.evbevex.crucible.model.managers.FRXManager;
import com.evbevex.crucible.model.managers.FileRevisionManager;
import com.evbevex.crucible.model.managers.PatchManager;
import com.evbevex.crucible.model.managers.ProjectManager;
import com.evbevex.crucible.model.managers.ReviewManager;
import com.evbevex.crucible.model.managers.RevisionCommentManager;
import com.evbevex.crucible.model.managers.StateManager;
import com.evbevex.crucible.model.managers.UserActionManager;
import com.evbevex.crucible.revision.source.RepositorySource;
import com.evbevex.crucible.revision.source.SourceFactory;
import com.evbevex.crucible.tags.ReviewUtil;
import com.evbevex.crucible.upload.UploadItem;
import com.evbevex.crucible.upload.UploadManager;
import com.evbevex.crucible.util.PatchReviewCreationHelper;
import com.evbevex.crucible.view.ReviewFilters;
import com.evbevex.fisheye.Path;
import com.evbevex.fisheye.rep.DbException;
import com.evbevex.fisheye.rep.RevInfoKey;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.transaction.TransactionStatus;

/**
 * Registered as a Spring component under the bean name "reviewService", so lookups by that name
 * resolve to this class.
 */
@Component("reviewService")
public class DefaultReviewService implements ReviewService
{
    /**
     * Supplies the transaction callback runner and the effective principal used for every
     * permission check and for the patch upload owner.
     */
    private TxTemplate txTemplate;
    private ProjectManager projectManager;
    /**
     * Maps the ordinal of a model state type to the data-layer state; it stays null until the
     * first call to modelStateToDataState fills it.
     */
    private Map<Integer, ReviewData.State> stateMap;

    /**
     * Spring calls this constructor with both collaborators, and nothing else is injected.
     */
    @Autowired
    public DefaultReviewService(TxTemplate txTemplate, ProjectManager projectManager)
    {
        this.txTemplate = txTemplate;
        this.projectManager = projectManager;
    }

    /**
     * Returns the same ReviewData instance it was given, after createReviewFromReviewData has
     * written the new perma id into it.
     */
    public ReviewData createReview(final ReviewData reviewData)
    {
        return txTemplate.execute(new TxCallback<ReviewData>() {
            public ReviewData doInTransaction(TransactionStatus status) {
                createReviewFromReviewData(reviewData);
                return reviewData;
            }
        });
    }

    /**
     * Builds the review first so its perma id can name the upload. The patch text is then stored
     * as an upload item owned by the effective principal, turned into a Patch linked to the
     * review, and all of its revisions are added as review items. The patch argument must be
     * non-null because trim is called on it. An IOException from the upload is rethrown unchecked.
     */
    public ReviewData createReviewFromPatch(final ReviewData reviewData, final String patch)
    {
        return txTemplate.execute(new TxCallback<ReviewData>() {
            public ReviewData doInTransaction(TransactionStatus status) {
                Review review = createReviewFromReviewData(reviewData);

                try {
                    // With a review perma id of "ABC-1", the upload is named "ABC-1-patch.txt" and
                    // described as "patch for review ABC-1". Surrounding whitespace is trimmed
                    // from the patch text first.
                    UploadItem ui = UploadManager.createUploadItemFromContent(Utils.getUserByName(txTemplate.getEffectivePrincipal().getUserName()), review.getPermaId() + "-patch.txt", patch.trim(), "text/plain",
                            "patch for review " +review.getPermaId());
                    Patch p = PatchManager.createPatch(ui);
                    p.setReview(review);
                    // Runs after setReview, so the patch already points at the review its
                    // revisions are being added to.
                    PatchReviewCreationHelper.addAllPatchRevsToReview(p, review);
                    return reviewData;
                } catch (IOException e) {
                    throw new RuntimeException(e);
                }
            }
        });
    }

    /**
     * Shared by both create methods and always run inside their transaction. An unknown project
     * key or a missing createReview permission throws before ReviewManager.createReview, so no
     * review is made in those cases.
     */
    private Review createReviewFromReviewData(ReviewData reviewData)
    {
        Project project = projectManager.getProjectByKey(reviewData.getProjectKey());
        if (project == null) throw new RuntimeException("No project found with key " + reviewData.getProjectKey());

        requirePermission("action:createReview", project);

        Review review = ReviewManager.createReview(projectManager, project, reviewData.getName());
        review.setDescription(reviewData.getDescription());
        review.setAuthor(Utils.getUserByName(reviewData.getAuthor()));
        // A null moderator or creator falls back to the author. For example, author "alice" with
        // no moderator makes "alice" the moderator as well.
        review.setModerator(Utils.getUserByName(reviewData.getModerator() != null ? reviewData.getModerator() : reviewData.getAuthor()));
        review.setCreator(Utils.getUserByName(reviewData.getCreator() != null ? reviewData.getCreator() : reviewData.getAuthor()));
        review.setRepoName(reviewData.getRepoName());
        // This write-back is the only way callers of createReview learn the generated perma id.
        reviewData.setPermaIdAsString(review.getPermaId());

        return review;
    }

    /**
     * Reviews the principal may not view are skipped rather than reported, so the result can be
     * smaller than the store or empty.
     */
    public List<ReviewData> getAllReviews()
    {
        return txTemplate.execute(new TxCallback<List<ReviewData>>() {
            public List<ReviewData> doInTransaction(TransactionStatus status) {
                List<ReviewData> reviewDataList = new ArrayList<ReviewData>();
                Collection<Review> reviews = ReviewManager.getReviews();
                for (Review r : reviews) {
                    if (testReviewPermission("action:viewReview", r))
                        reviewDataList.add(buildReviewData(r));
                }
                return reviewDataList;
            }
        });
    }

    /**
     * A perma id with no matching review throws a RuntimeException naming the id, and a malformed
     * one is rethrown unchecked. A denied view permission also throws instead of returning null.
     */
    public ReviewData getReview(final PermId<ReviewData> id)
    {
        return txTemplate.execute(new TxCallback<ReviewData>() {
            public ReviewData doInTransaction(TransactionStatus status) {
                try {
                    Review review = ReviewManager.getReviewByPermaId(id.getId());
                    if (review == null)
                        throw new RuntimeException("No review exists with permId '" + id.getId() + "'");

                    requireReviewPermission("action:viewReview", review);
                    return buildReviewData(review);
                } catch (PermaIdFormatException e) {
                    throw new RuntimeException(e);
                }
            }
        });
    }

    /**
     * The requested states are passed to the manager as their toString names, in the given order.
     * For example, {Review, Closed} becomes {"Review", "Closed"}. An empty array yields an empty
     * string array.
     */
    public List<ReviewData> getReviewsInStates(final ReviewData.State[] states)
    {
        return txTemplate.execute(new TxCallback<List<ReviewData>>() {
            public List<ReviewData> doInTransaction(TransactionStatus status) {
                List<ReviewData> reviewDataList = new ArrayList<ReviewData>();
                String[] statesAsStrings = new String[states.length];
                int i = 0;
                for (ReviewData.State s : states) {
                    statesAsStrings[i++] = s.toString();
                }

                Collection<Review> reviews = ReviewManager.getReviewsInStates(statesAsStrings);
                for (Review r : reviews) {
                    if (testReviewPermission("action:viewReview", r))
                        reviewDataList.add(buildReviewData(r));
                }
                return reviewDataList;
            }
        });
    }

    /**
     * Author, moderator and creator must all be set on the review, because their user names are
     * read without null checks. A review with no parent gets a null parent PermId.
     */
    private ReviewData buildReviewData(Review r) {
        return new ReviewData(
                r.getProject().getKey(), r.getName(), r.getDescription(), r.getAuthor().getUserName(),
                r.getModerator().getUserName(), r.getCreator().getUserName(), r.getRepoName(), r.getPermaId(),
                modelStateToDataState(r.getState()), r.getParentReview() == null ? null : new PermId<ReviewData>(r.getParentReview().getPermaId()));
    }

    /**
     * Converts by the ordinal of the model state's type, not by its name. For example, a review in
     * DRAFT_STATE maps through its ordinal to Draft, and NONE_STATE becomes Unknown. A state type
     * outside the eight mapped entries throws a RuntimeException carrying the state's verbage.
     */
    private ReviewData.State modelStateToDataState(State state) {
        // The map is built once, on first use, and then reused by every later call on this
        // instance.
        if (stateMap == null) {
            stateMap = new HashMap<Integer, ReviewData.State>();
            stateMap.put(StateManager.States.DRAFT_STATE.ordinal(), ReviewData.State.Draft);
            stateMap.put(StateManager.States.APPROVAL_STATE.ordinal(), ReviewData.State.Approval);
            stateMap.put(StateManager.States.REVIEW_STATE.ordinal(), ReviewData.State.Review);
            stateMap.put(StateManager.States.SUMMARIZE_STATE.ordinal(), ReviewData.State.Summarize);
            stateMap.put(StateManager.States.CLOSED_STATE.ordinal(), ReviewData.State.Closed);
            stateMap.put(StateManager.States.DEAD_STATE.ordinal(), ReviewData.State.Dead);
            stateMap.put(StateManager.States.REJECTED_STATE.ordinal(), ReviewData.State.Rejected);
            stateMap.put(StateManager.States.NONE_STATE.ordinal(), ReviewData.State.Unknown);
        }
        ReviewData.State dataState = stateMap.get(state.getStateType().ordinal());
        if (dataState == null) throw new RuntimeException("Unknown state " + state.getVerbage());
        return dataState;
    }

    /**
     * Adds the "to" revision to the review as a new item and attaches the "from" revision only
     * when fromPath is non-null. The returned item carries the perma id of the stored item. Every
     * exception, including lookup failures from getFileRevision, is wrapped in a new
     * RuntimeException.
     */
    public ReviewItemData addFisheyeDiff(final PermId<ReviewData> id, final String repositoryName,
                                     final String fromPath, final String fromRevision,
                                     final String toPath, final String toRevision)
    {
        return txTemplate.execute(new TxCallback<ReviewItemData>() {
            public ReviewItemData doInTransaction(TransactionStatus status) {
                try {
                    Review review = ReviewManager.getReviewByPermaId(id.getId());

                    requireReviewPermission("action:modifyReviewFiles", review);

                    // Repository sources are looked up under a prefixed name. For example,
                    // repository "main" is requested as "FE:main".
                    String sourceName = "FE:" + repositoryName;
                    RepositorySource source = (RepositorySource) SourceFactory.getSource(sourceName, txTemplate.getEffectiveUserLogin());

                    FileRevision to = getFileRevision(source, toPath, toRevision);
                    // The "to" side must exist before the "from" side, because setFromRevision is
                    // called on the item created here.
                    FileRevisionExtraInfo frxInfo = review.addFileRevision(to);
                    if(fromPath != null) {
                        FileRevision from = getFileRevision(source, fromPath, fromRevision);
                        frxInfo.setFromRevision(from);
                    }
                    // The returned data echoes the caller's paths and revisions, while its perma
                    // id comes from the stored item.
                    ReviewItemData newReview = new FisheyeReviewItemData(repositoryName, fromPath, fromRevision, toPath, toRevision);
                    newReview.setPermIdAsString(frxInfo.getPermaId());
                    return newReview;
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        });
    }

    /**
     * Looks the revision up in the repository's revision cache by path and revision name, then
     * wraps it as a model FileRevision under the source's name. A cache miss throws a
     * RuntimeException naming the path, revision and source.
     */
    private FileRevision getFileRevision(RepositorySource source, String path, String revision) throws DbException {
        com.evbevex.fisheye.rep.FileRevision fe = source.getRepoEngine().getRevisionCache().getFileRevision(
                    new RevInfoKey(new Path(path), revision));
        if (fe == null)
            throw new RuntimeException("Couldn't find revision with path '" + path + "' and revision '" + revision + "' in repository '" + source.getSourceName() + "'.");
        return FileRevisionManager.createRevision(source.getSourceName(), fe);
    }

    /**
     * Resolves the review and the item separately by their own perma ids, then removes the item
     * from the review after the modifyReviewFiles check passes.
     */
    public void removeReviewItem(final PermId<ReviewData> reviewId, final PermId<ReviewItemData> itemId)
    {
        txTemplate.execute(new TxCallback<Void>() {
            public Void doInTransaction(TransactionStatus status) throws PermaIdFormatException, DbException {
                    Review review = ReviewManager.getReviewByPermaId(reviewId.getId());
                    requireReviewPermission("action:modifyReviewFiles", review);
                    FileRevisionExtraInfo frx = FRXManager.getByPermaId(itemId.getId());
                    review.removeFRX(frx);
                    return null;
            }
        });
    }

    /**
     * Returns one data item per stored item, in the order getFrxs gives them. A review with no
     * items yields an empty list.
     */
    public List<ReviewItemData> getReviewItemsForReview(final PermId<ReviewData> id)
    {
        return txTemplate.execute(new TxCallback<List<ReviewItemData>>() {
            public List<ReviewItemData> doInTransaction(TransactionStatus status) throws PermaIdFormatException, DbException {
                Review review = ReviewManager.getReviewByPermaId(id.getId());
                requireReviewPermission("action:viewReview", review);
                List<FileRevisionExtraInfo> frxs = review.getFrxs();
                List<ReviewItemData> data = new ArrayList<ReviewItemData>(frxs.size());
                for (FileRevisionExtraInfo frx : frxs) {
                    data.add(buildReviewItemData(frx));
                }
                return data;
            }
        });
    }



    /**
     * Missing parts become empty strings rather than nulls. An item with no source reports
     * repository "", and an item with no "from" revision reports "" for both its from path and
     * from revision.
     */
    private FisheyeReviewItemData buildReviewItemData(FileRevisionExtraInfo frx) {
        return new FisheyeReviewItemData(
                frx.getFileRevision().getSource() != null ? frx.getFileRevision().getSource().getSourceIdentifier() : "",
                frx.getFromRevision() != null ? frx.getFromRevision().getPath() : "",
                frx.getFromRevision() != null ? frx.getFromRevision().getRevisionName() : "",
                frx.getFileRevision().getPath(), frx.getFileRevision().getRevisionName(), frx.getPermaId());
    }

    /**
     * Stores one Comment shared by one or two revision comments. The destination side is always
     * added with the "to" line range. The source side is added only when the item has a "from"
     * revision and the caller gave a "from" range. The returned data carries the shared Comment's
     * perma id.
     */
    public VersionedLineCommentData addComment(final PermId<ReviewItemData> id, final VersionedLineCommentData comment)
    {
        return txTemplate.execute(new TxCallback<VersionedLineCommentData>() {

            public VersionedLineCommentData doInTransaction(TransactionStatus status) throws PermaIdFormatException, DbException {
                FileRevisionExtraInfo frx = FRXManager.getByPermaId(id.getId());
                requireReviewPermission("action:commentOnReview", frx.getReview());

                Comment c = createComment(frx.getReview(), comment);
                RevisionComment rc = RevisionCommentManager.createAndAddRevisionComment(c, frx, frx.getFileRevision());
                // The create date is copied onto each revision comment as well as onto the shared
                // Comment in createComment.
                rc.setCreateDate(comment.getCreateDate());
                rc.setLineRange(comment.getToLineRange());

                // the assumption is that if fromRevision was specified as null, then the comment was meant to be for the destination
                if (frx.getFromRevision() != null && comment.getFromLineRange() != null) {
                    rc = RevisionCommentManager.createAndAddRevisionComment(c, frx, frx.getFromRevision());
                    rc.setCreateDate(comment.getCreateDate());
                    rc.setLineRange(comment.getFromLineRange());
                }

                comment.setPermaIdAsString(c.getPermaId());
                return comment;
            }
        });
    }

    /**
     * The comment is attached to the review itself rather than to a file item. The caller's data
     * object is returned with the new perma id filled in.
     */
    public GeneralCommentData addGeneralComment(final PermId<ReviewData> id, final GeneralCommentData comment)
    {
        return txTemplate.execute(new TxCallback<GeneralCommentData>() {
            public GeneralCommentData doInTransaction(TransactionStatus status) throws PermaIdFormatException, DbException {
                Review review = ReviewManager.getReviewByPermaId(id.getId());
                requireReviewPermission("action:commentOnReview", review);

                Comment c = createComment(review, comment);
                review.addComment(c);

                comment.setPermaIdAsString(c.getPermaId());
                return comment;
            }
        });
    }

    /**
     * Copies the message, author, create date and the draft and defect flags from the data object.
     * The user name is resolved through Utils.getUserByName.
     */
    private Comment createComment(Review review, CommentData comment) {
        Comment c = CommentManager.createComment(comment.getMessage(), review, Utils.getUserByName(comment.getUser()));
        c.setCreateDate(comment.getCreateDate());
        c.setDefectApproved(comment.isDefectApproved());
        c.setDefectRaised(comment.isDefectRaised());
        c.setDraft(comment.isDraft());
        return c;
    }

    /**
     * The list order follows the iteration order of the review's comment set.
     */
    public List<GeneralCommentData> getGeneralComments(final PermId<ReviewData> id)
    {
        return txTemplate.execute(new TxCallback<List<GeneralCommentData>>() {
            public List<GeneralCommentData> doInTransaction(TransactionStatus status) throws PermaIdFormatException {
                Review review = ReviewManager.getReviewByPermaId(id.getId());
                requireReviewPermission("action:viewReview", review);

                Set<Comment> comments = review.getComments();
                List<GeneralCommentData> commentDatas = new ArrayList<GeneralCommentData>(comments.size());
                for (Comment c : comments) {
                    commentDatas.add(buildGeneralCommentData(c));
                }
                return commentDatas;
            }
        });
    }


    /**
     * Builds one data entry per comment pair of the item, so a comment stored on both sides of a
     * diff appears once.
     */
    public List<VersionedLineCommentData> getVersionedComments(final PermId<ReviewItemData> id) {
        return txTemplate.execute(new TxCallback<List<VersionedLineCommentData>>() {
            public List<VersionedLineCommentData> doInTransaction(TransactionStatus status) throws PermaIdFormatException, DbException {
                FileRevisionExtraInfo frx = FRXManager.getByPermaId(id.getId());
                requireReviewPermission("action:viewReview", frx.getReview());

                List<VersionedLineCommentData> data = new ArrayList<VersionedLineCommentData>();
                for (CommentManager.CommentPair comment : frx.getCommentPairs()) {
                    data.add(buildVersionedLineCommentData(comment));
                }
                return data;
            }
        });
    }

    /**
     * Gathers revision comments across every item of the review and pairs them before conversion,
     * giving one entry per pair just as getVersionedComments does per item.
     */
    public List<VersionedLineCommentData> getAllRevisionComments(final PermId<ReviewData> id) {
        return txTemplate.execute(new TxCallback<List<VersionedLineCommentData>> () {
            public List<VersionedLineCommentData> doInTransaction(TransactionStatus status) throws PermaIdFormatException, DbException {
                Review review = ReviewManager.getReviewByPermaId(id.getId());
                requireReviewPermission("action:viewReview", review);

                List<VersionedLineCommentData> data = new ArrayList<VersionedLineCommentData>();
                List<RevisionComment> revisionComments = CommentManager.getRevisionComments(review);
                Collection<CommentManager.CommentPair> commentPairs = CommentManager.createCommentPairs(revisionComments);

                for (CommentManager.CommentPair comment : commentPairs) {
                    data.add(buildVersionedLineCommentData(comment));
                }
                return data;
            }
        });
    }

    /**
     * Uses the named user's to-review filter in the "review" state. The viewReview check still
     * runs against the effective principal, not against userName.
     */
    public List<ReviewData> getUncompletedReviewsForUser(final String userName)
    {
        return txTemplate.execute(new TxCallback<List<ReviewData>>() {
            public List<ReviewData> doInTransaction(TransactionStatus status) {
                List<ReviewData> reviewDataList = new ArrayList<ReviewData>();
                ReviewFilters reviewFilters = new ReviewFilters(Utils.getUserByName(userName));
                // The null arguments leave the remaining filter options unset, and only the filter
                // definition and the "review" state narrow the query.
                Collection<Review> reviews = ReviewManager.getReviewsAsRolesInStates(reviewFilters.getToReviewFilterDef(), null, "review", null);

                for (Review r : reviews) {
                    if (testReviewPermission("action:viewReview", r))
                        reviewDataList.add(buildReviewData(r));
                }
                return reviewDataList;
            }
        });
    }

    /**
     * Scans the review's items linearly and compares perma ids by equals. When no item matches, it
     * returns null instead of throwing.
     */
    public FisheyeReviewItemData getReviewItem(final PermId<ReviewData> reviewDataPermId, final PermId<ReviewItemData> reviewItemDataPermId)
    {
        return txTemplate.execute(new TxCallback<FisheyeReviewItemData> () {
            public FisheyeReviewItemData doInTransaction(TransactionStatus status) throws PermaIdFormatException, DbException {
                Review review = ReviewManager.getReviewByPermaId(reviewDataPermId.getId());
                requireReviewPermission("action:viewReview", review);

                for (FileRevisionExtraInfo frx : review.getFrxs()) {
                    if (frx.getPermaId().equals(reviewItemDataPermId.getId())) {
                        return buildReviewItemData(frx);
                    }
                }

                return null;
            }
        });
    }

    /**
     * The state change is driven by the action's string form and performed as the effective
     * principal. That principal must exist as a user, otherwise a RuntimeException names it. The
     * returned data reflects the state after the change.
     */
    public ReviewData changeState(final PermId<ReviewData> id, final ReviewService.Action action)
    {
        return txTemplate.execute(new TxCallback<ReviewData>() {
            public ReviewData doInTransaction(TransactionStatus status) throws Exception, DbException {
                Review review = ReviewManager.getReviewByPermaId(id.getId());
                String userName = txTemplate.getEffectivePrincipal().getUserName();
                CrucibleUser user = CrucibleUserManager.getUserByName(userName);
                if (user == null) {
                    throw new RuntimeException("The user named '" + userName +  "' is not a Crucible user.");
                }
                review.changeState(action.getActionString(), user);
                return buildReviewData(review);
            }
        });
    }

    /**
     * The parent must be viewable or the call throws, while child reviews the principal cannot
     * view are silently left out.
     */
    public List<ReviewData> getChildReviews(final PermId<ReviewData> id)
    {
        return txTemplate.execute(new TxCallback<List<ReviewData>>() {
            public List<ReviewData> doInTransaction(TransactionStatus status) throws PermaIdFormatException {
                Review review = ReviewManager.getReviewByPermaId(id.getId());
                requireReviewPermission("action:viewReview", review);

                List<ReviewData> reviewDataList = new ArrayList<ReviewData>();
                Collection<Review> reviews = review.getChildReviews();
                for (Review r : reviews) {
                    if (testReviewPermission("action:viewReview", r))
                        reviewDataList.add(buildReviewData(r));
                }
                return reviewDataList;
            }
        });
    }

    /**
     * The item is taken from the destination-side revision comment when present, otherwise from
     * the source side, so at least one side must be non-null. Each line range is null when its
     * side is missing.
     */
    private VersionedLineCommentData buildVersionedLineCommentData(CommentManager.CommentPair c) {
        FileRevisionExtraInfo frx  = c.getRevisionComment() != null ? c.getRevisionComment().getFrx() : c.getFromRevisionComment().getFrx();
        return new VersionedLineCommentData(new PermId<ReviewItemData>(frx.getPermaId()), c.getComment().getMessage(),
         c.getComment().isDraft(), c.getComment().isDeleted(), c.getComment().isDefectRaised(), c.getComment().isDefectApproved(),
         c.getComment().getUser().getUserName(), c.getComment().getCreateDate(),
         c.getFromRevisionComment() == null ? null : c.getFromRevisionComment().getLineRange(),
         c.getRevisionComment() == null ? null : c.getRevisionComment().getLineRange(), c.getComment().getPermaId());
    }

    /**
     * Copies flags, author name, date and perma id straight from the comment, with no null checks
     * on the user.
     */
    private GeneralCommentData buildGeneralCommentData(Comment c) {
        return new GeneralCommentData(c.getMessage(), c.isDraft(), c.isDeleted(), c.isDefectRaised(), c.isDefectApproved(), c.getUser().getUserName(), c.getCreateDate(), c.getPermaId());
    }

    /**
     * Collects user names into a HashSet, so duplicate names appear once and the result has no
     * defined order.
     */
    public Set<String> getReviewers(final PermId<ReviewData> id) {
        return txTemplate.execute(new TxCallback<Set<String>>() {
            public Set<String> doInTransaction(TransactionStatus status) throws PermaIdFormatException {
                Review review = ReviewManager.getReviewByPermaId(id.getId());
                requireReviewPermission("action:viewReview", review);

                Set<String> reviewers = new HashSet<String>();
                for (CrucibleUser u : review.getReviewers()) {
                    reviewers.add(u.getUserName());
                }
                return reviewers;
            }
        });
    }

    /**
     * Requires the modifyReviewFiles permission. A name that does not resolve to a user throws
     * before the review is changed.
     */
    public void addReviewer(final PermId<ReviewData> id, final String userName)
    {
        txTemplate.execute(new TxCallback<Void>() {
            public Void doInTransaction(TransactionStatus status) throws Exception, DbException {
                Review review = ReviewManager.getReviewByPermaId(id.getId());
                requireReviewPermission("action:modifyReviewFiles", review);
                CrucibleUser user = CrucibleUserManager.getUserByName(userName);
                if (user == null) {
                    throw new RuntimeException("The user named '" + userName + "' is not a Crucible user.");
                }
                review.addReviewer(user);
                return null;
            }
        });
    }

    /**
     * Asks the project-level check whether the effective principal may perform the named action in
     * the project. Used only by requirePermission.
     */
    private boolean testReviewPermission(String actionName, Project project) {
        return ReviewUtil.principalCanDoProjectAction(txTemplate.getEffectivePrincipal(), actionName, project);
    }

    /**
     * Asks the review-level check whether the effective principal may perform the named action on
     * the review. The list methods use it to filter results.
     */
    private boolean testReviewPermission(String actionName, Review review) {
        return ReviewUtil.principalCanDoReviewAction(txTemplate.getEffectivePrincipal(), actionName, review);
    }

    /**
     * Throws with the action's display name and the project name when the check fails. Otherwise
     * it returns normally.
     */
    private void requirePermission(String actionName, Project project) {
        if (!testReviewPermission(actionName, project)) {
            UserActionManager.Action a = UserActionManager.getInstance().getAction(actionName);
            throw new RuntimeException("You do not have permission to " + a.getDisplayName() + " in project " + project.getName());
        }
    }

    /**
     * Throws with the action's display name and the review's toString when the check fails.
     * Because review is dereferenced in the check itself, a null review fails at this call.
     */
    private void requireReviewPermission(String actionName, Review review) {
        if (!testReviewPermission(actionName, review)) {
            UserActionManager.Action a = UserActionManager.getInstance().getAction(actionName);
            throw new RuntimeException("You do not have permission to " + a.getDisplayName() + " the review " + review.toString());    
        }
    }

}
