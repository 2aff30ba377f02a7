/*
 * Adds file revisions from one repository engine to a review, or removes them, and records the
 * results in three lists that callers read afterwards: entries added, revisions removed and
 * user-facing messages. Every add goes through tryToAddRevision. It skips a revision the review
 * already holds, widens an existing entry's diff range, replaces an older entry on the same
 * branch, or creates a new entry. A new entry's from-revision comes from walking the revision's
 * diff ancestors with an AncestorVisitor. The lists keep growing across calls on one instance, so
 * each instance covers one batch of changes to one review.
 */
package com.evbevex.crucible.util;

import com.evbevex.crucible.model.CrucibleUser;
import com.evbevex.crucible.model.FileRevision;
import com.evbevex.crucible.model.FileRevisionException;
import com.evbevex.crucible.model.FileRevisionExtraInfo;
import com.evbevex.crucible.model.Review;
import com.evbevex.crucible.model.managers.FRXManager;
import com.evbevex.crucible.model.managers.FileRevisionManager;
import com.evbevex.crucible.model.managers.LogManager;
import com.evbevex.crucible.revision.source.RepositorySource;
import com.evbevex.crucible.revision.source.Source;
import com.evbevex.crucible.revision.source.SourceException;
import com.evbevex.fisheye.cache.RevisionCache;
import com.evbevex.fisheye.logging.Logs;
import com.evbevex.fisheye.rep.ChangeSet;
import com.evbevex.fisheye.rep.DbException;
import com.evbevex.fisheye.rep.RepositoryEngine;
import com.evbevex.fisheye.rep.RepositoryHandle;
import com.evbevex.fisheye.rep.RevInfoKey;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class ReviewCreationHelper {
	/**
	 * All adds and removals act on this review; every method shares it.
	 */
	private final Review review;
	/**
	 * Entries created or swapped in by add operations; it is returned live by getAddedItems and
	 * never cleared.
	 */
	private final List<FileRevisionExtraInfo> addedItems = new LinkedList<FileRevisionExtraInfo>();
	private final List<FileRevision> removedItems = new LinkedList<FileRevision>();
	private final List<String> messages = new LinkedList<String>();
	/**
	 * Engine whose revision cache resolves ids, change sets and ordering, and whose name yields
	 * the source name used to build review revisions.
	 */
	private final RepositoryEngine rep;


	/**
	 * When the source is unavailable, the source's own exception is rethrown, so a constructed
	 * helper always holds an engine.
	 */
	public ReviewCreationHelper(RepositorySource source, Review review) throws SourceException {
		this.review = review;
		if (source.isAvailable()) {
			this.rep = source.getRepoEngine();
		} else {
			throw source.getException();
		}
	}

	public ReviewCreationHelper(RepositoryEngine rep, Review review) {
		this.review = review;
		this.rep = rep;
	}

	public List<FileRevisionExtraInfo> getAddedItems() {
		return addedItems;
	}

	public List<FileRevision> getRemovedItems() {
		return removedItems;
	}

	public List<String> getMessages() {
		return messages;
	}

	/**
	 * True only if the key maps to a known review revision for this repository and that revision
	 * already has extra info in this review.
	 */
	public boolean inThisIteration(RevInfoKey rk) {
		FileRevision crev = FileRevisionManager.findRevision(Source.getRepoSourceName(rep.getName()), rk);
		if (crev == null) {
			return false;
		}
		FileRevisionExtraInfo frx = FRXManager.getFRExtraInfo(crev, review);
		return frx != null;
	}

	/**
	 * Ancestor walking applies only to repository-backed revisions; for any other source it
	 * returns without calling the visitor.
	 */
	public void visitAncestors(FileRevision cfr, AncestorVisitor v)
			throws DbException, RepositoryHandle.StateException, FileRevisionException {
		final Source source = cfr.getSource();
		if (!(source instanceof RepositorySource)) {
			return;
		}
		final RepositorySource s = (RepositorySource) source;
		final com.evbevex.fisheye.rep.FileRevision fr = s.getFeFileRevision(cfr);
		visitAncestors(s, fr, v);
	}


	/**
	 * The walk starts at fr's diff revision, so fr itself is never visited. If the source is
	 * unavailable, its reason goes into messages and nothing is visited.
	 */
	public void visitAncestors(RepositorySource s, com.evbevex.fisheye.rep.FileRevision fr,
                               AncestorVisitor v) throws DbException, RepositoryHandle.StateException {
        if (!s.isAvailable()) {
            messages.add(s.getReason());
            return;
        }
		RevisionCache cache = s.getRepoEngine().getRevisionCache();
		FileRevisionToReviewMapper finder = new FileRevisionToReviewMapper(s.getSourceName());
		// Each step follows the current revision's diff-revision link. The walk ends when the link
		// is null, when the cache has no revision for it, or when the visitor returns false.
		RevInfoKey nextKey = fr.getDiffRevision();
		boolean cancel = false;
		while (nextKey != null && !cancel) {
			final com.evbevex.fisheye.rep.FileRevision current = cache.getFileRevision(nextKey);
			if (current == null) {
				break;
			}
			// The next key is read before the visitor runs, so stopping only needs the visitor's
			// return value.
			nextKey = current.getDiffRevision();
			// An empty result marks the ancestor as never reviewed, which picks the visitor
			// callback.
			final Collection reviews = finder.findReviewsForRevision(current.getRevInfoKey());
			if (reviews.isEmpty()) {
				cancel = !v.visitUnreviewed(current);
			} else {
				cancel = !v.visitReviewed(current, reviews);
			}
		}
	}

	/**
	 * Walks back to the nearest ancestor that appears in some review, and returns the first
	 * ancestor visited if none does. Example: in chain r5→r4→r3→r2 with r3 reviewed, r4 becomes
	 * first, r3 becomes guess and the walk stops, giving r3. With nothing reviewed, the whole
	 * chain is walked and r4 is returned. Returns null when there are no ancestors.
	 */
	public com.evbevex.fisheye.rep.FileRevision guessBestDiffAncestor(FileRevision cfr)
			throws DbException, RepositoryHandle.StateException, FileRevisionException {
		class Guesser implements AncestorVisitor {
			com.evbevex.fisheye.rep.FileRevision first, guess;

			public boolean visitUnreviewed(com.evbevex.fisheye.rep.FileRevision fr) {
				if (first == null) {
					first = fr;
				}
				return true;
			}

			public boolean visitReviewed(com.evbevex.fisheye.rep.FileRevision fr, Collection reviews) {
				if (first == null) {
					first = fr;
				}
				guess = fr;
				return false;
			}
		}
		final Guesser v = new Guesser();
		visitAncestors(cfr, v);
		return v.guess != null ? v.guess : v.first;
	}

	/**
	 * Both callbacks stop the walk at once, so this returns the immediate diff ancestor (r4 for r5
	 * in the chain above), or null.
	 */
	public com.evbevex.fisheye.rep.FileRevision firstDiffAncestor(FileRevision cfr)
			throws DbException, RepositoryHandle.StateException, FileRevisionException {
		class Guesser implements AncestorVisitor {
			com.evbevex.fisheye.rep.FileRevision first;

			public boolean visitUnreviewed(com.evbevex.fisheye.rep.FileRevision fr) {
				first = fr;
				return false;
			}

			public boolean visitReviewed(com.evbevex.fisheye.rep.FileRevision fr, Collection reviews) {
				first = fr;
				return false;
			}
		}
		final Guesser v = new Guesser();
		visitAncestors(cfr, v);
		return v.first;
	}


    /**
     * Callback for visitAncestors: each method receives one ancestor and returns true to keep
     * walking or false to stop.
     */
    public static interface AncestorVisitor {
        boolean visitUnreviewed(com.evbevex.fisheye.rep.FileRevision revision);
        boolean visitReviewed(com.evbevex.fisheye.rep.FileRevision revision, Collection reviews);

    }


    public static void addLatestRevisions(Review review, List currentRevisions, boolean changedOnly) throws DbException {
		throw new DbException("NYI");
	}


	/**
	 * Ids the cache cannot resolve go only to the application log, not to messages.
	 */
	public void removeRevisions(CrucibleUser currentUser, int[] revIDs) throws DbException {
		for (int revID : revIDs) {
			com.evbevex.fisheye.rep.FileRevision rev = rep.getRevisionCache().getFileRevision(revID);
			if (rev != null) {
				removeRevision(currentUser, rev);
			} else {
				Logs.APP_LOG.warn("problem getting revision for revid " + revID);
			}
		}
	}

    /**
     * Entries that cannot be removed go into messages; the rest are logged and recorded in
     * removedItems.
     */
    public void removeAllRevisions(CrucibleUser currentUser) {
        List<FileRevision> revisions = review.getFileRevisions();
        for (FileRevision fr : revisions) {
	        if (review.removeFileRevision(fr)) {
		        LogManager.log(currentUser.getDisplayName() + " removing revision " + fr.getPath() + " r" + fr.getRevIdent() + " from " + review.getPermaId());
		        removedItems.add(fr);
	        } else {
		        messages.add("Could not remove " + fr.getPath() + " " + fr.getRevIdent() + " it's already been removed or it has comments.");
	        }
        }

    }

    /**
     * Builds the review-side revision for this repository so the review can match and remove it.
     */
    private void removeRevision(CrucibleUser currentUser, com.evbevex.fisheye.rep.FileRevision rev) {
        FileRevision fr = FileRevisionManager.createRevision(Source.getRepoSourceName(rep.getName()), rev);
        if (review.removeFileRevision(fr)) {
            LogManager.log(currentUser.getDisplayName() + " removing revision " + fr.getPath() + " r" + fr.getRevIdent() + " from " + review.getPermaId());
            removedItems.add(fr);
        } else {
            messages.add("Could not remove " + rev.getPath().getName() + " " + rev.getRevision() + " it's already been removed or it has comments.");
        }
    }


	/**
	 * Each resolved id goes through the same add rules as the other add methods; unresolved ids
	 * are only logged.
	 */
	public void addRevisions(CrucibleUser currentUser,
							 int[] revIDs,
							 boolean diffToFirst) throws DbException, RepositoryHandle.StateException, FileRevisionException {
		for (int revID : revIDs) {
			com.evbevex.fisheye.rep.FileRevision fr = rep.getRevisionCache().getFileRevision(revID);
            if (fr != null) {
                tryToAddRevision(currentUser, fr, diffToFirst);
            } else {
                Logs.APP_LOG.warn("problem getting revision for revid " + revID);
            }
		}
	}

    public void addRevisions(CrucibleUser currentUser,
                             Collection<com.evbevex.fisheye.rep.FileRevision> revisions,
                             boolean diffToFirst) throws DbException, RepositoryHandle.StateException, FileRevisionException {
        for (com.evbevex.fisheye.rep.FileRevision fr : revisions) {
            tryToAddRevision(currentUser, fr, diffToFirst);
        }
    }


	/**
	 * Adds every revision in the change set under the same rules, then returns the change set to
	 * the caller.
	 */
	public ChangeSet addChangeSet(final CrucibleUser currentUser,
								  String csid,
								  final boolean diffToFirst) throws DbException, RepositoryHandle.StateException, FileRevisionException {
		final ChangeSet cs = rep.getRevisionCache().getChangeSet(csid);
		Iterator<com.evbevex.fisheye.rep.FileRevision> revIter = cs.getRevisionInfos();
		while (revIter.hasNext()) {
			com.evbevex.fisheye.rep.FileRevision fr = revIter.next();
			tryToAddRevision(currentUser, fr, diffToFirst);
		}
		return cs;
	}

	private void tryToAddRevision(CrucibleUser currentUser,
								  com.evbevex.fisheye.rep.FileRevision rev,
								  boolean diffToFirst
	) throws DbException, RepositoryHandle.StateException, FileRevisionException {
		// A revision that already has extra info in this review is reported and left unchanged.
		final FileRevision fr = FileRevisionManager.createRevision(Source.getRepoSourceName(rep.getName()), rev);
		if (FRXManager.getFRExtraInfo(fr, review) != null) {
			messages.add(rev.getPath().getName() + " " + rev.getRevision() + " already added.");
			return;
		}
		// Every entry for the same path is a candidate for widening or replacement instead of a
		// new entry.
		List<FileRevisionExtraInfo> similarFrxs = FRXManager.getFRExtraInfos(fr.getPath(), review);
        // Consider only the first matching file with the same branch
		for (FileRevisionExtraInfo similarFrx : similarFrxs) {
            try
            {

				com.evbevex.fisheye.rep.FileRevision similarRev = ((RepositorySource)similarFrx.getFileRevision().getSource()).getFeFileRevision(similarFrx.getFileRevision());
				// Only compare revisions on the same branch.
				if (!rev.getBranch().equals(similarRev.getBranch())) {
					continue;
				}

				// The new revision precedes the existing entry's diff start, so the entry's range
				// is extended back to begin at it, and no new entry is created.
				if (isBefore(rev, similarFrx)) {
					final FileRevision oldFromRevision = similarFrx.getFromRevision();
					similarFrx.setFromRevision(fr);
					logUpdatingFrx(similarFrx, oldFromRevision, currentUser);
					messages.add("Updated " + rev.getPath().getName() + " " + similarFrx.getFileRevision().getRevisionName() + " change diff to " + rev.getRevision());
					return;
				} else if (isAfter(rev, similarFrx)) {
					final FileRevision fromRev = similarFrx.getFromRevision();
					if (review.removeFRX(similarFrx)) {
						final FileRevisionExtraInfo frx = review.addFileRevision(fr);
						frx.setFromRevision(fromRev);
						logReplacingFrx(similarFrx, frx, currentUser);
						messages.add("Added " + rev.getPath().getName() + " " + rev.getRevision() + ", which replaced " + similarRev.getRevision() + " already in the review");
						addedItems.add(frx);
						removedItems.add(similarFrx.getFileRevision());
					} else {
						messages.add("Could not replace " + rev.getPath().getName() + " " + rev.getRevision() + " it has comments.");
					}
					return;
				} else {
					messages.add(rev.getPath().getName() + " " + rev.getRevision() + " is already included in this review.");
					return;
				}
			}
			catch (FileRevisionException e)
			{
				// A failure on one candidate only adds a message; the loop moves on to the next
				// candidate, and if none decides the case a new entry is made.
				messages.add("Couldn't check revision " + similarFrx.getFileRevision().getRevIdent() + ". (" + e.getMessage() + ")");
			}
		}
		// Reached when no same-branch candidate decided the case, including when the path has no
		// entries.
		final FileRevisionExtraInfo frx = makeFrx(fr, diffToFirst);
		logAddingFrx(frx, currentUser);
		addedItems.add(frx);
	}

	/**
	 * Compares against the entry's own revision, in the order held by the revision cache.
	 */
	private boolean isAfter(com.evbevex.fisheye.rep.FileRevision revision, FileRevisionExtraInfo similarFrx) throws FileRevisionException, DbException
	{
		com.evbevex.fisheye.rep.FileRevision similarRev = ((RepositorySource)similarFrx.getFileRevision().getSource()).getFeFileRevision(similarFrx.getFileRevision());
		return rep.getRevisionCache().isAfter(revision.getRevID(), similarRev.getRevID());
	}

	private boolean isBefore(com.evbevex.fisheye.rep.FileRevision revision, FileRevisionExtraInfo similarFrx) throws FileRevisionException, DbException
	{
		// An entry with no diff start has no lower bound to extend, so it never counts as before.
		if (similarFrx.getFromRevision() == null) return false;
		com.evbevex.fisheye.rep.FileRevision similarFromRev = ((RepositorySource)similarFrx.getFileRevision().getSource()).getFeFileRevision(similarFrx.getFromRevision());
		return rep.getRevisionCache().isBefore(revision.getRevID(), similarFromRev.getRevID());
	}

	private FileRevisionExtraInfo makeFrx(FileRevision fr, boolean diffToFirst) throws DbException, RepositoryHandle.StateException, FileRevisionException {
		// The entry is added to the review first; its from-revision is then set from an ancestor
		// if one is found and left unset otherwise.
		final FileRevisionExtraInfo frx = review.addFileRevision(fr);
		final com.evbevex.fisheye.rep.FileRevision bestDiffAncestor = diffToFirst ? firstDiffAncestor(fr) : guessBestDiffAncestor(fr);
        if (bestDiffAncestor != null) {
            frx.setFromRevision(FileRevisionManager.createRevision(Source.getRepoSourceName(rep.getName()), bestDiffAncestor));
        }
		return frx;
	}

	/**
	 * Logs the range as "r<from>-<to>", or "r<to>" when there is no from-revision; for example,
	 * from 3 to 5 gives "r3-5".
	 */
	private void logAddingFrx(FileRevisionExtraInfo frx, CrucibleUser currentUser) {
		LogManager.log(currentUser.getDisplayName() + " adding revision " + frx.getFileRevision().getPath()
					+ " r" + (frx.getFromRevision() != null ? (frx.getFromRevision().getRevIdent() + "-") : "") + frx.getFileRevision().getRevIdent() + " to " + review.getPermaId());
	}

	/**
	 * Logs the new and the replaced entry in the same range format, so the log shows which range
	 * was swapped.
	 */
	private void logReplacingFrx(FileRevisionExtraInfo removedFrx, FileRevisionExtraInfo addedFrx, CrucibleUser currentUser) {
		LogManager.log(currentUser.getDisplayName() + " adding revision " + addedFrx.getFileRevision().getPath()
					+ " r" + (addedFrx.getFromRevision() != null ? (addedFrx.getFromRevision().getRevIdent() + "-") : "") + addedFrx.getFileRevision().getRevIdent() + " to " + review.getPermaId()
					+ " replacing " + removedFrx.getFileRevision().getPath() + " r" + (removedFrx.getFromRevision() != null ? (removedFrx.getFromRevision().getRevIdent() + "-") : "") + removedFrx.getFileRevision().getRevIdent()
		);
	}

	/**
	 * Logs the widened range together with the previous start, which is empty when there was none.
	 */
	private void logUpdatingFrx(FileRevisionExtraInfo updatedFrx, FileRevision oldFromRevision, CrucibleUser currentUser) {
		LogManager.log(currentUser.getDisplayName() + " updated revision " + updatedFrx.getFileRevision().getPath()
			+ " r" + (updatedFrx.getFromRevision() != null ? (updatedFrx.getFromRevision().getRevIdent() + "-") : "") + updatedFrx.getFileRevision().getRevIdent()
			+ " (fromRevision was '" + (oldFromRevision != null ? oldFromRevision.getRevIdent() : "") + "')"
		);

	}

}
