package com.evbevex.crucible.revision;

import java.util.Date;

/**
 * Revision facts the review screens need, whether the file comes from a repository or from an
 * uploaded patch.
 */
public interface FileInfo {
  /**
   * True if this file is intended to be displayed on the main content panel of the user interface
   */
  boolean isDisplayable();

  /**
   * True if the file content can be annotated
   */
  boolean isAnnotatable();

  /**
   * True if differences can be shown between the given revision and the previous revision
   */
  boolean isDiffable();

  boolean isBinary();

  boolean isText();

  boolean isDirectory();

  int getRevID();

  String getAuthor();

  Date getDateValue();

  String getComment();
}
