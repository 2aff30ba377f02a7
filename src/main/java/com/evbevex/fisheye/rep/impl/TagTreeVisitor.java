/*
 * Walks revision lineage stored in an _ItemSpace, backwards through predecessor entries and
 * branch-point ancestor links and forwards through successor entries and the
 * E_ANCESTORLINK_TO_REVID entries, and reports each revision to callback interfaces supplied by
 * the caller. visitTree combines both directions and can also report the other descendants of each
 * ancestor. The forward walks share the pending field as a depth-first stack and clear it on
 * entry, so one instance must not run two forward walks at once, including one started from inside
 * a callback.
 */
package com.evbevex.fisheye.rep.impl;

import com.evbevex.fisheye.rep.AncestorLink;
import com.evbevex.fisheye.rep.DbException;
import com.evbevex.obfuscate.idbk4ui8v._Cu;
import com.evbevex.obfuscate.idbk4ui8v._ItemSpace;

import gnu.trove.TIntArrayList;

import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

public class TagTreeVisitor {
    private final _ItemSpace db;
    /**
     * Stack of revids still to expand, shared by visitDescendents and visitAncestorDescendents.
     */
    private final TIntArrayList pending = new TIntArrayList();


    public TagTreeVisitor(_ItemSpace db) {
        this.db = db;
    }


    /**
     * Returning false from visitAncestor ends visitPredecessors at once, and no further ancestors
     * are reported.
     */
    public interface AncestorVisitor {
        /**
         *
         * @param ancestorRevid next revid to visit
         * @param descendent where you came from, for detecting merges, or skipping the audit direction
         * @return continue visiting or not?
         */
        boolean visitAncestor(int ancestorRevid, int descendent) throws DbException, IOException;
    }

    /**
     * Called once per revision reached by visitDescendents; the excluded revid is never reported.
     */
    public interface DescendentVisitor {
        /**
         *
         * @param descendentid
         */
        void visitDescendent(int descendentid) throws DbException, IOException;
    }

    /**
     * The -1 ancestor comes from visitDirectAncestors, after it reaches a revision with no
     * ancestor link.
     */
    public interface AncestorDescendentVisitor {
        /**
         *
         * @param ancestorId -1 for the first node, which has no ancestor link
         * @param descendentId
         */
        void visitDescendent(int ancestorId, int descendentId) throws DbException, IOException;
    }


    public static interface OtherVisitor {
        /**
         * visits the siblings of direct descendents
         * @param siblingRevid
         */
        void visitOther(int siblingRevid) throws DbException, IOException;
    }

    /**
     * visitStart is called with the starting revid before any ancestor or descendant is reported.
     */
    public static interface TreeVisitor extends AncestorVisitor, DescendentVisitor, OtherVisitor {
        void visitStart(int revid) throws DbException, IOException;
    }

    /**
     * Visits the audit lines that pass through the identified revision
     * @param revid
     * @param v
     */
    public void visitTree(final int revid, final boolean skipOthers, final TreeVisitor v)
            throws DbException {
        // Order: start, then ancestors nearest first, each followed unless skipOthers by its other
        // descendants as visitOther, excluding the child the walk came up through; last, the start
        // revision's own descendants through visitDescendent. Passing revid as excludeRevid stops
        // the start being reported as its own descendant.
        try {
            v.visitStart(revid);
            visitPredecessors(revid, new AncestorVisitor() {
                public boolean visitAncestor(int ancestorRevid, int descendent) throws DbException, IOException {
                    if (!v.visitAncestor(ancestorRevid, descendent))
                        return false;
                    if (!skipOthers)
                        visitDescendents(ancestorRevid, descendent, null, v);
                    return true;
                }
            });
            visitDescendents(revid, revid, v, null);

        } catch (IOException e) {
            throw new DbException(e);
        }
    }

    public void visitDescendents(final int revid, final DescendentVisitor v)
            throws DbException {
        try {
            // Passes -1 as the revid to skip and reports descendants through visitDescendent only.
            visitDescendents(revid, -1, v, null);
        } catch (IOException e) {
            throw new DbException(e);
        }
    }

