/*
 * Loads the "shiftjis" dump with the repository charset set to Shift-JIS. It then checks that
 * revision 2 of Konnichiha.txt begins with the expected Japanese character.
 */
package com.evbevex.fisheye.perforce;

import com.evbevex.fisheye.Path;
import com.evbevex.fisheye.rep.DbException;
import com.evbevex.fisheye.rep.RevInfoKey;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.junit.Assert;
import org.junit.Test;

public class ShiftJISTest extends P4TestBase {

    @Override
    protected String getDumpName() {
        return "shiftjis";
    }

    @Override
    protected String getCharset() {
        return "Shift-JIS";
    }

    @Test
    public void testShiftJISRendering() throws IOException, DbException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        RevInfoKey key = new RevInfoKey(new Path("Konnichiha.txt"), "2");
        cache.getTextRevision(key, baos, null);
        baos.close();
        // Decodes with the encoding the cache reports for this revision rather than the platform
        // default, so a wrong stored encoding shows up as a wrong first character.
        String result = new String(baos.toByteArray(), cache.getTextEncoding(key).name());
        Assert.assertEquals('こ', result.charAt(0));
    }

}
