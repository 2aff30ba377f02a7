package com.evbevex.fisheye.util;

import gnu.trove.TLongObjectHashMap;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * A collection of locks allocated on the fly for use in scenarios whereby
 * callers are trying to enforce mutual exclusion on the value of some long
 * identifier. One thread may hold the lock for one id while another
 * holds the lock for a different id.
 */
public class LongLockMap {
    /**
     * count is the number of callers that grabbed this id and have not released it. The node
     * leaves the map when count reaches zero.
     */
    private static class Node {
        final Lock sync;
        int count = 0;
        public Node(Lock sync) {
            this.sync = sync;
        }
    }

    public interface SyncFactory {
        Lock newInstance();
    }

    private final TLongObjectHashMap locks = new TLongObjectHashMap();
    private final SyncFactory syncFactory;

    public LongLockMap(SyncFactory syncFactory) {
        this.syncFactory = syncFactory;
    }

    public LongLockMap() {
        this(new SyncFactory() {
            public Lock newInstance() {
                return new ReentrantLock();
            }
        });
    }

    /**
     * Block until the lock on this id is held by calling thread
     * 
     * @param id specifies lock 
     * @throws java.lang.InterruptedException  if interrupted
     */
    public void acquire(long id) throws InterruptedException {
        // grab holds the map monitor only briefly. lock() blocks outside it, so a waiting caller
        // does not stop other ids from being grabbed or released.
        Node node = grab(id);
        node.sync.lock();
    }

    /**
     * Return true if the lock for this id was obtained
     */
    public boolean attempt(long id, long msecs) throws InterruptedException {
        // needsRelease undoes the grab when tryLock fails or throws. A failed attempt therefore
        // leaves no count behind.
        boolean needsRelease = false;
        try {
            Node node = grab(id);
            needsRelease = true;
            boolean success = node.sync.tryLock(msecs, TimeUnit.MILLISECONDS);
            needsRelease = !success;
            return success;
        } finally {
            if (needsRelease) ungrab(id);
        }
    }

    /**
     * Meant for the thread holding the lock for this id. ReentrantLock.unlock throws when called
     * by another thread.
     */
    public void release(long id) {
        synchronized (locks) {
            Node node = (Node) locks.get(id);
            if (node == null) return;
            node.sync.unlock();
            node.count--;
            if (node.count == 0) {
                locks.remove(id);
            }
        }
    }

    /**
     * Creates the node on first use. The count rises before the lock is taken, so release cannot
     * drop a node someone is still waiting on.
     */
    private Node grab(long id) {
        synchronized (locks) {
            Node node = (Node) locks.get(id);
            if (node == null) {
                node = new Node(syncFactory.newInstance());
                locks.put(id, node);
            }
            node.count++;
            return node;
        }
    }

    private void ungrab(long id) {
        synchronized (locks) {
            Node node = (Node) locks.get(id);
            if (node == null) return;
            node.count--;
            if (node.count == 0) {
                locks.remove(id);
            }
        }
    }

}
