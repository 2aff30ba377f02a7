/*
 * Finds the reviews that include a given revision of a file in one repository source, caching the
 * answers per file path. The first lookup for a path runs one query that fetches every
 * review-revision pair for that path, filling the map for all its revisions at once. Later lookups
 * for any revision of the same path are answered from the map without another query.
 */
package com.evbevex.crucible.util;

import com.evbevex.crucible.hibernate.HibernateUtil;
import com.evbevex.crucible.model.Review;
import com.evbevex.fisheye.Path;
import com.evbevex.fisheye.rep.RevInfoKey;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.hibernate.Query;
import org.hibernate.Session;

public class FileRevisionToReviewMapper {
    private final String source;
    /**
     * Paths already queried; a path here has all its revisions already in reviewMap.
     */
    private final Set<String> filesAlreadySearched = new HashSet<String>();
    /**
     * Maps each path and revision to the reviews containing it, in query order without duplicates.
     */
    private final HashMap<RevInfoKey, Set<Review>> reviewMap = new HashMap<RevInfoKey, Set<Review>>();

    public FileRevisionToReviewMapper(String source) {
        this.source = source;
    }

    private Session session() {
        return HibernateUtil.currentSession();
    }

    public Collection findReviewsForRevision(RevInfoKey rk) {
        doSearch(rk);
        // The set returned is the one held in the map; a revision with no reviews yields the
        // shared empty set.
        Set result = reviewMap.get(rk);
        return (result != null) ? result : Collections.EMPTY_SET;
    }

    private void doSearch(RevInfoKey rk) {
        String path = rk.getPath().getPath();
        if (filesAlreadySearched.contains(path)) {
            return;
        /*
         * we have already searched for this file path; the entire review map has been populated
        */
        }
        filesAlreadySearched.add(path);
        Query q = session().createQuery(
                "select review , fr.spr.path, fr.spr.revIdent from Review review join review.frxs frx join frx.frr.fileRevision fr " +
                        "where fr.spr.sourceName = :source and fr.spr.path = :path"

        );
        q.setString("source", source);
        q.setString("path", path);
        List rs = q.list();
        for (Object r1 : rs) {
            Object[] row = (Object[]) r1;
            Review review = (Review) row[0];
            String p = (String) row[1];
            String r = (String) row[2];
            // Keys are rebuilt from the row's path and revision, so one query fills entries for
            // every revision of the file, not only rk.
            RevInfoKey k = new RevInfoKey(new Path(p), r);
            Set<Review> reviews = reviewMap.get(k);
            if (reviews == null) {
                reviews = new LinkedHashSet<Review>();
                reviewMap.put(k, reviews);
            }
            reviews.add(review);
        }
    }

}
