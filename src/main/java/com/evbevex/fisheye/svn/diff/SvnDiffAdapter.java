/*
 * No-op implementation of every SvnDiffListener callback, so a subclass such as DiffListener
 * overrides only the events it needs and ignores the rest.
 */
package com.evbevex.fisheye.svn.diff;

import com.evbevex.fisheye.Path;
import com.evbevex.fisheye.util.diff.SectionSpec;

public class SvnDiffAdapter implements SvnDiffListener {
    public void indexMark(Path toFullPath) {
    }

    public void section(Path path, SectionSpec section) {
    }

    public void fromHeader(Path path, String fromHeader) {
    }

    public void toHeader(Path path, String toHeader) {
    }

    public void addLine(Path path, String line) {
    }

    public void contextLine(Path path, String line) {
    }

    public void removeLine(Path path, String line) {
    }

    public void propertyIndexMark(Path path) {
    }

    public void updateProperty(Path path, String name, String value) {
    }

    public void removeProperty(Path path, String name, String value) {
    }

    /**
     * Closes a section without naming a path, unlike the other callbacks.
     */
    public void endSection() {
    }

    public void endFile() {
    }
}
