package com.evbevex.fisheye.web.tarball;

import com.evbevex.fisheye.Path;
import com.evbevex.fisheye.cache.RevisionCache;
import com.evbevex.fisheye.rep.DbException;

import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Writes the entries as a zip archive onto the given stream, which the caller closes.
 */
class ZipBaller extends TarballAction.AbstractBaller {
    private ZipOutputStream mZip;

    ZipBaller(RevisionCache crep, Path prefix) {
        super(crep, prefix);
    }

    public void start(OutputStream out) {
        mZip = new ZipOutputStream(out);
    }

    public void writeFile(TarballAction.BallEntry entry, String pathname) throws IOException, DbException {
        ZipEntry ze = new ZipEntry(pathname);
        ze.setTime(entry.date);
        mZip.putNextEntry(ze);
        // Tarballer uses the same writeContent, so both archive kinds hold the same bytes.
        writeContent(mCRep, entry, mZip);
        mZip.closeEntry();
    }

    public void done() throws IOException {
        // finish writes the zip's central directory without closing the caller's stream.
        mZip.finish();
    }

    /** the revision's content as stored (text with no keyword options), on the entry's branch or tag */
    static void writeContent(RevisionCache crep, TarballAction.BallEntry entry, OutputStream out) throws IOException, DbException {
        if (entry.binary) {
            crep.getBinaryRevision(entry.key, out);
        } else {
            crep.getTextRevision(entry.key, out, null, entry.symrev);
        }
    }
}
