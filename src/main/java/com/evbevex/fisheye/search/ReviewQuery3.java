/*
 * Selects revision ids either for one review named by a permaid or for all reviews whose state is
 * in a set of meta states, as an item space over the database. The inclusive, after and before
 * flags go to AbstractBeforeAfterQuery3, and getInputRevids supplies the revisions it works on.
 * When both a permaid and meta states are present, the permaid wins. Equality covers permaid,
 * metaStates and the superclass state checked by abstractEquals.
 */
package com.evbevex.fisheye.search;

import com.evbevex.crucible.model.PermaIdFormatException;
import com.evbevex.crucible.model.Review;
import com.evbevex.crucible.model.managers.ReviewManager;
import com.evbevex.crucible.model.managers.StateManager;
import com.evbevex.fisheye.logging.Logs;
import com.evbevex.fisheye.rep.DbException;
import com.evbevex.fisheye.rep.impl.CommonSchema;
import com.evbevex.obfuscate.idbk4ui8v._Cu;
import com.evbevex.obfuscate.idbk4ui8v._EmptyItemSpace;
import com.evbevex.obfuscate.idbk4ui8v._ItemSpace;
import com.evbevex.obfuscate.idbk4ui8v._ItemSubspace;
import com.evbevex.obfuscate.idbk4ui8v._OrSpace;

import java.util.EnumSet;

import org.hibernate.HibernateException;

/**
 * Represents a query for the revisions of a single review (by permaid), or of
 * all reviews in the given meta states.
 */
public class ReviewQuery3 extends AbstractBeforeAfterQuery3 {
    private final String permaid;
    private final EnumSet<StateManager.MetaState> metaStates;

    public ReviewQuery3(String permaid,
                        EnumSet<StateManager.MetaState> metaStates,
                        boolean inclusive,
                        boolean after,
                        boolean before) {
        super(inclusive, after, before);
        this.permaid = permaid;
        this.metaStates = metaStates;
    }


    /**
     * Precedence is the permaid first, then the meta states. With neither set, the result is an
     * empty space.
     */
    protected _ItemSpace getInputRevids(_ItemSpace db) throws DbException {
        if (permaid != null) {
            return getReviewSpace(db);
        } else if (metaStates != null) {
            return getReviewStatesSpace(db);
        } else {
            return new _EmptyItemSpace(); // TODO log that the query is dodgy
        }
    }

    private _ItemSpace getReviewStatesSpace(_ItemSpace db) {
        // Union with one subspace per selected state. Only CLOSED, OPEN and DRAFT are checked, so
        // other states add nothing, and an empty set gives an OrSpace with no members.
        _OrSpace any = new _OrSpace();
        if (metaStates.contains(StateManager.MetaState.CLOSED)) {
            any.add(new _ItemSubspace(db, _Cu.alloc().append(CommonSchema.E_CLOSEDREVIEW_REVIDS)));
        }
        if (metaStates.contains(StateManager.MetaState.OPEN)) {
            any.add(new _ItemSubspace(db, _Cu.alloc().append(CommonSchema.E_OPENREVIEW_REVIDS)));
        }
        if (metaStates.contains(StateManager.MetaState.DRAFT)) {
            any.add(new _ItemSubspace(db, _Cu.alloc().append(CommonSchema.E_DRAFTREVIEW_REVIDS)));
        }

        return any;
    }

    private _ItemSpace getReviewSpace(_ItemSpace db) throws DbException {
        // A Hibernate failure is rethrown as DbException. A malformed permaid is only logged and
        // leaves review null, so it yields an empty space, as an unknown permaid does.
        Review review = null;
        try {
            review = ReviewManager.getReviewByPermaId(permaid);
        } catch (HibernateException e) {
            throw new DbException(e);
        } catch (PermaIdFormatException e) {
            Logs.APP_LOG.warn("Query contained an invalid permaid", e);
        }
        if (review == null) {
            return new _EmptyItemSpace();
        }

        _Cu prefix = _Cu.alloc();
        int reviewId = review.getId();
        // The prefix is the review-to-revid key followed by the numeric review id, which limits
        // the subspace to that review's revisions.
        prefix.append(CommonSchema.E_REVIEW_TO_REVID).append(reviewId);
        return new _ItemSubspace(db, prefix);
    }


    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ReviewQuery3 that = (ReviewQuery3) o;

        if (!abstractEquals(that)) return false;
        if (metaStates != null ? !metaStates.equals(that.metaStates) : that.metaStates != null) return false;
        if (permaid != null ? !permaid.equals(that.permaid) : that.permaid != null) return false;

        return true;
    }

    /**
     * Hashes only permaid and metaStates. Both are also compared by equals, so equal objects hash
     * equally.
     */
    public int hashCode() {
        int result;
        result = (permaid != null ? permaid.hashCode() : 0);
        result = 31 * result + (metaStates != null ? metaStates.hashCode() : 0);
        return result;
    }

    @Override
    public void toString(StringBuffer s) {
        // Writes the permaid and metaStates only when they are non-null, while the three flags are
        // always written.
        s.append("Review(");
        if (permaid != null) {
            s.append("permaid=").append(permaid).append(",");
        }
        if (metaStates != null) {
            s.append("metaStates=").append(metaStates).append(",");
        }

        s.append("after=").append(after).append(",");
        s.append("inclusive=").append(inclusive).append(",");
        s.append("before=").append(before).append(")");
        s.append(")");
    }
}
