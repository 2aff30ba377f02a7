/*
 * Subversion revision record for one file that adds a numeric revision, a logical path, a property
 * map and an annotatable flag to CommonFileRevision. Both revision setters keep the numeric
 * revision and the inherited string revision in step. Each property setter recomputes the
 * inherited binary flag from the svn:mime-type property. Equality and hashing use only the numeric
 * revision and the path.
 */
package com.evbevex.fisheye.svn.db;

import com.evbevex.fisheye.Path;
import com.evbevex.fisheye.rep.impl.CommonFileRevision;
import com.evbevex.fisheye.rep.impl.CommonFileRevisionInput;
import com.evbevex.fisheye.svn.util.ChangePathUtil;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.tigris.subversion.javahl.PropertyData;

public class SvnRevInfo extends CommonFileRevision implements CommonFileRevisionInput {
    private long svnRevision;
    private Path logicalPath;

    /**
     * Starts empty so the array setter can merge into it; the map setter replaces it with the
     * caller's map as given.
     */
    private Map<String, String> properties = new HashMap<String, String>();
    private boolean annotatable = true;

    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        SvnRevInfo revInfo = (SvnRevInfo) o;

        // Logical path, properties and annotatable are ignored, so two records for the same path
        // and revision compare equal even if they differ there.
        if (svnRevision != revInfo.svnRevision) return false;
        if (!getPath().equals(revInfo.getPath())) return false;

        return true;
    }

    public int hashCode() {
        int result;
        // Folds the 64-bit revision into an int by xoring its high and low halves; for revision 5
        // the high half is 0, giving 5. The fields match those used by equals.
        result = (int) (svnRevision ^ (svnRevision >>> 32));
        result = 31 * result + getPath().hashCode();
        return result;
    }

    public void setProperties(Map<String, String> properties) {
        this.properties = properties;
        // Must follow the assignment so the binary flag reflects the new map's mime type.
        setBinary(isBinary());
    }

    public void setProperties(PropertyData[] properties) {
        // A null array leaves the properties and binary flag unchanged; otherwise entries merge
        // into the current map, and a repeated name keeps the last value.
        if (properties != null) {
            for (PropertyData property : properties) {
                this.properties.put(property.getName(), property.getValue());
            }
            setBinary(isBinary());
        }
    }

    public void setSVNRevision(long rev) {
        this.svnRevision = rev;
        // Keeps the inherited string revision equal to the numeric one, e.g. 42 becomes "42".
        super.setRevision(Long.toString(rev));
    }

    public boolean isAnnotatable() {
        return annotatable;
    }

    public void setAnnotatable(boolean annotatable) {
        this.annotatable = annotatable;
    }

    public void setRevision(String rev) {
        super.setRevision(rev);
        // Runs after super stores the string, so a non-numeric value throws NumberFormatException
        // with the string revision already changed.
        svnRevision = Long.parseLong(rev);
    }

    public long getSvnRevision() {
        return svnRevision;
    }

    public Path getLogicalPath() {
        return logicalPath;
    }

    public void setLogicalPath(Path logicalPath) {
        this.logicalPath = logicalPath;
    }

    public Map<String, String> getProperties() {
        return properties;
    }

    public Collection<String> getPropertyKeys() {
        List<String> l = new ArrayList<String>(properties.keySet());
        // Returns a sorted copy, so sorting or editing it leaves the property map untouched.
        Collections.sort(l);
        return l;
    }

    public boolean isBinary() {
        // With no svn:mime-type property this passes null to the binary check.
        String mimeType = properties.get("svn:mime-type");
        return ChangePathUtil.isBinaryMimeType(mimeType);
    }

    public String toString() {
        StringWriter writer = new StringWriter();
        PrintWriter pw = new PrintWriter(writer);
        pw.println("  Revision for item " + getPath() + "@" + getRevision());
        pw.println("    revid: " + getRevID());
        pw.println("    Author: " + getAuthor());
        pw.println("    isAdded: " + isAdded());
        pw.println("    isDeleted: " + isDead());
        pw.println("    isCopy: " + isCopy());
        pw.println("    isMove: " + isMove());
        pw.println("    Copy Source: " + getCopySource());
        pw.println("    Branch: " + getBranch());
        pw.println("    AncestorRevision: " + getAncestorRevision());
        pw.println("    Date: " + getDateValue());
        pw.println("    Branches from here: ");
        for (String branchPoint : getBranches()) {
            pw.println("      " + branchPoint);
        }
        pw.println("  ------");
        pw.flush();
        return writer.toString();
    }
}
