/*
 * Keeps repository listeners and calls each with a repository name on update; add, remove and the
 * copy made for firing all lock the list itself. A listener added twice is called twice, and
 * remove drops one occurrence.
 */
package com.evbevex.fisheye.rep;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class RepositoryEventMulticaster {
    private final List listeners = new LinkedList();

    public void addListener(RepositoryListener l) {
        synchronized (listeners) {
            listeners.add(l);
        }
    }

    public void removeListener(RepositoryListener l) {
        synchronized (listeners) {
            listeners.remove(l);
        }
    }

    public void fireRepositoryUpdate(String repositoryName) {
        List listCopy;
        synchronized (listeners) {
            // they can change during firing
            listCopy = new ArrayList(listeners);
        }
        for (Iterator i = listCopy.iterator(); i.hasNext();) {
            RepositoryListener listener = (RepositoryListener) i.next();
            // An exception from one listener stops the ones after it from being called.
            listener.onRepositoryUpdate(repositoryName);
        }
    }
}
