/*
 * Checks that MultiPathResource, given a base resource that reports it does not exist, returns
 * null from addPath and does not pass the path on to that base.
 */
package com.evbevex.fisheye.web.jetty;

import org.eclipse.jetty.util.resource.FileResource;
import org.eclipse.jetty.util.resource.Resource;
import org.junit.Test;

import static org.junit.Assert.assertNull;
import static org.mockito.Matchers.any;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.times;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

public class MultiPathResourceTest {
    @Test
    public void testDoesntAddWhenBaseResourceDoesntExist() throws Exception {
        FileResource notExisting = mock(FileResource.class);

        // Only exists() is stubbed, so the test depends on nothing else about the mocked base
        // resource.
        when(notExisting.exists()).thenReturn(false);

        MultiPathResource multiPathResource = new MultiPathResource(notExisting);

        Resource resource = multiPathResource.addPath("some path");
        assertNull("Resource should not exist", resource);
        
        // The base's existence must be checked exactly once, and addPath must never reach the
        // base, whatever string it is given.
        verify(notExisting,times(1)).exists();
        verify(notExisting,times(0)).addPath((String) any());
    }
}