    public void visitAncestorDescendents(final int revid, final AncestorDescendentVisitor v)
            throws DbException {
        try {
            visitAncestorDescendents(revid, -1, v, null);
        } catch (IOException e) {
            throw new DbException(e);
        }
    }

    public void visitPredecessors(final int revid, final AncestorVisitor v)
            throws DbException {
        try {
            _Cu cu = _Cu.alloc();
            int revid2 = revid;
            // Each step prefers a predecessor (merge-from) entry and follows the ancestor link
            // only when there is none, and then only if the link is a branch point. The walk stops
            // at a revision with neither, at a link that is not a branch point, or when the
            // visitor returns false. Example: 9 has predecessor 5, 5 has a branch-point link to 2,
            // and 2 has neither: visitAncestor(5, 9), then (2, 5), then stop.
            for (;;) {
                // first check if there is a predecessor (merge from)
                cu.clear();
                cu.append(CommonSchema.RevInfo.ENTITY).append(revid2);
                cu.append(CommonSchema.RevInfo.A_PREDECESSOR);
                int pl = cu.length();
                if (db.next(cu, pl)) {
                    int predecessorId = (int) cu.longAt(pl);
                    boolean cont = v.visitAncestor(predecessorId, revid2);
                    if(!cont)return;
                    revid2 = predecessorId;
                } else {

                    // check ancestor link
                    cu.clear();
                    cu.append(CommonSchema.RevInfo.ENTITY).append(revid2);
                    cu.append(CommonSchema.RevInfo.A_ANCESTOR_LINK);
                    pl = cu.length();
                    if(db.next(cu, pl)){
                        AncestorLink link = AncestorLink.fromCu(cu, pl);
                        if(!link.isBranchPoint())return;
                        int ancestorId = link.getRevid();
                        boolean cont = v.visitAncestor(ancestorId, revid2);
                        if(!cont)return;
                        revid2 = ancestorId;
                    }else{
                        return;
                    }
                }
            }
        } catch (IOException e) {
            throw new DbException(e);
        }
    }

    /**
     * Follows the chain of successors, of which each revision has at most one.
     * @param revid
     * @return most recent successor
     */
    public int findLastSuccessor(int revid)
            throws DbException {
        try {
            _Cu cu = _Cu.alloc();
            // Example: with successors 3 to 7 to 12 and none after 12, starting at 3 returns 12; a
            // revision with no successor returns itself.
            for(;;) {
                cu.clear();
                cu.append(CommonSchema.RevInfo.ENTITY).append(revid);
                cu.append(CommonSchema.RevInfo.A_SUCCESSOR);
                int pl = cu.length();
                if (!db.next(cu, pl)) {
                    return revid;
                } else {
                    revid = (int) cu.longAt(pl);
                }
            }
        } catch (IOException e) {
            throw new DbException(e);
        }
    }

