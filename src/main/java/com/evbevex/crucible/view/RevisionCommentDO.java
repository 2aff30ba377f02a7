/*
 * Wraps one comment's placement in a pair of revisions being compared: an anchor in the "to"
 * revision, an anchor in the "from" revision, or both. Setting an anchor also records its comment
 * and last line. A view then walks the displayed lines, asking isLastFromLine or isLastToLine
 * where to show the comment.
 */
package com.evbevex.crucible.view;

import com.evbevex.crucible.model.Comment;
import com.evbevex.crucible.model.CrucibleUser;
import com.evbevex.crucible.model.RevisionComment;
import com.evbevex.crucible.util.LineRangeUtil;
import com.evbevex.fisheye.util.StringUtil;

public class RevisionCommentDO {
    private RevisionComment toRC;
    private RevisionComment fromRC;

    /**
     * Last line numbers of each anchor's range; each stays 0 while its anchor is unset.
     */
    private int lastTo;
    private int lastFrom;
    /**
     * Shared by both last-line checks, so a comment anchored in both revisions is shown only once.
     */
    private boolean matched=false;

    private Comment comment;
    private CrucibleUser currentUser;

    public RevisionCommentDO() {
    }

    public RevisionCommentDO(RevisionComment toRC, RevisionComment fromRC) {
        setToRC(toRC);
        setFromRC(fromRC);
    }

    public void setToRC(RevisionComment toRC) {
        this.toRC = toRC;
        if (toRC != null) {
            // The comment comes from whichever anchor was set last; the two-argument constructor
            // sets the from anchor second.
            this.comment = toRC.getComment();
            this.lastTo = LineRangeUtil.getLastLineNo(toRC.getLineRange());
        }
    }

    public void setFromRC(RevisionComment fromRC) {
        this.fromRC = fromRC;
        if (fromRC != null) {
            this.comment = fromRC.getComment();
            this.lastFrom = LineRangeUtil.getLastLineNo(fromRC.getLineRange());
        }
    }

    public Integer getId() {
        return comment == null ? null : comment.getId();
    }

    public boolean isDraft() {
        return comment != null && comment.isDraft();
    }

    public CommentDO getCommentDO() {
        return comment != null ? new CommentDO(comment, currentUser) : null;
    }

    public String getToLineRange() {
        return toRC != null ? toRC.getLineRange() : "";
    }

    public String getFromLineRange() {
        return fromRC != null ? fromRC.getLineRange() : "";
    }

    public String getToRevisionStr() {
        return toRC != null ? toRC.getRevision().getRevisionName() : "";
    }

    public String getFromRevisionStr() {
        return fromRC != null ? fromRC.getRevision().getRevisionName() : "";
    }

  public CrucibleUser getCurrentUser() {
    return currentUser;
  }

  public void setCurrentUser(CrucibleUser currentUser) {
    this.currentUser = currentUser;
  }

    /**
     * Builds text with a leading space, putting the from part first and omitting the lines clause
     * when a range is empty.
     */
    public String getLinesPerRevisionString() {
      String str = "";
      if (fromRC != null) {
        str += " Revision "+getFromRevisionStr();
        if (!StringUtil.nullOrEmpty(getFromLineRange())) str += " lines " + getFromLineRange();
      }
      if (toRC != null) {
        str += " Revision "+getToRevisionStr();
        if (!StringUtil.nullOrEmpty(getToLineRange())) str += " lines " + getToLineRange();
      }
      return str;
    }

    public String getPath() {
        if (toRC != null) {
            return toRC.getRevision().getPath();
        } else if (fromRC != null) {
            return fromRC.getRevision().getPath();
        }
        return null;
    }

  public RevisionComment getToRC() {
    return toRC;
  }

  public RevisionComment getFromRC() {
    return fromRC;
  }

  public int getLastTo() {
    return lastTo;
  }

  public int getLastFrom() {
    return lastFrom;
  }

  public boolean isFromOnly() {
    return this.toRC == null && this.fromRC != null;
  }

  public boolean isToOnly() {
    return this.toRC != null && this.fromRC == null;
  }


  /**
   * Stateful: when both anchors exist, the first matching call of either check returns false and
   * sets matched, and later matching calls return true. Example: with lastFrom 10 and lastTo 12,
   * isLastFromLine(10) returns false and then isLastToLine(12) returns true.
   */
  public boolean isLastFromLine(int line){
    if (fromRC != null && this.lastFrom == line) {
      if(!matched && toRC!=null){
        matched = true;
        return false;                                                                                    
      }else{
       return true;
      }
    }
    return false;
  }

  public boolean isLastToLine(int line){
    if (toRC != null && this.lastTo == line) {
      if(!matched && fromRC!=null){
        matched = true;
        return false;
      }else{
       return true;
      }
    }
    return false;
  }



}
