package com.evbevex.fisheye.util;

import com.evbevex.fisheye.logging.Logs;

import java.io.File;
import java.io.InputStream;
import java.util.Iterator;
import java.util.LinkedList;

/**
 * A disposer tracks a set of method calls to dispose of
 * objects. This is useful for cleaning up resources, where
 * you can create an object, and add a dispose action to your
 * Disposer.
 *
 * When you are done, you can call disposeAll to run all the
 * actions posted.
 *
 * Then entire goal is to recover from errors and recover resources
 * used, e.g. files left open, files left on disk, db connections
 * left open, rows left locked, etc.
 */
public class Disposer {
    /**
     * Each thread has its own stack of disposers, so nested with() calls each get their own scope.
     */
    private static final ThreadLocal mPerThreadStack = new ThreadLocal() {
        protected Object initialValue() {
            return new LinkedList();
        }
    };

    private final LinkedList mDisposables = new LinkedList();

    public void deleteFileOnDispose(final File file) {
        add(new Disposable() {
            public void dispose() throws Exception {
                file.delete();
            }
        });
    }

    public void closeOnDispose(final InputStream in) {
        add(new Disposable() {
            public void dispose() throws Exception {
                in.close();
            }
        });
    }

    public void disposeOnDispose(final Disposer disposer) {
        add(new Disposable() {
            public void dispose() throws Exception {
                disposer.disposeAll();
            }
        });
    }

    public void add(Disposable d) {
        // Adding to the front makes disposeAll run actions in the reverse order of registration,
        // like unwinding a stack.
        mDisposables.addFirst(d);
    }

    public void disposeAll() {
        Iterator i = mDisposables.iterator();
        while (i.hasNext()) {
            Disposable d = (Disposable) i.next();
            try {
                // A failing action is logged and does not stop the remaining ones.
                d.dispose();
            } catch (Exception e) {
                Logs.APP_LOG.warn("error during disposal", e);
            }
        }
        // Clearing makes a second call, such as the one from finalize, a no-op.
        mDisposables.clear();
    }

    protected void finalize() throws Throwable {
        disposeAll();
        super.finalize();
    }

    public static Disposer threadInstance() {
        LinkedList stack = (LinkedList) mPerThreadStack.get();
        if (stack.isEmpty()) {
            throw new IllegalStateException("a disposer has not been initialized for this thread");
        }
        // Returns the innermost disposer that has been pushed.
        return (Disposer) stack.getLast();
    }

    public static Disposer pushThreadInstance() {
        LinkedList stack = (LinkedList) mPerThreadStack.get();
        Disposer d = new Disposer();
        stack.addLast(d);
        return d;
    }

    public static void popThreadInstance() {
        LinkedList stack = (LinkedList) mPerThreadStack.get();
        if (stack.isEmpty()) {
            throw new IllegalStateException("a disposer has not been initialized for this thread");
        }
        Disposer disposer = (Disposer)stack.removeLast();
        // Popping always disposes, so resources are released even when with() exits through an
        // exception.
        disposer.disposeAll();
    }

    public static void with(Runnable runnable) {
        pushThreadInstance();
        try {
            runnable.run();
        } finally {
            popThreadInstance();
        }
    }
}