    /**
     * Visits all audit lines starting at this one.
     * @param revid start at
     * @param excludeRevid don't visit
     * @param dv - direct descendent visitor
     * @param ov others
     * @throws IOException
     */
    private void visitDescendents(int revid, int excludeRevid, DescendentVisitor dv, OtherVisitor ov) throws IOException, DbException {
        // Depth-first: the revid added last is expanded next. The visited set reports and expands
        // each descendant at most once, so a revision reached through both a successor and an
        // ancestor link is seen once. The excluded revid is neither reported nor pushed, which
        // cuts off its branch unless another path leads into it.
        pending.clear();
        pending.add(revid);
        Set<Integer> visited = new HashSet<Integer>();

        _Cu cu = _Cu.alloc();
        while (!pending.isEmpty()) {
            // visit end of tree
            int lastid = pending.remove(pending.size() - 1);

            // merge descendents
            cu.clear();
            cu.append(CommonSchema.RevInfo.ENTITY).append(lastid);
            cu.append(CommonSchema.RevInfo.A_SUCCESSOR);
            int pl = cu.length();
            // Only one successor entry is read per revision, in line with findLastSuccessor.
            if (db.next(cu, pl)) {
                int descendent = (int) cu.longAt(pl);
                if (excludeRevid != descendent && visited.add(descendent)) {
                    if (dv != null) dv.visitDescendent(descendent);
                    if (ov != null) ov.visitOther(descendent);
                    pending.add(descendent);
                }
            }

            // non merge ancestors
            cu.clear();
            cu.append(CommonSchema.E_ANCESTORLINK_TO_REVID);
            cu.append(lastid);
            pl = cu.length();
            // Each entry after lastid holds the link type, then the descendant revid.
            while (db.next(cu, pl)) {
                int type = (int) cu.longAt(pl);
                // only links of type 1 are followed
                if (type != 1) continue;
                int descendent = (int) cu.longAt(cu.skipLong(pl));
                if (excludeRevid == descendent || !visited.add(descendent)) continue;
                if (dv != null) dv.visitDescendent(descendent);
                if (ov != null) ov.visitOther(descendent);
                pending.add(descendent);
            }
        }
    }

    private void visitAncestorDescendents(int revid, int excludeRevid,
                                          AncestorDescendentVisitor dv, OtherVisitor ov)
            throws IOException, DbException {

        // Reports (ancestor, descendant) pairs found forward through ancestor links of every type,
        // with no type filter and no visited check. For each expanded revision that has a
        // predecessor it also reports (predecessor, current) and walks the predecessor's ancestor
        // chain unless that revid is pending or already expanded. Finally the start revision's own
        // chain is reported up to its root.
        Set<Integer> visitedSet = new HashSet<Integer>();
        pending.clear();
        pending.add(revid);
        _Cu cu = _Cu.alloc();
        while (!pending.isEmpty()) {
            int current = pending.remove(pending.size() - 1);


            // non merge ancestors of 'current'
            cu.clear();
            cu.append(CommonSchema.E_ANCESTORLINK_TO_REVID);
            cu.append(current);
            int pl = cu.length();
            while (db.next(cu, pl)) {
                int type = (int) cu.longAt(pl);
                int descendent = (int) cu.longAt(cu.skipLong(pl));

                if (dv != null) dv.visitDescendent(current, descendent);
                if (ov != null) ov.visitOther(descendent);
                pending.add(descendent);
            }

            // merge predecessors of 'current'
            visitedSet.add(current);
            cu.clear();
            cu.append(CommonSchema.RevInfo.ENTITY).append(current).append(CommonSchema.RevInfo.A_PREDECESSOR);
            pl = cu.length();
            if (db.next(cu, pl)) {
                int predecessor = (int) cu.longAt(pl);
                dv.visitDescendent(predecessor, current);
                if (!pending.contains(predecessor) && !visitedSet.contains(predecessor)) {
                    visitDirectAncestors(predecessor, dv);
                }
            }
        }
        visitDirectAncestors(revid, dv);
    }

    /**
     * Follows ancestor links whether or not they are branch points and reports each (ancestor,
     * child) pair, ending with -1 paired with the root. Example: 8 linked to 4, 4 linked to 1
     * gives (4, 8), (1, 4), (-1, 1).
     */
    private void visitDirectAncestors(int revid, AncestorDescendentVisitor dv)
            throws IOException, DbException {
        int id = revid;
        _Cu cu = _Cu.alloc();
        while (true) {
            cu.clear();
            cu.append(CommonSchema.RevInfo.ENTITY).append(id);
            cu.append(CommonSchema.RevInfo.A_ANCESTOR_LINK);
            int pl = cu.length();
            if (!db.next(cu, pl))
                break;
            AncestorLink link = AncestorLink.fromCu(cu, pl);
            dv.visitDescendent(link.getRevid(), id);
            id = link.getRevid();
        }
        dv.visitDescendent(-1, id);
    }


}
