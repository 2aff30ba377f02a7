/*
 * Adapts a repository file revision to FileInfo by forwarding each query to it; with a null
 * revision every flag is false except isText, the ID is 0, author and comment are empty and the
 * date is null.
 */
package com.evbevex.crucible.revision;

import com.evbevex.fisheye.rep.FileRevision;

import java.util.Date;

public class RepositoryFileInfo implements FileInfo {

  private FileRevision revision;

  public RepositoryFileInfo(FileRevision revision) {
    this.revision = revision;
  }

  public boolean isDisplayable() {
    return revision != null;
  }

  public boolean isBinary() {
    return revision != null && revision.isBinary();
  }

  public boolean isText() {
    return !isBinary() && !isDirectory();
  }

  public boolean isDirectory() {
    return revision != null && revision.isDir();
  }

  public boolean isAnnotatable() {
    return revision != null && revision.isAnnotatable();
  }

  /**
   * Diffable needs a text file that has an ancestor revision, so the first revision of a file has
   * nothing to diff against.
   */
  public boolean isDiffable() {
    return revision != null && isText() && revision.getAncestorRevision() != null;
  }

  public int getRevID() {
    return revision == null ? 0 : revision.getRevID();
  }

  public String getAuthor() {
    return revision == null ? "" : revision.getAuthor();
  }

  public Date getDateValue() {
    return revision == null ? null : revision.getDateValue();
  }

  public String getComment() {
    return revision == null ? "" : revision.getComment();
  }

  public FileRevision getFishEyeFileRevision() {
    return this.revision;
  }

}
