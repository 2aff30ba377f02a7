package com.evbevex.fisheye.web.tarball;

import com.evbevex.fisheye.Path;
import com.evbevex.fisheye.cache.RevisionCache;
import com.evbevex.fisheye.rep.DbException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.apache.tools.tar.TarEntry;
import org.apache.tools.tar.TarOutputStream;

/**
 * Writes the entries as a tar archive (long names the GNU way) onto the given stream, which the
 * caller compresses and closes.
 */
class Tarballer extends TarballAction.AbstractBaller {
    private TarOutputStream mTar;

    Tarballer(RevisionCache crep, Path prefix) {
        super(crep, prefix);
    }

    public void start(OutputStream out) {
        mTar = new TarOutputStream(out);
        // GNU mode lets names longer than the plain tar header's 100 characters through.
        mTar.setLongFileMode(TarOutputStream.LONGFILE_GNU);
    }

    public void writeFile(TarballAction.BallEntry entry, String pathname) throws IOException, DbException {
        // a tar header holds the size, so the content is gathered first
        ByteArrayOutputStream content = new ByteArrayOutputStream();
        ZipBaller.writeContent(mCRep, entry, content);
        TarEntry te = new TarEntry(pathname);
        te.setModTime(entry.date);
        te.setSize(content.size());
        mTar.putNextEntry(te);
        // Exactly the size declared in the header is written before the entry is closed.
        content.writeTo(mTar);
        mTar.closeEntry();
    }

    public void done() throws IOException {
        // finish writes the archive's end blocks but leaves the stream open; flush pushes them on
        // to the caller's stream.
        mTar.finish();
        mTar.flush();
    }
}
