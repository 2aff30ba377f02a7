/*
 * Exercises AvatarTypeInfo, which holds the configured avatar source (internal, or an external
 * Gravatar-style server with an optional default style) and builds avatar URLs from it. setUp
 * builds an instance from MockConfigParameters and a mocked user; each test switches the source
 * with setType, then checks the instance getters or the static URL builders. The last tests show
 * that the static getAvatarUrl follows whatever type the instance last set, so the two share
 * configuration and the order of calls matters.
 */
package com.atlassian.fisheye.gravatar;

import com.atlassian.fecru.user.FecruUser;
import com.atlassian.fisheye.util.MockConfigParameters;
import com.atlassian.fisheye.util.UseTestSpringContextTestCase;
import com.evbevex.fisheye.config1.AvatarType;
import com.evbevex.fisheye.user.UserManager;
import com.evbevex.fisheye.util.MD5;

import org.mockito.Mockito;

public class AvatarTypeInfoTest extends UseTestSpringContextTestCase {
    private AvatarTypeInfo avatarTypeInfo;
    private AvatarType avatarType;
    private FecruUser user;
    private String emailHash;

    private UserManager userManager;

    @Override
    public void setUp() throws Exception {
        super.setUp();

        userManager = Mockito.mock(UserManager.class);
        avatarTypeInfo = new AvatarTypeInfo(new MockConfigParameters());
        // Fetched once here; testSetType reads flags from this reference after later setType
        // calls, so it relies on setType updating this same object rather than replacing it.
        avatarType = avatarTypeInfo.getAvatarType();

        final String username = "matt";
        final String email = "matt@example.com";

        user = Mockito.mock(FecruUser.class);
        Mockito.when(user.getUsername()).thenReturn(username);
        Mockito.when(user.getEmail()).thenReturn(email);
        // Expected external URLs are built from this hash of the email, while internal URLs use
        // the username.
        emailHash = MD5.hash(email);
    }


    @Override
    public void tearDown() throws Exception {
        avatarTypeInfo = null;
        avatarType = null;
        super.tearDown();
    }

    /**
     * Test it will set the avatar type correctly
     */
    public void testSetType() throws Exception {
        // Internal mode takes no URL or style, so both are passed as null.
        avatarTypeInfo.setType(AvatarTypeInfo.Type.INTERNAL.name(), null, null);
        assertTrue("avatarType should be set to internal",  avatarType.isSetInternal() );
        // Switching to external must both record the URL and clear the internal flag.
        avatarTypeInfo.setType(AvatarTypeInfo.Type.EXTERNAL.name(), "http://www.gravatar.com/avatar/", "");
        assertTrue("avatarType should have URL set", avatarType.isSetUrl());
        assertFalse("avatarType should not be set to internal", avatarType.isSetInternal() );
    }


    /**
     * Test it knows when it's internal
     */
    public void testIsInternal() throws Exception {
        avatarTypeInfo.setType(AvatarTypeInfo.Type.INTERNAL.name(), null, null);
        assertTrue("isInternal should return true",  avatarTypeInfo.isInternal());
        avatarTypeInfo.setType(AvatarTypeInfo.Type.EXTERNAL.name(), "http://www.gravatar.com/avatar/", "");
        assertFalse("isInternal should return false",  avatarTypeInfo.isInternal());
    }


    /**
     * Test it knows when it's external
     */
    public void testIsExternal() throws Exception {
        avatarTypeInfo.setType(AvatarTypeInfo.Type.EXTERNAL.name(), "http://www.gravatar.com/avatar/", "");
        assertTrue("isExternal should return true",  avatarTypeInfo.isExternal());
        avatarTypeInfo.setType(AvatarTypeInfo.Type.INTERNAL.name(), null, null);
        assertFalse("isExternal should return false",  avatarTypeInfo.isExternal());
    }


    /**
     * Test it returns the correct url
     */
    public void testGetUrl() throws Exception {
        avatarTypeInfo.setType(AvatarTypeInfo.Type.INTERNAL.name(), null, null);
        // Internal mode yields the local avatar endpoint; only its shape is checked, so any host
        // ending in /avatar/ passes.
        assertTrue("url should match patten",  avatarTypeInfo.getUrl().matches("http://.+/avatar/"));
        // An empty URL falls back to the public Gravatar address.
        avatarTypeInfo.setType(AvatarTypeInfo.Type.EXTERNAL.name(), "", "");
        assertTrue("url should match patten",  avatarTypeInfo.getUrl().equals("http://www.gravatar.com/avatar/"));
        String avatarUrl = "http://www.mygravatarserver.org/avatar/";
        // A non-empty URL is returned unchanged.
        avatarTypeInfo.setType(AvatarTypeInfo.Type.EXTERNAL.name(), avatarUrl, "");
        assertTrue("url should match patten",  avatarTypeInfo.getUrl().equals(avatarUrl));
    }

