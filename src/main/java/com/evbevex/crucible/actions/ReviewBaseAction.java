/*
 * Gives web actions access to one review and to data derived from it. The review is loaded from
 * the perma key on the first getReview call, unless setReviewid has already set it. Metrics
 * config, patches and the two draft counts are worked out once per action instance and cached in
 * fields. Comment lists are filtered to what the current user may see. FRX and comment iterators
 * are wrapped in FilterWrap with inner filters that turn each element into a view object. The role
 * and permission checks pass the current user to the Review, or ask ReviewUtil about a named
 * action.
 */
package com.evbevex.crucible.actions;

import com.evbevex.crucible.configuration.metrics.FieldDefinition;
import com.evbevex.crucible.configuration.metrics.MetricsConfig;
import com.evbevex.crucible.configuration.metrics.MetricsManager;
import com.evbevex.crucible.model.Comment;
import com.evbevex.crucible.model.CrucibleUser;
import com.evbevex.crucible.model.CustomFieldList;
import com.evbevex.crucible.model.FileRevisionExtraInfo;
import com.evbevex.crucible.model.Patch;
import com.evbevex.crucible.model.PermaIdKey;
import com.evbevex.crucible.model.Project;
import com.evbevex.crucible.model.Review;
import com.evbevex.crucible.model.ReviewParticipant;
import com.evbevex.crucible.model.RevisionComment;
import com.evbevex.crucible.model.managers.CommentManager;
import com.evbevex.crucible.model.managers.ParticipantManager;
import com.evbevex.crucible.model.managers.PatchManager;
import com.evbevex.crucible.model.managers.ReviewManager;
import com.evbevex.crucible.model.managers.StateManager;
import com.evbevex.crucible.revision.source.Source;
import com.evbevex.crucible.tags.ReviewUtil;
import com.evbevex.crucible.util.Filter;
import com.evbevex.crucible.util.FilterWrap;
import com.evbevex.crucible.view.CommentDO;
import com.evbevex.crucible.view.FRXDO;
import com.evbevex.crucible.view.ParticipantStats;
import com.evbevex.fisheye.logging.Logs;
import com.evbevex.fisheye.rep.DbException;
import com.evbevex.fisheye.util.StringUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * A WebAction that involves a Review; provides easy access to assets related to the affected review.
 *
 * The Review can be specified by its permaKey, or by its db id (the primary key; called the "reviewid").
 * <p/>
 * Always use the permaKey when being exposed outside.
 */
public class ReviewBaseAction extends BaseAction
{
    /**
     * Stays null until setReviewid or a lazy load through getReview sets it; the other getters
     * read it through getReview.
     */
    private Review review;
    /**
     * Created empty so the request can fill in its key; getReview only loads from it once the key
     * is non-null.
     */
    private PermaIdKey permaKey = new PermaIdKey();
    private MetricsConfig metricsConfig;
    private List<Patch> reviewPatches;

    public Review getReview()
    {
        // Loads by perma key only while nothing is cached, so a review set by setReviewid takes
        // precedence. With no key and no id this returns null.
        if (review == null && permaKey.getKey() != null)
        {
            setReview(ReviewManager.getReviewByPermaId(permaKey));
        }
        return review;
    }

    public Project getProject()
    {
        return getReview() != null ? getReview().getProject() : null;
    }

    public void setReviewid(Integer id)
    {
        setReview(ReviewManager.getReviewById(id));
    }

    /**
     * Reads the field directly, so it returns null if only a perma key was set and getReview has
     * not yet been called.
     */
    public Integer getReviewid()
    {
        if (review != null)
            return review.getId();

        return null;
    }

    public PermaIdKey getPermaKey()
    {
        return permaKey;
    }

    private void setReview(Review review)
    {
        this.review = review;
    }

    /**
     * @return The external key of the review.
     */
    public String getPermaId()
    {
        // Like getReviewid, this does not trigger the lazy load.
        if (review != null)
        {
            return review.getPermaId();
        } else
        {
            return null;
        }
    }

    /**
     * Turns each Comment yielded by a FilterWrap into a CommentDO for the user captured at
     * construction.
     */
    private class CommentDOFilter implements Filter
    {
        private CrucibleUser currentUser;

        public CommentDOFilter(CrucibleUser currentUser)
        {
            this.currentUser = currentUser;
        }

