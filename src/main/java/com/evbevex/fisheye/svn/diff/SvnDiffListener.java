package com.evbevex.fisheye.svn.diff;

import com.evbevex.fisheye.Path;
import com.evbevex.fisheye.util.diff.SectionSpec;

/**
 * An interface to handle reporting of lines parsed from a JavaHL diff.
 */
public interface SvnDiffListener {
    /**
     * Notify this listener that the beginning of a new file index is starting
     *
     * @param path physical path of the file indexed
     */
    public void indexMark(Path path);

    /**
     * Notification of a hunk header line
     *
     * @param frompath physical path of the file the section belongs to
     * @param spec     description of the section
     */
    public void section(Path frompath, SectionSpec spec);

    /**
     * Notification of a from header line
     *
     * @param path      path
     * @param fromHeader header line
     */
    public void fromHeader(Path path, String fromHeader);

    /**
     * Notification of a to header line
     *
     * @param path    path
     * @param toHeader header line
     */
    public void toHeader(Path path, String toHeader);

    /**
     * Notification of an added line
     *
     * @param path to the file
     * @param line content
     */
    public void addLine(Path path, String line);

    /**
     * Notification of a context line
     *
     * @param path to the file
     * @param line content
     */
    public void contextLine(Path path, String line);

    /**
     * Notification of a removed line
     *
     * @param path to the file
     * @param line content
     */
    public void removeLine(Path path, String line);


    /**
     * Notification of the beginning of a properties index
     *
     * @param path to the file
     */
    public void propertyIndexMark(Path path);

    /**
     * Update (or add) a property as a result of the diff
     *
     * @param path to the file
     * @param name of the property
     * @param value of the property (raw)
     */
    public void updateProperty(Path path, String name, String value);

    /**
     * Remove a property as a result of the diff
     *
     * @param path to the file
     * @param name of the property
     * @param value of the property (raw)
     */
    public void removeProperty(Path path, String name, String value);

    /**
     * Indicate that a section is finished.
     */
    public void endSection();

    /**
     * Indicate that this file is finished.
     */
    public void endFile();
}
