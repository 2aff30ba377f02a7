/*
 * Tests that AbstractLoginItemConverter turns a LogItem into ActivityItemData, using an anonymous
 * subclass that supplies only a type, one action and no custom data. setUp wires a mocked
 * RequestContext into the converter and stubs the root config and config parameters with the same
 * site URL. The two tests differ only in whether the request context yields a live
 * HttpServletRequest, which decides the base of the user's avatar URL: the configured site URL
 * when there is none, the request's scheme, host and context path when there is one.
 */
package com.atlassian.fecru.activityitem.logitem;

import com.atlassian.fecru.activityitem.ActivityItemData;
import com.atlassian.fecru.activityitem.ActivityItemDataService;
import com.atlassian.fecru.user.FecruUser;
import com.atlassian.fecru.web.RequestContext;
import com.atlassian.fisheye.gravatar.AvatarTypeInfo;
import com.evbevex.crucible.model.LogItem;
import com.evbevex.fisheye.config.ConfigParameters;
import com.evbevex.fisheye.config.RootConfigRule;
import com.google.common.collect.ImmutableSet;

import java.io.Serializable;
import java.util.Date;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import javax.annotation.Nullable;
import javax.servlet.http.HttpServletRequest;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.mockito.Mockito;

import static org.hamcrest.CoreMatchers.equalTo;
import static org.hamcrest.CoreMatchers.notNullValue;
import static org.hamcrest.core.Is.is;
import static org.hamcrest.core.StringStartsWith.startsWith;
import static org.junit.Assert.assertThat;
import static org.mockito.Mockito.RETURNS_DEEP_STUBS;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

public class AbstractLoginItemConverterTest {
    @Rule
    public RootConfigRule rootConfigRule = new RootConfigRule();
    private AbstractLoginItemConverter abstractLoginItemConverter;
    private RequestContext requestContextMock;
    private FecruUser user10;
    /**
     * Returned by the subclass's type() and asserted back from the converted item, so the
     * converter must copy its own type into the result.
     */
    private ActivityItemDataService.Type logItemType = ActivityItemDataService.Type.REVIEW_CREATED;
    private String action;
    private LogItem logItem;
    /**
     * Shared by the root config and config parameter stubs, and checked as the avatar URL prefix
     * when no request is present.
     */
    private String configSiteUrl = "http://fecru:8080";
    /**
     * Empty so the configured context path adds nothing after the site URL.
     */
    private String configContext = "";

    @Before
    public void setUp() throws Exception {
        action = "action1";

        // The subclass returns null custom data, so these tests exercise only the common fields
        // the abstract converter fills in itself.
        abstractLoginItemConverter = new AbstractLoginItemConverter() {
            @Nullable
            @Override
            protected Map<String, Serializable> getCustomDataFor(LogItem logItem) {
                return null;
            }

            @Override
            public ActivityItemDataService.Type type() {
                return logItemType;
            }

            @Override
            public Set<String> actions() {
                return ImmutableSet.of(action);
            }
        };

        requestContextMock = mock(RequestContext.class);
        user10 = new FecruUser(10, "user10");
        abstractLoginItemConverter.setRequestContext(requestContextMock);
        // Only the action and the user are set; every other constructor argument is null, which
        // the converter must tolerate.
        logItem = new LogItem(action, null, user10, null, null, null, null);
        // A create date is required because the first test compares the item's creation time
        // against it.
        logItem.setCreateDate(new Date());
        // With id 99 the expected activity item id becomes "logItem99".
        logItem.setId(99);

        // root config mock
        when(rootConfigRule.getRootConfig().getContextPath()).thenReturn(configContext);
        when(rootConfigRule.getRootConfig().getSiteURL()).thenReturn(configSiteUrl);

        // config params mock
        ConfigParameters configParameters = Mockito.mock(ConfigParameters.class, RETURNS_DEEP_STUBS);
        when(configParameters.getSiteURL()).thenReturn(configSiteUrl);
        when(configParameters.getAvatarType().isSetUrl()).thenReturn(false);

        // constructed only for its side effect on the avatar settings
        new AvatarTypeInfo(configParameters);
    }

    @Test
    public void testApplyWhenNoRequestAvailable() throws Exception {
        // An empty Optional models a call made outside any HTTP request, such as a background job.
        when(requestContextMock.getRequest()).thenReturn(Optional.empty());
        ActivityItemData activityItemData = abstractLoginItemConverter.apply(logItem);
        assertThat(activityItemData.type, equalTo(logItemType));
        // Both sides are compared as epoch milliseconds, so the ZonedDateTime must keep the log
        // item's instant exactly.
        assertThat(activityItemData.created.toInstant().toEpochMilli(), equalTo(logItem.getCreateDateTime()));
        assertThat(activityItemData.id, equalTo("logItem" + logItem.getId()));
        assertThat(activityItemData.user, is(notNullValue()));
        assertThat(activityItemData.user.getUserName(), equalTo(user10.getUsername()));
        assertThat(activityItemData.user.getDisplayName(), equalTo(user10.getDisplayName()));
        assertThat(activityItemData.user.getAvatarUrl(), startsWith(configSiteUrl));
    }

    @Test
    public void testApplyWhenRequestAvailable() throws Exception {
        HttpServletRequest httpServletRequestMock = mock(HttpServletRequest.class);
        when(httpServletRequestMock.getScheme()).thenReturn("https");
        when(httpServletRequestMock.getServerName()).thenReturn("MY_FECRU");
        when(httpServletRequestMock.getServerPort()).thenReturn(443);
        when(httpServletRequestMock.getContextPath()).thenReturn("/mycontext");
        when(requestContextMock.getRequest()).thenReturn(Optional.of(httpServletRequestMock));

        ActivityItemData activityItemData = abstractLoginItemConverter.apply(logItem);
        assertThat(activityItemData.user, is(notNullValue()));
        assertThat(activityItemData.user.getUserName(), equalTo(user10.getUsername()));
        assertThat(activityItemData.user.getDisplayName(), equalTo(user10.getDisplayName()));
        // Port 443 is stubbed but the expected prefix has no ":443", so the default HTTPS port
        // must not appear in the URL.
        assertThat(activityItemData.user.getAvatarUrl(), startsWith("https://MY_FECRU/mycontext"));
    }
}
