/*
 * Describes a file revision whose content comes from an uploaded patch rather than a repository.
 * Every capability flag is fixed to a displayable, annotatable, diffable text file. The revision
 * ID comes from the wrapped revision, and the author is always empty.
 */
package com.evbevex.crucible.revision;

import com.evbevex.crucible.model.FileRevision;
import com.evbevex.crucible.revision.diff.patchDiff.PatchDiff;

import java.util.Date;

public class PatchFileInfo implements FileInfo {

  private FileRevision fileRevision;
  private PatchDiff diff;
  private Date date;

  public PatchFileInfo(FileRevision fileRevision, PatchDiff diff) {
    this.fileRevision = fileRevision;
    this.diff = diff;
  }

  public PatchDiff getDiff() {
    return diff;
  }

  public boolean isDisplayable() {
    return true;
  }

  public boolean isAnnotatable() {
    return true;
  }

  public boolean isDiffable() {
    return true;
  }

  public boolean isBinary() {
    return false;
  }

  public boolean isText() {
    return true;
  }

  public boolean isDirectory() {
    return false;
  }

  public int getRevID() {
    return fileRevision.getId();
  }

  public String getAuthor() {
    return "";
  }

  /**
   * The date is read from the patch file's lastModified on the first call and then cached, so
   * later changes to the file do not change it.
   */
  public Date getDateValue() {
    if(date == null) {
      date = new Date(diff.getPatchFile().lastModified());
    }
    return date;
  }

  public String getComment() {
   return "Created by Crucible for review of uncommitted changes";
  }
}
