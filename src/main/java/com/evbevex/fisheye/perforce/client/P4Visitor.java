/*
 * Callback interfaces for visiting labeled files, labels and a process's output stream;
 * VisitorException wraps a checked exception so visit methods can throw it unchecked.
 */
package com.evbevex.fisheye.perforce.client;

import java.io.InputStream;

public class P4Visitor {
    public static class VisitorException extends RuntimeException {
        public VisitorException(Exception e) {
            super(e);
        }
    }
    public interface LabeledFileVisitor {
        public void visit(String rev, P4FileSpec file) throws VisitorException;
    }

    public interface LabelVisitor {
        public void visit(P4Label p4Label) throws VisitorException;
    }


    public interface ProcessOutputVisitor {
        public void visit(P4Process process, InputStream is) throws VisitorException;
    }
}
