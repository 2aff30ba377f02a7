package com.evbevex.fisheye.cache;

import com.evbevex.fisheye.io.BufferedRandomAccessInputStream;
import com.evbevex.fisheye.io.IOHelper;
import com.evbevex.fisheye.io.IndexedLineReader;
import com.evbevex.fisheye.io.Utf16ERandomAccessIoStream;
import com.evbevex.fisheye.rep.DbException;
import com.evbevex.fisheye.rep.FileRevision;
import com.evbevex.fisheye.rep.RevInfoKey;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class RevisionContentsUtil {

    /**
     * Gets the revision's content in expanded form.  This operation may be relatively slow as the repository
     * interface needs to expand an deltas back to the revision and then write the result directly to the
     * output stream.  The encoding of the written material is an expanded, byte for byte copy of the revision,
     * with no alterations for formatting etc.
     *
     * @throws java.io.IOException should writes to the file fail
     */
    public static void getBinaryRevision(RevisionCache rep, RevInfoKey key, File aFile) throws IOException, DbException
    {
        // The stream starts as null so that the finally block can close it even when opening the
        // file fails.
        OutputStream out = null;
        try {
            //todo can write to random access io stream wrapped file in IOHelper now?
            out = new BufferedOutputStream(new FileOutputStream(aFile));
            rep.getBinaryRevision(key, out);
        } finally {
            // The stream is closed even if the repository fails partway through, which may leave a
            // partial file behind.
            IOHelper.close(out);
        }
    }

    /**
     * Gets the revision's content in expanded form.  This operation may be relatively slow as the repository
     * interface needs to expand an deltas back to the revision and then write the result directly to the
     * output stream.  The encoding of the written material is little-endian 16 bit unicode text.
     *
     * @param aFile an empty file into which the revision content can be written
     * @param symrev if this argument is a branch name the contents of the branch head
     *   is obtained.  Otherwise this value should be "" and rev.getName is returned.  The
     *   caller must ensure that this argument is consistent or weird things happen.
     *
     * @throws java.io.IOException should writes to the file fail.
     */
    public static IndexedLineReader getUnicodeTextRevision(RevisionCache rep, FileRevision rev,
                                                           File aFile, String kopt, String symrev) throws IOException, DbException {
        // The raw bytes go to a temporary file first because the encoding translation reads a
        // whole file and writes aFile in UTF-16LE.
        File tempFile = File.createTempFile("fisheye", null);
        try {
            // Write out original content to temporary file, and translate to 16bitchar
            OutputStream out = null;
            try {
                out = new BufferedOutputStream(new FileOutputStream(tempFile));
                rep.getTextRevision(rev.getRevInfoKey(), out,  kopt, symrev);
            } finally {
                // The temporary file must be closed and flushed before translateEncodings reads
                // it.
                IOHelper.close(out);
            }
            IOHelper.translateEncodings(tempFile, rep.getTextEncoding(rev.getRevInfoKey()),
                    aFile, Utf16ERandomAccessIoStream.UTF_16LE);
        } finally {
            // The temporary file is removed whether or not the fetch or translation succeeded, and
            // the return value of delete is ignored.
            tempFile.delete();
        }

        // The reader is opened only after aFile is fully written and is returned open, so the
        // caller must close it.
        BufferedRandomAccessInputStream ris = new BufferedRandomAccessInputStream(aFile);
        return new IndexedLineReader(new Utf16ERandomAccessIoStream(ris));
    }

}
