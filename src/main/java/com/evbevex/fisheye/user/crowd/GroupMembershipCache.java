package com.evbevex.fisheye.user.crowd;

import com.evbevex.fisheye.logging.Logs;

import java.util.HashMap;
import java.util.Map;

/**
 * A very specific cache for a group membership cache.
 * <p/>
 * All access is synchronized on the underlying map.
 */
class GroupMembershipCache
{
    private final Map<String, Node> map = new HashMap<String, Node>();
    private final long ttl;

    /**
     * Creates a new instance with the specified TTL value.
     *
     * @param ttl the time-to-live in millisecs
     */
    GroupMembershipCache(long ttl)
    {
        this.ttl = ttl;
    }

    public void clear()
    {
        synchronized (map)
        {
            map.clear();
        }
    }

    /**
     * Gets a cache node for the user.
     *
     * @param username the key for the node
     * @return null if none or expired, otherwise the group list
     */
    public String[] groupsForUser(String username)
    {
        synchronized (map)
        {
            Node node = map.get(username);
            if (node == null)
            {
                return null;
            }
            else if (node.timeUpdated + ttl < System.currentTimeMillis())
            {
                // Expired entries are removed only when they are read, so entries for users who
                // are never looked up again stay in the map.
                map.remove(username);
                Logs.PERF_LOG.debug("expired group cache for " + username);
                return null;
            }
            else
            {
                return node.groups;
            }
        }
    }

    /**
     * Updates a cache node for the user.
     *
     * @param username the key for the node
     * @param groups   the group list
     */
    public void updatesGroupsForUser(String username, String[] groups)
    {

        synchronized (map)
        {
            // Overwrites any existing entry and restarts its TTL from now.
            map.put(username, new Node(groups, System.currentTimeMillis()));
            if (Logs.PERF_LOG.isDebugEnabled())
            {
                Logs.PERF_LOG.debug("cache groups for " + username);
            }
        }
    }

    /**
     * A cache node.
     */
    private static class Node
    {
        /**
         * Stores the caller's array itself, so anything that changes that array also changes what
         * the cache returns.
         */
        public final String[] groups;
        public final long timeUpdated;

        public Node(String[] groups, long timeUpdated)
        {
            this.groups = groups;
            this.timeUpdated = timeUpdated;
        }
    }
}
