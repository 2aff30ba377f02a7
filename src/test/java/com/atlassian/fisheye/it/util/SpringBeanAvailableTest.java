/*
 * Checks that a set of Spring beans can be fetched once the sanity instance from RepSanityTestBase
 * is running. Each test looks up one bean in one of three ways: by name, by class, or by class and
 * name. It then casts the result and asserts it is not null. The cast also checks the type: a
 * non-null bean of the wrong type makes the test fail with a ClassCastException instead of passing
 * the null check. whichHandle supplies the sanity1 repository handle that the base class asks for.
 */
package com.atlassian.fisheye.it.util;

import com.atlassian.crucible.maintenance.MaintenanceManager;
import com.atlassian.fecru.user.EffectiveUserProviderImpl;
import com.atlassian.fisheye.plugin.web.helpers.DefaultHelperFactory;
import com.atlassian.fisheye.quartz.QuartzManager;
import com.atlassian.plugin.webresource.servlet.PluginResourceDownload;
import com.evbevex.crucible.hibernate.DBControlFactory;
import com.evbevex.crucible.model.managers.CrucibleUserManager;
import com.evbevex.crucible.model.managers.UnreadFileManager;
import com.evbevex.crucible.model.managers.UnreadManager;
import com.evbevex.fisheye.config.SpringContext;
import com.evbevex.fisheye.crossrepo.PathIndexerCache;
import com.evbevex.fisheye.cvsrep.RepSanityTestBase;
import com.evbevex.fisheye.mail.Mailer;
import com.evbevex.fisheye.rep.RepositoryHandle;
import com.evbevex.fisheye.rep.TestFishEyeInstances;
import com.evbevex.fisheye.support.SystemResourceMonitor;
import com.evbevex.fisheye.syntax.LinkerFactory;
import com.evbevex.fisheye.web.admin.actions.plugins.PluginDataFactory;
import com.evbevex.fisheye.web.util.SafeRedirectChecker;

import org.junit.Assert;
import org.junit.Test;

/**
 * Tests to ensure that all the important Spring beans are available.
 */
public class SpringBeanAvailableTest extends RepSanityTestBase {
    @Test
    public void testDBControlFactory() {
        // Lookup by bean name alone; the string must match the registered name exactly.
        DBControlFactory dbControlFactory = (DBControlFactory) SpringContext.getComponent("dbControlFactory");
        Assert.assertNotNull(dbControlFactory);
    }

    @Test
    public void testPluginResourceDownload() {
        // Lookup by both class and name, so the named bean must also be of the given type.
        PluginResourceDownload pluginDownload = (PluginResourceDownload) SpringContext.getComponent(PluginResourceDownload.class, "pluginDownload");
        Assert.assertNotNull(pluginDownload);
    }

    @Test
    public void testUnreadFileManager() {
        // Lookup by class alone; no bean name is involved.
        UnreadFileManager unreadFileManager = (UnreadFileManager) SpringContext.getComponentByClass(UnreadFileManager.class);
        Assert.assertNotNull(unreadFileManager);
    }

    @Test
    public void testMailer() {
        Mailer mailer = (Mailer) SpringContext.getComponentByClass(Mailer.class);
        Assert.assertNotNull(mailer);
    }

    @Test
    public void testCrucibleUserManager() {
        // The same bean is fetched twice, first by name alone and then by class and name, so both
        // lookup forms are covered.
        CrucibleUserManager crucibleUserManager = (CrucibleUserManager) SpringContext.getComponent("crucibleUserManager");
        Assert.assertNotNull(crucibleUserManager);
        crucibleUserManager = (CrucibleUserManager) SpringContext.getComponent(CrucibleUserManager.class, "crucibleUserManager");
        Assert.assertNotNull(crucibleUserManager);
    }

    @Test
    public void testUnreadManager() {
        UnreadManager unreadManager = (UnreadManager) SpringContext.getComponent("unreadManager");
        Assert.assertNotNull(unreadManager);
    }

    @Test
    public void testPathIndexerCache() {
        PathIndexerCache pathIndexerCache = (PathIndexerCache) SpringContext.getComponent(PathIndexerCache.class, "pathIndexerCache");
        Assert.assertNotNull(pathIndexerCache);
    }

    @Test
    public void testMaintenanceManager() {
        // Name-only lookup, so only the cast checks the type of the returned bean.
        MaintenanceManager maintenanceManager = (MaintenanceManager) SpringContext.getComponent("maintenanceManager");
        Assert.assertNotNull(maintenanceManager);
    }

    @Test
    public void testLinkerFactory() {
        LinkerFactory linkerFactory = (LinkerFactory) SpringContext.getComponent("linkerFactory");
        Assert.assertNotNull(linkerFactory);
    }

    @Test
    public void testSafeRedirectChecker() {
        SafeRedirectChecker safeRedirectChecker = (SafeRedirectChecker) SpringContext.getComponentByClass(SafeRedirectChecker.class);
        Assert.assertNotNull(safeRedirectChecker);
    }

    @Test
    public void testHelperFactory() {
        // The cast is to the concrete DefaultHelperFactory, so the bean must be that class or a
        // subclass of it, not just some other implementation.
        DefaultHelperFactory helperFactory = (DefaultHelperFactory) SpringContext.getComponent("helperFactory");
        Assert.assertNotNull(helperFactory);
    }

    @Test
    public void testEffectiveUserProvider() {
        // This one also casts to a concrete implementation class, EffectiveUserProviderImpl.
        EffectiveUserProviderImpl effectiveUserProvider = (EffectiveUserProviderImpl)  SpringContext.getComponent(EffectiveUserProviderImpl.class, "effectiveUserProvider");
        Assert.assertNotNull(effectiveUserProvider);
    }

    @Test
    public void testQuartzManager() {
        QuartzManager quartzManager = (QuartzManager) SpringContext.getComponent("quartzManager");
        Assert.assertNotNull(quartzManager);
    }

    @Test
    public void testSystemResourceMonitor() {
        // This bean name starts with a capital letter, unlike the others, and lookups are exact,
        // so it must stay spelled as it is registered.
        SystemResourceMonitor systemResourceMonitor = (SystemResourceMonitor) SpringContext.getComponent(SystemResourceMonitor.class, "SystemResourceMonitor");
        Assert.assertNotNull(systemResourceMonitor);
    }

    @Test
    public void testPluginDataFactory() {
        // Name-only lookup of the plugin data factory; a null result fails the assertion.
        PluginDataFactory pdf = (PluginDataFactory) SpringContext.getComponent("pluginDataFactory");
        Assert.assertNotNull(pdf);
    }

    @Override
    protected RepositoryHandle whichHandle() throws Exception {
        // Supplies the sanity1 repository handle that RepSanityTestBase asks for.
        return TestFishEyeInstances.getSanity1Repos();
    }
}