        public Object filter(Object source)
        {
            return new CommentDO((Comment) source, currentUser);
        }
    }

    /**
     * Converts each FRX through makeFRXDO. A failure is logged and yields null for that element,
     * so one bad file does not end the iteration.
     */
    private class FRXFilter implements Filter
    {
        public Object filter(Object source)
        {
            try
            {
                return makeFRXDO((FileRevisionExtraInfo) source);
            } catch (Exception e)
            {
                Logs.APP_LOG.error("Problem creating FRXDO from frx", e);
                return null;
            }
        }
    }

    /**
     * Get an iterator of the FRXs for the current review.
     *
     * @return the FRXs, wrapped as FRXDOs
     */
    public Iterator getFRXs() throws Exception
    {
        try
        {
            // Copies the review's FRXs into a new list, so the returned iterator walks a snapshot
            // of that collection.
            List<FileRevisionExtraInfo> frxs = new LinkedList<FileRevisionExtraInfo>(getReview().getFrxs());

            FilterWrap fl = new FilterWrap(frxs.iterator());
            fl.registerFilter(new FRXFilter());

            return fl;
        } catch (Exception e)
        {
            // Logs with the review's perma id and rethrows, so the caller still sees the original
            // exception.
            Logs.APP_LOG.error("Unexpected error getting FRXs from Review " + getReview().getPermaId(), e);
            throw e;
        }
    }

    public ReviewParticipant getParticipant()
    {
        return ParticipantManager.getByUser(getReview(), getCurrentUser());
    }

    public MetricsConfig getMetricsConfig()
    {
        // When the review has no metrics version, the field stays null and the lookup is tried
        // again on every call.
        if (metricsConfig == null)
        {
            Integer metricsVersion = getReview().getMetricsVersion();
            if (metricsVersion != null)
            {
                metricsConfig = MetricsManager.INSTANCE.getConfig(metricsVersion);
            }
        }
        return metricsConfig;
    }

    /**
     * Rebuilds dest from the request. It is cleared first, then one custom field is added per
     * definition whose request parameter is non-empty. Fields that are not resubmitted are
     * therefore dropped.
     */
    protected void addFields(CustomFieldList dest, HashMap<String, FieldDefinition> fields)
    {
        dest.clearFields();
        for (FieldDefinition fd : fields.values())
        {
            String val = getParameter(fd.getName());
            if (!StringUtil.nullOrEmpty(val))
            {
                dest.addField(fd.makeCustomField(val));
            }
        }
    }

    public Collection getCommentFields()
    {
        MetricsConfig mc = getMetricsConfig();
        // Falls back to an empty set when there is no config or it is not valid, so callers can
        // iterate without a null check.
        return (mc != null && mc.isValid()) ? mc.getCommentFields().values() : new HashSet();
    }

    public Collection getReviewFields()
    {
        MetricsConfig mc = getMetricsConfig();
        return (mc != null && mc.isValid()) ? mc.getReviewFields().values() : new HashSet();
    }

    public List getStates()
    {
        return Collections.unmodifiableList(StateManager.INSTANCE.getStates());
    }

    public boolean isWritable() throws DbException
    {
        return this.getReview().checkWriteAccess(getCurrentUser());
    }

    public boolean isReviewer() throws DbException
    {
        return this.getReview().isReviewer(getCurrentUser());
    }

    public boolean isActiveReviewer() throws DbException
    {
        return this.getReview().checkActiveReviewer(getCurrentUser());
    }

    public boolean isCompletedReviewer() throws DbException
    {
        return this.getReview().checkCompletedReviewer(getCurrentUser());
    }

    public boolean isAuthor() throws DbException
    {
        return this.getReview().isAuthor(getCurrentUser());
    }

    public boolean isModerator() throws DbException
    {
        return this.getReview().isModerator(getCurrentUser());
    }

    public boolean isFileModifiable()
    {
        return ReviewUtil.canDoReviewAction("action:modifyReviewFiles", getReview());
    }

    public boolean canSummarize()
    {
        // Requires both that the review is in the summarize state type and that the user may
        // perform action:summarizeReview.
        return getReview().getState().getStateType() == StateManager.States.SUMMARIZE_STATE &&
                ReviewUtil.canDoReviewAction("action:summarizeReview", getReview());
    }