    /**
     * Test it return the correct uesr's avatar url
     */
    public void testGetAvatarUrl() throws Exception {
        int size = 60;
        boolean noCache = true;
        boolean deleted = false;
        boolean fullUrls = false;

        // With fullUrls false the result is relative: the /foo prefix, the username, s=size, and
        // noCache=true only because noCache is set.
        String url = AvatarTypeInfo.getAvatarUrl(user, size, noCache, fullUrls, deleted);
        assertEquals("url should be equal", "/foo/avatar/matt?s=60&noCache=true", url);

        // The three-argument overload must match the five-argument call with fullUrls and deleted
        // both false.
        url = AvatarTypeInfo.getAvatarUrl(user, size, noCache);
        assertEquals("url should be equal", "/foo/avatar/matt?s=60&noCache=true", url);

        // A null size falls back to 48, giving s=48.
        url = AvatarTypeInfo.getAvatarUrl(user, null, noCache);
        assertEquals("url should handle null size", "/foo/avatar/matt?s=48&noCache=true", url);

        noCache = false;
        deleted = true;
        fullUrls = false;
        // deleted puts "deleted" in place of the username, and noCache false drops that parameter,
        // giving /foo/avatar/deleted?s=60.
        url = AvatarTypeInfo.getAvatarUrl(user, size, noCache, fullUrls, deleted);
        assertEquals("url should be deleted url regardless of user param", "/foo/avatar/deleted?s=60", url);

        noCache = false;
        deleted = false;
        fullUrls = true;
        url = AvatarTypeInfo.getAvatarUrl(user, size, noCache, fullUrls, deleted);
        assertEquals("url should be deleted url regardless of user param", "http://example.com/foo/avatar/matt?s=60", url);
    }


    /**
     * Test it return the correct deleted avatar url
     */
    public void testGetDeletedAvatarUrl() throws Exception {
        String url = AvatarTypeInfo.getDeletedAvatarUrl(60);
        assertEquals("url should be deleted url", "/foo/avatar/deleted?s=60", url);
        // A null size gives the same default of 48 as getAvatarUrl.
        url = AvatarTypeInfo.getDeletedAvatarUrl(null);
        assertEquals("url should be deleted url", "/foo/avatar/deleted?s=48", url);
    }

    /**
     * Test it return the correct full avatar url
     */
    public void testGetFullAvatarUrl() throws Exception {
        String url = AvatarTypeInfo.getFullAvatarUrl(user, 60);
        assertEquals("url should be deleted url", "http://example.com/foo/avatar/matt?s=60", url);
        url = AvatarTypeInfo.getFullAvatarUrl(user, null);
        assertEquals("url should be deleted url", "http://example.com/foo/avatar/matt?s=48", url);
    }


    /**
     * Test it return the correct fallback url
     */
    public void testGetFallbackAvatarUrl() throws Exception {
        avatarTypeInfo.setType(AvatarTypeInfo.Type.INTERNAL.name(), null, null);

        // In internal mode the result is the full local avatar URL, with the identifier shown here
        // in place of the username.
        String url = avatarTypeInfo.getExternalAvatarUrl(user, 60);
        assertEquals("urls should match", "http://example.com/foo/avatar/702421acbcc8a345b3aaf090f6878814?s=60", url);

        avatarTypeInfo.setType(AvatarTypeInfo.Type.EXTERNAL.name(), "http://www.mygravatarserver.org/", "");

        // In external mode the URL is the configured server, then the email hash, then s=size; an
        // empty style adds d=mm, giving server + hash + ?s=60&d=mm.
        url = avatarTypeInfo.getExternalAvatarUrl(user, 60);
        assertEquals("urls should match", "http://www.mygravatarserver.org/"+emailHash+"?s=60&d=mm", url);
    }


    /**
     * test it returns the correct url for internal and external avatar types
     */
    public void testInternalExternalPolicy() throws Exception {
        avatarTypeInfo.setType(AvatarTypeInfo.Type.INTERNAL.name(), null, null);
        // Internal mode with fullUrls true gives the local URL keyed by username.
        String url = AvatarTypeInfo.getAvatarUrl(user, 60, false, true, false);
        assertEquals("urls should match", "http://example.com/foo/avatar/matt?s=60", url);

        // external, but defaultAvatarStyle is not set
        avatarTypeInfo.setType(AvatarTypeInfo.Type.EXTERNAL.name(), "http://www.mygravatarserver.org/", "");
        // The static call now follows the external setting made on the instance and switches to
        // the email hash on the configured server.
        url = AvatarTypeInfo.getAvatarUrl(user, 60, false, true, false);
        assertEquals("urls should match", "http://www.mygravatarserver.org/"+emailHash+"?s=60&d=mm", url);

        // external, defaultAvatarStyle is set
        avatarTypeInfo.setType(AvatarTypeInfo.Type.EXTERNAL.name(), "http://www.mygravatarserver.org/", "d=identicon");
        // A style of d=identicon replaces the d=mm default in the query.
        url = AvatarTypeInfo.getAvatarUrl(user, 60, false, true, false);
        assertEquals("urls should match", "http://www.mygravatarserver.org/"+emailHash+"?s=60&d=identicon", url);
    }

}
