/*
 * Small helpers for building HQL where clauses and reading single values out of query results.
 */
package com.evbevex.crucible.util;

import com.evbevex.fisheye.util.StringUtil;

import java.util.Collection;
import java.util.List;

import org.hibernate.Query;

public class HqlUtil {

    /*
    Takes an existing hql string, together with a clause to be added, and outputs a complete new hql string
    */
    public static String whereBuilder(String currentClause, String newClause, String logic) {
        if (StringUtil.nullOrEmpty(newClause)) return currentClause;
        else
            return StringUtil.nullOrEmpty(currentClause) ? "where " + newClause + " " : (currentClause + logic + " " + newClause + " ");
    }

    /**
     * Returns the first element cast to Long, or 0 when the collection is empty.
     */
    public static Long getCountFromSet(Collection results) {
        if (!results.isEmpty()) {
            Object[] vals = results.toArray();
            return (Long) vals[0];
        } else {
            return new Long(0);
        }
    }

    public static <T> T getFirstResultOrNull(Query q) {
        List<T> l = q.list();
        if (l.size() > 0) {
            return l.get(0);
        } else {
            return null;
        }
    }
}
