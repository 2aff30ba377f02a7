package com.evbevex.fisheye.util;

import com.evbevex.fisheye.logging.Logs;

import java.lang.ref.Reference;
import java.lang.ref.SoftReference;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * LRU Cache
 */
public class LRUCache {

    public static class ValueFactoryException extends Exception {

        private final Exception mE;

        public ValueFactoryException(Exception e) {
            super(e);
            mE = e;
        }

        public Exception getException() {
            return mE;
        }
    }

    /**
     * Callback for getObject operations on the cache
     */
    public interface ValueFactory {
        /**
         * Create a new value
         *
         * @return the created value to cache
         * @throws Exception if an error occurs creating the value
         */
        Object createValue() throws Exception;

        /**
         * Elements  are cached based on the underlying classes' equals()
         * and hashCode(). However, in some cases, this is implemented less than perfectly,
         * so there are cases where a object request was made that is equivalent, but yet we
         * might have an object that is more up to date. This method instructs the factory
         * to sync any new data into the cached value.
         * <p/>
         * Lie NB on equivalence above, ideally you will have implemeneted equals and hashCode perfectly.
         * however, for interface reasons, youll find that tings live in HashMap and you need objects there.
         * </br></br>
         * Note that this is called internally per cached value, and is called if a cached value exists, and this object
         * is requested. The lock for that cached value is acquired before calling updateValue, so only one update
         * will be happening at a time.
         *
         * @param key   the object that was just requested to match the underlying content
         * @param value the object that was cached. An object that is .equals to key
         * @throws Exception if there is an error syncing in the value.
         */
        void updateValue(Object key, Object value) throws Exception;
    }

    public interface CacheListener {
        void removedValue(Object key, Object value);

        void addedValue(Object key, Object value);
        
        void removedAll();
    }

    private class LRUMap extends LinkedHashMap {

        private final static float DEFAULT_LOAD_FACTOR = 0.75F;

        private final int mMaxEntries;
        private final CacheListener mListener;


        /**
         * Constructor.
         *
         * @param maxCapacity maximum number of items that can be stored in this Cache
         */
        public LRUMap(int maxCapacity, CacheListener listener) {
            // Access-order mode: each get moves the entry to the end, so the eldest entry is the
            // one used least recently.
            super(maxCapacity, DEFAULT_LOAD_FACTOR, true);
            this.mMaxEntries = maxCapacity;
            mListener = listener;
        }

        /**
         * Detect when maximum capacity is reached and removes the eldest entry
         *
         * @param eldest The eldest entry, being the last element in the entry set
         * @return <code>true</code> if the eldest element should be removed, <code>false</code>
         */
        protected boolean removeEldestEntry(Map.Entry eldest) {
            // Called after each insert, so size is held at mMaxEntries.
            final boolean overflow = size() > mMaxEntries;
            if ((mListener != null) && overflow) {

                fireRemovedValue(eldest.getKey(), eldest.getValue());
            }
            return overflow;
        }

        public Object remove(Object key) {
            final Object value = super.remove(key);
            if ((mListener != null) && (value != null)) {
                fireRemovedValue(key, value);
            }
            return value;
        }

        public Object put(Object key, Object value) {
            final Object previousValue = super.put(key, value);
            if ((mListener != null) && (previousValue != null)) {
                // Reports the newly stored value as removed, not the previous one.
                fireRemovedValue(key, value);
            }
            return previousValue;
        }

        public void clear() {
            super.clear();
            if (mListener != null)
              mListener.removedAll();
        }

        private void fireRemovedValue(Object key, Object value) {
            if (mWeak) {
                // the map holds nodes; in weak mode the node wraps a reference
                Reference ref = (Reference) ((Node) value).value;
                Object refValue = ref != null ? ref.get() : null;
                if(refValue == null){
                    Logs.APP_LOG.warn("For key: "+key+", weak ref. value is null. Not calling listener.");
                    return;
                }
                mListener.removedValue(key, refValue);
            } else {
                mListener.removedValue(key, ((Node) value).value);
            }
        }
    }

    private static class Node {
        public Object value;
    }

    private final LRUMap mMap;
    private final boolean mWeak;


    /**
     * Create a new cache
     *
     * @param maxEntries the maximum number of cache entries
     * @param weak       if true, use soft references
     * @param listener   the callback for actions to this cache
     */
    public LRUCache(int maxEntries, boolean weak, CacheListener listener) {
        mMap = new LRUMap(maxEntries, listener);
        mWeak = weak;
    }

    /**
     * Retrieves an object out of the cache, creating a new one if necessary
     *
     * @param key     the key object
     * @param factory the factory
     * @return the retrieved or created object
     * @throws ValueFactoryException if an error occurs creating a new object
     */
    public Object get(Object key, ValueFactory factory) throws ValueFactoryException {
        Node node;
        synchronized (mMap) {
            // The map lock is held only while the node is found or created; creating the value
            // happens under the node's own lock, so lookups of other keys are not blocked.
            node = (Node) mMap.get(key);
            if (node == null) {
                node = new Node();
                // An empty node is inserted first, and threads asking for the same key wait on it
                // rather than building the value twice.
                mMap.put(key, node);
            }
        }
        synchronized (node) {
            if (node.value == null) {
                // If the factory throws, the empty node stays cached and the next get tries again.
                return createValueForNode(key, node, factory);
            }
            Object currentVal = node.value;
            if (mWeak) {
                Reference ref = (Reference) currentVal;
                // The soft referent may have been collected, in which case the value is created
                // again in the same node.
                currentVal = ref.get();
                if (currentVal == null) {
                    return createValueForNode(key, node, factory);
                }
            }
            // Every cache hit calls updateValue while holding the node lock.
            updateValueForNode(key, currentVal, factory);
            return currentVal;
        }
    }

    private void updateValueForNode(Object key, Object currentVal, ValueFactory factory) throws ValueFactoryException {
        try {
            factory.updateValue(key, currentVal);
        } catch (Exception e) {
            throw new ValueFactoryException(e);
        }
    }

    /**
     * Remove a key from the cache
     *
     * @param key the key
     */
    public void expire(Object key) {
        synchronized (mMap) {
            mMap.remove(key);
        }
    }

    /**
     * Empty the cache entirely.
     */
    public void expireAll() {
        synchronized (mMap) {
            mMap.clear();
        }
    }

    private Object createValueForNode(Object key, Node node, ValueFactory factory) throws ValueFactoryException {
        try {
            Object val = factory.createValue();
            // In weak mode the node holds a SoftReference; readers must unwrap it.
            node.value = mWeak ? (Object) new SoftReference(val) : val;
            fireAddedValue(val, key);
            return val;
        } catch (Exception e) {
            throw new ValueFactoryException(e);
        }
    }

    private void fireAddedValue(Object val, Object key) {

        // A null created value is not announced, and because node.value stays null it is recreated
        // on the next get.
        if ((mMap.mListener == null) || (val == null)) {
            return;
        }

        mMap.mListener.addedValue(key, val);

    }
}