    public boolean isCreator() throws DbException
    {
        return this.getReview().isCreator(getCurrentUser());
    }


    public boolean isReviewsComplete()
    {
        // True once no active reviewers remain, for example after the last reviewer marks the
        // review complete.
        return this.getReview().getCountActiveReviewers() == 0;
    }

    public boolean isClosed()
    {
        return this.getReview().getState().isClosedState();

    }

    public List<Comment> getViewableComments()
    {
        ArrayList<Comment> vc = new ArrayList();
        for (Comment comment : getReview().getComments())
        {
            // Deleted comments are never shown. Drafts are shown only to the user who wrote them.
            if (!comment.isDeleted() &&
                    (!comment.isDraft() || comment.getUser().equals(getCurrentUser()))
                    )
                vc.add(comment);
        }
        return vc;
    }

    private List<RevisionComment> filterViewableRevisionComments(List<RevisionComment> comments)
    {
        ArrayList<RevisionComment> rcs = new ArrayList();
        for (RevisionComment rc : comments)
        {
            // Same rule as getViewableComments, but the draft's owner is taken from the parent
            // comment of the revision comment.
            if (!rc.isDeleted() &&
                    (!rc.isDraft() || rc.getComment().getUser().equals(getCurrentUser()))
                    )
                rcs.add(rc);
        }
        return rcs;
    }


    public List<RevisionComment> getRevisionComments()
    {
        return filterViewableRevisionComments(CommentManager.getRevisionComments(getReview()));
    }

    public Collection<Comment> getRevisionCommentComments()
    {
       return CommentManager.getRevisionCommentComments(getReview());
    }

    public Iterator getDraftCommentDOs()
    {
        FilterWrap fl = new FilterWrap(getDraftComments().iterator());
        fl.registerFilter(new CommentDOFilter(getCurrentUser()));
        return fl;
    }

    public Collection<Comment> getDraftComments()
    {
        return CommentManager.getUserReviewDraftComments(getReview(), getCurrentUser());

    }

    /**
     * -1 means not yet counted; a real count of 0 is cached like any other value.
     */
    private int myDraftComments = -1;

    public int getMyDraftCommentCount()
    {
        if (myDraftComments == -1)
        {
            myDraftComments = CommentManager.countDraftComments(getReview(), getCurrentUser());
        }
        return myDraftComments;
    }

    private int otherDraftComments = -1;

    public int getOtherDraftCommentCount()
    {
        if (otherDraftComments == -1)
        {
            // Subtracts the current user's draft count from the count obtained for a null user.
            // For example, 7 for null and 3 for this user gives 4.
            otherDraftComments = CommentManager.countDraftComments(getReview(), null) -
                getMyDraftCommentCount();
        }
        return otherDraftComments;
    }


    public class ParticipantInfo
    {
        public String name;
    }

    public HashMap getParticipantStats()
    {
        return new ParticipantStats(getReview()).getParticipantStats();
    }

    public boolean isSideBySide()
    {
        return getUserPreferences().isSideBySide();
    }

    public boolean isSoftWrap()
    {
        return getUserPreferences().isSoftWrap();
    }    
    
    public FRXDO makeFRXDO(FileRevisionExtraInfo frx) throws Exception
    {
        // Always passes null keyword options. Rendering is delegated to the file revision's
        // source, using the user's side-by-side and soft-wrap preferences.
        String keywordOpts = null;
        Source source = frx.getFileRevision().getSource();
        return source.getFRXDO(frx, getCurrentUser(), keywordOpts, isSideBySide(), isSoftWrap());
    }

    public List<Patch> getPatches()
    {
        // The patch list is fetched once and reused for the rest of this action's lifetime.
        if (reviewPatches == null)
        {
            reviewPatches = PatchManager.findReviewPatches(getReview());
        }
        return reviewPatches;
    }

    public List getAllowedActiveReviewers() throws DbException
    {
        // An empty project allow-list means every active user is allowed. Otherwise only allowed
        // reviewers who are also active are kept, in the project's order. For example, allowed [a,
        // b, c] and active [b, c, d] give [b, c].
        List<CrucibleUser> allowed = new LinkedList(getReview().getProject().getAllowedReviewers());
        if (allowed.isEmpty())
            return getActiveUsers();
        allowed.retainAll(getActiveUsers());
        return allowed;
    }
}
