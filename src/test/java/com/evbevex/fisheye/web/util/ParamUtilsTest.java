package com.evbevex.fisheye.web.util;

import com.evbevex.fisheye.util.Interval;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class ParamUtilsTest {

    /** ConfigRssAction writes the span into the feed URL as "feedspan=..."; ChangelogServlet reads it back */
    @Test
    public void feedSpanWrittenIntoTheFeedUrlIsReadBack() {
        Interval span = ParamUtils.parseSpan("2 weeks", null);
        // toString(true) drops the space so the span fits in a URL: "2 weeks" becomes "2weeks",
        // which parses back to the same length.
        String inUrl = span.toString(true);
        assertEquals("2weeks", inUrl);
        assertEquals(span.getValueInMillis(), ParamUtils.parseSpan(inUrl, null).getValueInMillis());
        assertEquals("2 weeks", span.toString());
        assertNull(ParamUtils.parseSpan("forever", null));
    }
}
