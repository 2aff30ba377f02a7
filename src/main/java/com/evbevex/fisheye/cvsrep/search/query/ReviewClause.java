/*
 * Filter clause in the query tree that restricts revisions by how they relate to code reviews. It
 * tests whether they are in, or before, a review, optionally a specific review by id, and
 * optionally limited to reviews in chosen meta states. It passes itself to a ClauseVisitor for
 * evaluation and can render itself back to query text.
 */
package com.evbevex.fisheye.cvsrep.search.query;

import com.evbevex.crucible.model.managers.StateManager;
import com.evbevex.fisheye.rep.DbException;
import com.evbevex.fisheye.search.ClauseVisitor;

import java.io.IOException;
import java.util.EnumSet;

public class ReviewClause extends Clause {
    private final boolean in;
    private final boolean before;
    private final String permaid;
    private final EnumSet<StateManager.MetaState> metaStates;

    /**
     * in|before [review "permaid"] [any draft and/or open and/or closed reviews]
     *
     * @param in if revision is in the review, or not
     * @param before or before
     * @param permaid review id
     * @param metaStates meta states for reviews over which this filter applies.
     */
    public ReviewClause(boolean in, boolean before, String permaid, EnumSet<StateManager.MetaState> metaStates) {
        this.in = in;
        this.before = before;
        this.permaid = permaid;
        this.metaStates = metaStates;
    }

    public void accept(ClauseVisitor visitor) throws DbException, IOException {
        visitor.visitReviewClause(this);
    }

    public EnumSet<StateManager.MetaState> getMetaStates() {
        return metaStates;
    }

    public boolean isIn() {
        return in;
    }

    public boolean isBefore() {
        return before;
    }

    public String getPermaid() {
        return permaid;
    }

    /**
     * Rebuilds the query text from the flags. in alone gives "in ", in with before gives "in or
     * before ", before alone gives "before ", and neither gives no prefix. A non-null permaid adds
     * review and the quoted id.
     */
    void toString(StringBuffer buf) {
        if (in) {
            buf.append("in ");
            if (before) {
                buf.append("or before ");
            }
        } else if (before) {
            buf.append("before ");
        }

        if (permaid != null) {
            buf.append("review ");
            quoteString(permaid, buf);
        }

        // A null set leaves out the state part. When the set holds every MetaState it renders just
        // "any review"; otherwise the states appear in draft, open, closed order, so in with OPEN
        // and CLOSED gives "in any open, closed review".
        if (metaStates != null) {
            buf.append("any ");
            if (!metaStates.equals(EnumSet.allOf(StateManager.MetaState.class))) {
                String sep = "";
                if (metaStates.contains(StateManager.MetaState.DRAFT)) {
                    buf.append(sep).append("draft");
                    sep = ", ";
                }
                if (metaStates.contains(StateManager.MetaState.OPEN)) {
                    buf.append(sep).append("open");
                    sep = ", ";
                }
                if (metaStates.contains(StateManager.MetaState.CLOSED)) {
                    buf.append(sep).append("closed");
                    sep = ", ";
                }
                buf.append(" ");
            }
            buf.append("review");
        }
    }
}
