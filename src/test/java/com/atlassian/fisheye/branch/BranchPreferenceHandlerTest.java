/*
 * Checks the boolean that BranchPreferenceHandler.upgradeLastSelectedBranchPref returns, which the
 * assertion messages treat as whether the branch cookie should be cleared. Three cases are
 * covered: a preference holding data returns true, an empty or null preference returns false, and
 * a null user returns true. For the null user, the test also checks that no transaction is run
 * through the mocked TxTemplate.
 */
package com.atlassian.fisheye.branch;

import com.atlassian.crucible.spi.TxCallback;
import com.atlassian.fecru.properties.UserRepositoryPropertyManager;
import com.atlassian.fecru.user.EffectiveUserProvider;
import com.atlassian.fecru.user.FecruUser;
import com.atlassian.fisheye.spi.TxTemplate;
import com.evbevex.fisheye.web.BranchSelectorPref;

import org.json.JSONObject;
import org.junit.Assert;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.Matchers;
import org.mockito.Mockito;
import org.mockito.MockitoAnnotations;
import org.mockito.runners.MockitoJUnitRunner;

/**
 * The runner fills the three annotated fields with fresh mocks before each test, and no test stubs
 * them, so any call on them returns Mockito defaults.
 */
@RunWith(MockitoJUnitRunner.class)
public class BranchPreferenceHandlerTest
{
    @MockitoAnnotations.Mock
    EffectiveUserProvider effectiveUserProvider;
    @MockitoAnnotations.Mock
    TxTemplate txTemplate;
    @MockitoAnnotations.Mock
    UserRepositoryPropertyManager propertyManager;

    @Test
    public void testCookieRequiresClearingOnExistingData() throws Exception
    {
        BranchPreferenceHandler handler = new BranchPreferenceHandler(txTemplate, propertyManager, effectiveUserProvider);
        FecruUser user = new FecruUser("user");
        // One repository key mapped to an empty object is enough to make the preference count as
        // holding data.
        JSONObject json = new JSONObject("{\"repo1\":{}}");
        BranchSelectorPref branchPref = new BranchSelectorPref(json);
        boolean shouldClearCookie = handler.upgradeLastSelectedBranchPref(user, branchPref);
        Assert.assertTrue("should clear cookie with non empty branchPref", shouldClearCookie);
    }

    @Test
    public void testCookieNotClearedOnNoData() throws Exception
    {
        BranchPreferenceHandler handler = new BranchPreferenceHandler(txTemplate, propertyManager, effectiveUserProvider);
        FecruUser user = new FecruUser("user");
        JSONObject json = new JSONObject("{}");
        BranchSelectorPref branchPref = new BranchSelectorPref(json);
        boolean shouldClearCookie = handler.upgradeLastSelectedBranchPref(user, branchPref);
        Assert.assertFalse("should not clear cookie on empty branchPref", shouldClearCookie);
        // A null preference for a known user is handled like an empty one and also gives false.
        shouldClearCookie = handler.upgradeLastSelectedBranchPref(user, null);
        Assert.assertFalse("should not clear cookie on null branchPref", shouldClearCookie);
    }

    @Test
    public void testCookieClearedOnAnonUser() throws Exception
    {
        BranchPreferenceHandler handler = new BranchPreferenceHandler(txTemplate, propertyManager, effectiveUserProvider);
        // With a null user the result is true even though the preference is null, so the
        // anonymous-user case is decided before the preference is looked at.
        boolean shouldClearCookie = handler.upgradeLastSelectedBranchPref(null, null);
        Assert.assertTrue("should clear cookie with on anon user", shouldClearCookie);
    }

    @Test
    public void testNoTransactionOnAnonUser() throws Exception
    {
        BranchPreferenceHandler handler = new BranchPreferenceHandler(txTemplate, propertyManager, effectiveUserProvider);
        handler.upgradeLastSelectedBranchPref(null, null);
        // The typed any() matcher accepts any TxCallback, so this fails if execute is called at
        // all on the anonymous path.
        Mockito.verify(txTemplate, Mockito.never()).execute(Matchers.<TxCallback<Void>>any());
    }
}
