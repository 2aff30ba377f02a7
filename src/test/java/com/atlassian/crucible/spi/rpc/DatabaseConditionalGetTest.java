/*
 * Checks which Hibernate listener callbacks count as a database change. Each callback runs on a
 * separate thread, and a DatabaseConditionalGet subclass compares the last-change tag it captured
 * when it was constructed with the tag it reads afterwards. Write callbacks such as onSave,
 * onDelete, the collection callbacks and postFlush must replace the tag. Transaction and load
 * callbacks must leave the same object in place. Every callback receives only null arguments, and
 * each Runnable's toString names its callback so a failure message shows which one broke.
 */
package com.atlassian.crucible.spi.rpc;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Assert;
import org.junit.Test;

public final class DatabaseConditionalGetTest {
    @Test
    public void testHibernateUpdate() throws Exception {
        final DatabaseChange.HibernateUpdateListener listener = new DatabaseChange.HibernateUpdateListener();

        // The callbacks run in array order, and each check captures its own starting tag, so a
        // change made by one callback does not affect the next check.
        Runnable[] updatingMethods = {
                new Runnable() {
                    @Override
                    public void run() {
                        listener.onFlushDirty(null, null, null, null, null, null);
                    }

                    @Override
                    public String toString() {
                        return "onFlushDirty";
                    }
                },

                new Runnable() {
                    @Override
                    public void run() {
                        listener.onSave(null, null, null, null, null);
                    }

                    @Override
                    public String toString() {
                        return "onSave";
                    }
                },

                new Runnable() {
                    @Override
                    public void run() { listener.onDelete(null, null, null, null, null); }

                    @Override
                    public String toString() { return "onDelete"; }
                },

                new Runnable() {
                    @Override
                    public void run() { listener.onCollectionRecreate(null,null); }

                    @Override
                    public String toString() { return "onCollectionRecreate"; }
                },

                new Runnable() {
                    @Override
                    public void run() { listener.onCollectionRemove(null, null); }

                    @Override
                    public String toString() { return "onCollectionRemove"; }
                },

                new Runnable() {
                    @Override
                    public void run() { listener.onCollectionUpdate(null,null); }

                    @Override
                    public String toString() { return "onCollectionUpdate"; }
                },

                new Runnable() {
                    @Override
                    public void run() { listener.postFlush(null); }

                    @Override
                    public String toString() { return "postFlush"; }
                }
        };

        for (Runnable method : updatingMethods) {
            assertUpdated("last changed should have been updated after calling " + method.toString() + ":", method);
        }
    }

    /**
     * The field initializer captures the tag when the anonymous subclass is constructed, before
     * the thread starts; doGet is then called directly on this thread and only performs the
     * comparison.
     */
    private void assertUpdated(final String message, final Runnable method) throws Exception {
        final CountDownLatch latch = new CountDownLatch(1);

        final DatabaseConditionalGet<String> get = new DatabaseConditionalGet<String>() {
            final LastChange.LastChangeTag lastChanged = getLastChange();

            @Override
            public String doGet() {
                // assertNotSame tests reference identity, so the callback must install a new tag
                // object; a new tag equal to the old one would still pass.
                Assert.assertNotSame(message, lastChanged, getLastChange());
                return "success";
            }
        };

        // Running the callback on another thread means the read in doGet checks a change made by a
        // different thread.
        new Thread(() -> {
            method.run();
            latch.countDown();
        }).start();

        // Waits at most three seconds; countDown runs only after the callback returns, so a
        // completed await means the callback has finished.
        latch.await(3, TimeUnit.SECONDS);
        get.doGet();
    }

    @Test
    public void testHibernateNoUpdate() throws Exception {
        final DatabaseChange.HibernateUpdateListener listener = new DatabaseChange.HibernateUpdateListener();

        Runnable[] nonUpdatingMethods = {
                new Runnable() {
                    @Override
                    public void run() { listener.afterTransactionBegin(null); }

                    @Override
                    public String toString() { return  "afterTransactionBegin"; }
                },

                new Runnable() {
                    @Override
                    public void run() { listener.afterTransactionCommit(null); }

                    @Override
                    public String toString() { return  "afterTransactionCommit"; }
                },

                new Runnable() {
                    @Override
                    public void run() { listener.afterTransactionRollback(null); }

                    @Override
                    public String toString() { return  "afterTransactionRollback"; }
                },

                new Runnable() {
                    @Override
                    public void run() { listener.beforeTransactionCompletion(null); }

                    @Override
                    public String toString() { return  "beforeTransactionCompletion"; }
                },

                new Runnable() {
                    @Override
                    public void run() { listener.onLoad(null, null, null, null, null); }

                    @Override
                    public String toString() { return  "onLoad"; }
                },

                new Runnable() {
                    @Override
                    public void run() { listener.preFlush(null); }

                    @Override
                    public String toString() { return  "preFlush"; }
                },
        };

        for (Runnable method : nonUpdatingMethods) {
            assertNotUpdated("last changed should not have been updated after calling "+method.toString()+":", method);
        }
    }

    private void assertNotUpdated(final String message, final Runnable method) throws Exception {
        final CountDownLatch latch = new CountDownLatch(1);

        final DatabaseConditionalGet<Void> get = new DatabaseConditionalGet<Void>() {
            // Captured at construction, before the callback runs, as the object the later read
            // must still return.
            final private LastChange.LastChangeTag oldLastChanged = getLastChange();

            @Override
            public Void doGet() {
                // assertSame requires the very same tag object, so replacing it even with an equal
                // tag fails this check.
                Assert.assertSame(message, oldLastChanged, getLastChange());
                return null;
            }
        };

        new Thread(() -> {
            method.run();
            latch.countDown();
        }).start();

        latch.await(3, TimeUnit.SECONDS);
        get.doGet();
    }
}
