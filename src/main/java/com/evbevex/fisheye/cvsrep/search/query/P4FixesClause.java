/*
 * Clause matching revisions by an exact p4 job id, rendered as p4:jobid = with the quoted id and
 * evaluated by the visitor's fixes method.
 */
package com.evbevex.fisheye.cvsrep.search.query;

import com.evbevex.fisheye.search.ClauseVisitor;

import java.io.IOException;

public class P4FixesClause extends Clause {
    private final String jobId;

    public P4FixesClause(String jobId) {
        this.jobId = jobId;
    }

    public String getJobId() {
        return jobId;
    }

    public void toString(StringBuffer buf) {
        buf.append("p4:jobid = ");
        quoteString(jobId, buf);
    }

    public void accept(ClauseVisitor visitor) throws IOException {
        visitor.visitP4FixesClause(this);
    }
}
