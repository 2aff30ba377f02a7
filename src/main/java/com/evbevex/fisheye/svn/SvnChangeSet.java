/*
 * Builds an SVN change set on top of RevidChangeSet by sending every per-revision lookup (key,
 * loaded revision, common DAO, linked reviews) to the one SvnRevInfoDAO given at construction.
 * Revision properties are stored separately and must be supplied through setRevProps before their
 * keys are read.
 */
package com.evbevex.fisheye.svn;

import com.evbevex.fisheye.rep.DbException;
import com.evbevex.fisheye.rep.FileRevision;
import com.evbevex.fisheye.rep.RevInfoKey;
import com.evbevex.fisheye.rep.RevidChangeSet;
import com.evbevex.fisheye.rep.impl.CommonRevInfoDAO;
import com.evbevex.fisheye.svn.db.SvnRevInfoDAO;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A Subversion change set. This is a collection of {@link com.evbevex.fisheye.rep.FileRevision} objects that relate to a single
 * Subversion revision.
 */
public class SvnChangeSet extends RevidChangeSet {

	private SvnRevInfoDAO dao;

	private Map revProps;

	public SvnChangeSet(SvnRevInfoDAO dao) {
		this.dao = dao;
	}

	
	protected CommonRevInfoDAO getCommonDAO() {
		return dao.getCommonRevInfoDAO();
	}

	protected RevInfoKey getRevInfoKey(int revid) throws DbException {
		return dao.getKey(revid);
	}

	protected FileRevision loadRevision(int revid) throws DbException {
		return dao.loadRevision(revid);
	}

	public Set getReviewIds() throws DbException {
		// Reviews are looked up for the inherited revids collection as it stands when this is
		// called.
		return dao.getCommonRevInfoDAO().getReviewsForRevids(revids);
	}

    public void setRevProps(Map revProps) {
        this.revProps = revProps;
    }

    public Map getRevProps() {
        return revProps;
    }

    public Collection getRevPropKeys() {
        // Copies the keys so that sorting leaves the map untouched; revProps must already be set,
        // and every key must be comparable with the others for the sort to succeed.
        List l = new ArrayList(revProps.keySet());
        Collections.sort(l);
        return l;
    }
}
