/*
 * Checks how AvailableLicensedUsersExceededMessageSource turns the license manager's excess-user
 * counts into system messages. Each test stubs both counts on a mock, then getMessages wraps the
 * mock in a new source and asks it for messages. When either count is positive there must be one
 * admin-only message with the license-exceeded help link and no dismissal property. When both
 * counts are zero the list must be empty.
 */
package com.evbevex.fisheye.license;

import com.atlassian.fecru.license.AvailableLicensedUsersExceededMessageSource;
import com.atlassian.fecru.license.LicenseManager;
import com.evbevex.crucible.util.HelpUtil;
import com.evbevex.fisheye.web.filters.SystemMessage;

import java.util.List;

import org.hamcrest.Matchers;
import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;
import org.mockito.Mockito;

public class AvailableLicensedUsersExceededMessageSourceTest
{
	/**
	 * A fresh mock is made before each test, so stubs never carry over from one test to the next.
	 */
	private LicenseManager licenseManager;

	@Before
	public void setUp() throws Exception
	{
		licenseManager = Mockito.mock(LicenseManager.class);
	}

	@Test
	public void testLicenseMessageShownForExceededFishEyeUsers() throws Exception
	{
		Mockito.when(licenseManager.getExcessFEUsers()).thenReturn(1);
		Mockito.when(licenseManager.getExcessCruUsers()).thenReturn(0);
		List<SystemMessage> messageList = getMessages();
		assertMessage(messageList, "You have exceeded the maximum number of users for Fisheye.");
	}

	@Test
	public void testLicenseMessageShownForExceededCrucibleEyeUsers() throws Exception
	{
		Mockito.when(licenseManager.getExcessFEUsers()).thenReturn(0);
		Mockito.when(licenseManager.getExcessCruUsers()).thenReturn(1);
		List<SystemMessage> messageList = getMessages();
		assertMessage(messageList, "You have exceeded the maximum number of users for Crucible.");
	}

	@Test
	public void testLicenseMessageIsNotShownWhenLimitsAreNotExceeded() throws Exception
	{
		Mockito.when(licenseManager.getExcessFEUsers()).thenReturn(0);
		Mockito.when(licenseManager.getExcessCruUsers()).thenReturn(0);
		List<SystemMessage> messageList = getMessages();
		Assert.assertThat(messageList, Matchers.is(Matchers.empty()));
	}

	private List<SystemMessage> getMessages() throws Exception
	{
		// The argument is null, so these cases only pass if the source builds its messages without
		// it.
		return new AvailableLicensedUsersExceededMessageSource(licenseManager).getMessages(null);
	}

	private static void assertMessage(List<SystemMessage> messageList, String message)
	{
		// Each caller sets exactly one count to 1, so exactly one message is expected, not one per
		// product.
		Assert.assertEquals(1L, messageList.size());
        final SystemMessage systemMessage = messageList.get(0);
        Assert.assertThat(systemMessage.getText(), Matchers.is(message));
        Assert.assertThat(systemMessage.getUrl(), Matchers.is(HelpUtil.getFishEyeHelpPath("fisheye.license.exceeded")));
        Assert.assertTrue(systemMessage.isAdminOnly());
        // An empty dismissal property means the message offers no way to be dismissed.
        Assert.assertFalse(systemMessage.getMessageDismissedProperty().isPresent());
	}
}
