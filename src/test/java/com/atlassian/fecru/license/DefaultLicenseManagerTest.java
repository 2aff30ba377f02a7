/*
 * Tests DefaultLicenseManager against a mocked event publisher and permission manager, with a root
 * config supplied by RootConfigRule. setUp makes the root config return a mocked Config, whose
 * getLicense returns a mocked LicenseType. Each updateLicenses test stubs the stored Fisheye and
 * Crucible strings and their set flags, then calls updateLicenses with new strings. It then
 * verifies that either nothing is published, saved or refreshed, or that the changed value is
 * written, one LicenseChangedEvent goes out, and the config is saved and refreshed once. The
 * user-count tests stub countUsersWithPermission for each permission type, and the excess tests
 * first load a config file through prepareRealConfigXML.
 */
package com.atlassian.fecru.license;

import com.atlassian.event.api.EventPublisher;
import com.atlassian.fisheye.user.permissions.GlobalPermissionManager;
import com.atlassian.fisheye.user.permissions.GlobalPermissionType;
import com.evbevex.fisheye.config.ConfigException;
import com.evbevex.fisheye.config.RootConfig;
import com.evbevex.fisheye.config.RootConfigRule;
import com.evbevex.fisheye.config1.ConfigDocument;
import com.evbevex.fisheye.config1.LicenseType;

import java.io.IOException;

import org.junit.Assert;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;

import static org.mockito.Matchers.any;
import static org.mockito.Matchers.eq;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.times;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.verifyZeroInteractions;
import static org.mockito.Mockito.when;

/**
 * setUp runs before each test, so every test starts with fresh mocks and a new manager. The fields
 * hold those mocks so test bodies can stub and verify them after the manager is built.
 */
public class DefaultLicenseManagerTest
{
    /**
     * Resource path handed to the rule's loadRootConfigFile. Only the excess-user tests use it.
     */
    private static final String CONFIG_XML = "configs/empty.xml";

    /**
     * Built in setUp, and rebuilt by prepareRealConfigXML so that it wraps the file-loaded root
     * config.
     */
    private LicenseManager licenseManager;

    private EventPublisher eventPublisher;

    /**
     * Held so the tests can verify saveConfig and refreshLicenses on it. prepareRealConfigXML
     * replaces it.
     */
    private RootConfig rootConfig;

    private ConfigDocument.Config config;

    /**
     * The mocked license element that updateLicenses reads from and writes to through the mocked
     * config.
     */
    private LicenseType licenseType;

    /**
     * Source of the user counts. Stubs on it still reach the manager after prepareRealConfigXML,
     * because the same mock is passed to the new manager.
     */
    private GlobalPermissionManager globalPermissionManager;

    /**
     * JUnit makes a new rule instance for each test and applies it around that test.
     */
    @Rule
    public RootConfigRule rootConfigRule = new RootConfigRule();

    @Before
    public void setUp() throws Exception
    {

        // Mockito's when() on getConfig below only works if this returns a Mockito mock or spy.
        rootConfig = rootConfigRule.getRootConfig();
        eventPublisher = mock(EventPublisher.class);
        config = mock(ConfigDocument.Config.class);
        licenseType = mock(LicenseType.class);
        globalPermissionManager =  mock(GlobalPermissionManager.class);

        // The stubbing chain rootConfig, then config, then licenseType is how the manager reaches
        // the stored licenses while setUp wires the mocks.
        when(config.getLicense()).thenReturn(licenseType);
        when(rootConfig.getConfig()).thenReturn(config);

        // Built after the stubs, so any reads the constructor makes already see the mocked license
        // element.
        licenseManager = new DefaultLicenseManager(rootConfig, eventPublisher, globalPermissionManager);
    }

    @Test
    public void testEmptyStringLicenseIsDisabledLicense() throws Exception
    {
        // The stored Fisheye value is the literal "Disabled", and the stored Crucible value equals
        // the string passed below.
        when(licenseType.getFisheye()).thenReturn("Disabled");
        when(licenseType.getCrucible()).thenReturn("qMqRmLENIjGEKbtAQbwVtoXVqNopDBekhJgDJubIwKdUIJ\n" +
                "mi2K2Bt6jt>dPQ0JYUoUcHMb2KXb<MWDz<WhaHUfybkCt0\n" +
                "mqOOWwRNQMMPQMNoqQQWuQonQnpNRmmMNRVSstXsSXTxSP\n" +
                "WvtoTTwwuPMmnonnnmUUqmvrqmsummmmmUUqmvrqmsummm\n" +
                "mmUU1qiXppfXkWGqvWCqaUUnmmmm");

        // Both set flags are true, so the stored values count as present.
        when(licenseType.isSetCrucible()).thenReturn(true);
        when(licenseType.isSetFisheye()).thenReturn(true);

        // Passing "" for Fisheye over a stored "Disabled", with an identical Crucible string, must
        // count as no change.
        licenseManager.updateLicenses("", "qMqRmLENIjGEKbtAQbwVtoXVqNopDBekhJgDJubIwKdUIJ\n" +
                "mi2K2Bt6jt>dPQ0JYUoUcHMb2KXb<MWDz<WhaHUfybkCt0\n" +
                "mqOOWwRNQMMPQMNoqQQWuQonQnpNRmmMNRVSstXsSXTxSP\n" +
                "WvtoTTwwuPMmnonnnmUUqmvrqmsummmmmUUqmvrqmsummm\n" +
                "mmUU1qiXppfXkWGqvWCqaUUnmmmm");

        // With no change, no event is published and the config is neither saved nor refreshed.
        verifyZeroInteractions(eventPublisher);
        verify(rootConfig, never()).saveConfig();
        verify(rootConfig, never()).refreshLicenses();
    }

    /**
     * Same setup as the empty-string case, but it checks that a null Fisheye argument is also
     * treated as matching the stored "Disabled".
     */
    @Test
    public void testNullLicenseIsDisabledLicense() throws Exception
    {
        when(licenseType.getFisheye()).thenReturn("Disabled");
        when(licenseType.getCrucible()).thenReturn("qMqRmLENIjGEKbtAQbwVtoXVqNopDBekhJgDJubIwKdUIJ\n" +
                "mi2K2Bt6jt>dPQ0JYUoUcHMb2KXb<MWDz<WhaHUfybkCt0\n" +
                "mqOOWwRNQMMPQMNoqQQWuQonQnpNRmmMNRVSstXsSXTxSP\n" +
                "WvtoTTwwuPMmnonnnmUUqmvrqmsummmmmUUqmvrqmsummm\n" +
                "mmUU1qiXppfXkWGqvWCqaUUnmmmm");
        when(licenseType.isSetCrucible()).thenReturn(true);
        when(licenseType.isSetFisheye()).thenReturn(true);

        // A null here must not cause a write, an event or a save.
        licenseManager.updateLicenses(null, "qMqRmLENIjGEKbtAQbwVtoXVqNopDBekhJgDJubIwKdUIJ\n" +
                "mi2K2Bt6jt>dPQ0JYUoUcHMb2KXb<MWDz<WhaHUfybkCt0\n" +
                "mqOOWwRNQMMPQMNoqQQWuQonQnpNRmmMNRVSstXsSXTxSP\n" +
                "WvtoTTwwuPMmnonnnmUUqmvrqmsummmmmUUqmvrqmsummm\n" +
                "mmUU1qiXppfXkWGqvWCqaUUnmmmm");

        verifyZeroInteractions(eventPublisher);
        verify(rootConfig, never()).saveConfig();
        verify(rootConfig, never()).refreshLicenses();
    }

    /**
     * Both stored strings equal the ones passed in, so updateLicenses must do nothing.
     */
    @Test
    public void testWhenLicensesNotChangedNothingHappens() throws Exception
    {
        when(licenseType.getFisheye()).thenReturn("qpRopEjwRRsNNcldkLAJnDearOREObjJrOxwuRdaQHgsnkf\n" +
                "mj2KhRwOjUSbPWZCt>0QzX3o2L05Ge<GJPJIAuLT8Oyt4Lz\n" +
                "rrNoXXNqnrmrnNNMrmRTXPnPmqQRQnRPQqTxsVtVuVXXsOW\n" +
                "VSrwssvXoNpqnnonmUUqmvrqmsummmmmUUqmvrqmsummmmm\n" +
                "UU1qiXppfXkWGqvWCqaUUnmmmm");
        when(licenseType.getCrucible()).thenReturn("qMqRmLENIjGEKbtAQbwVtoXVqNopDBekhJgDJubIwKdUIJ\n" +
                "mi2K2Bt6jt>dPQ0JYUoUcHMb2KXb<MWDz<WhaHUfybkCt0\n" +
                "mqOOWwRNQMMPQMNoqQQWuQonQnpNRmmMNRVSstXsSXTxSP\n" +
                "WvtoTTwwuPMmnonnnmUUqmvrqmsummmmmUUqmvrqmsummm\n" +
                "mmUU1qiXppfXkWGqvWCqaUUnmmmm");
        // Both flags are true, so the stored values are present and compared as they stand.
        when(licenseType.isSetCrucible()).thenReturn(true);
        when(licenseType.isSetFisheye()).thenReturn(true);

        licenseManager.updateLicenses("qpRopEjwRRsNNcldkLAJnDearOREObjJrOxwuRdaQHgsnkf\n" +
                "mj2KhRwOjUSbPWZCt>0QzX3o2L05Ge<GJPJIAuLT8Oyt4Lz\n" +
                "rrNoXXNqnrmrnNNMrmRTXPnPmqQRQnRPQqTxsVtVuVXXsOW\n" +
                "VSrwssvXoNpqnnonmUUqmvrqmsummmmmUUqmvrqmsummmmm\n" +
                "UU1qiXppfXkWGqvWCqaUUnmmmm", "qMqRmLENIjGEKbtAQbwVtoXVqNopDBekhJgDJubIwKdUIJ\n" +
                "mi2K2Bt6jt>dPQ0JYUoUcHMb2KXb<MWDz<WhaHUfybkCt0\n" +
                "mqOOWwRNQMMPQMNoqQQWuQonQnpNRmmMNRVSstXsSXTxSP\n" +
                "WvtoTTwwuPMmnonnnmUUqmvrqmsummmmmUUqmvrqmsummm\n" +
                "mmUU1qiXppfXkWGqvWCqaUUnmmmm");

        // Equal inputs produce no event and no save or refresh.
        verifyZeroInteractions(eventPublisher);
        verify(rootConfig, never()).saveConfig();
        verify(rootConfig, never()).refreshLicenses();
    }

    /**
     * Crucible starts unset, with isSetCrucible false and a stored "", and a Crucible key is
     * supplied. The Fisheye input "" matches the stored "".
     */
    @Test
    public void testWhenCruLicensesAreUpdated() throws Exception
    {
        when(licenseType.getFisheye()).thenReturn("");
        when(licenseType.getCrucible()).thenReturn("");
        when(licenseType.isSetCrucible()).thenReturn(false);
        when(licenseType.isSetFisheye()).thenReturn(true);

        // Only the Crucible argument differs from what is stored.
        licenseManager.updateLicenses("", "qMqRmLENIjGEKbtAQbwVtoXVqNopDBekhJgDJubIwKdUIJ\n" +
                "mi2K2Bt6jt>dPQ0JYUoUcHMb2KXb<MWDz<WhaHUfybkCt0\n" +
                "mqOOWwRNQMMPQMNoqQQWuQonQnpNRmmMNRVSstXsSXTxSP\n" +
                "WvtoTTwwuPMmnonnnmUUqmvrqmsummmmmUUqmvrqmsummm\n" +
                "mmUU1qiXppfXkWGqvWCqaUUnmmmm");

        // The supplied key must be written through setCrucible exactly once.
        verify(licenseType, times(1)).setCrucible(eq("qMqRmLENIjGEKbtAQbwVtoXVqNopDBekhJgDJubIwKdUIJ\n" +
                "mi2K2Bt6jt>dPQ0JYUoUcHMb2KXb<MWDz<WhaHUfybkCt0\n" +
                "mqOOWwRNQMMPQMNoqQQWuQonQnpNRmmMNRVSstXsSXTxSP\n" +
                "WvtoTTwwuPMmnonnnmUUqmvrqmsummmmmUUqmvrqmsummm\n" +
                "mmUU1qiXppfXkWGqvWCqaUUnmmmm"));

        // After the write, exactly one event, one save and one refresh are expected.
        verify(eventPublisher, times(1)).publish(any(LicenseChangedEvent.class));
        verify(rootConfig, times(1)).saveConfig();
        verify(rootConfig, times(1)).refreshLicenses();
    }

    /**
     * Mirror of the Crucible case: Fisheye is unset and gets a key, while the Crucible input ""
     * matches the stored "".
     */
    @Test
    public void testWhenFeLicensesAreUpdated() throws Exception
    {
        when(licenseType.getFisheye()).thenReturn("");
        when(licenseType.getCrucible()).thenReturn("");
        when(licenseType.isSetCrucible()).thenReturn(true);
        when(licenseType.isSetFisheye()).thenReturn(false);

        // Only the Fisheye argument differs from what is stored.
        licenseManager.updateLicenses("qpRopEjwRRsNNcldkLAJnDearOREObjJrOxwuRdaQHgsnkf\n" +
                "mj2KhRwOjUSbPWZCt>0QzX3o2L05Ge<GJPJIAuLT8Oyt4Lz\n" +
                "rrNoXXNqnrmrnNNMrmRTXPnPmqQRQnRPQqTxsVtVuVXXsOW\n" +
                "VSrwssvXoNpqnnonmUUqmvrqmsummmmmUUqmvrqmsummmmm\n" +
                "UU1qiXppfXkWGqvWCqaUUnmmmm", "");

        // The new Fisheye key must be written exactly once.
        verify(licenseType, times(1)).setFisheye(eq("qpRopEjwRRsNNcldkLAJnDearOREObjJrOxwuRdaQHgsnkf\n" +
                "mj2KhRwOjUSbPWZCt>0QzX3o2L05Ge<GJPJIAuLT8Oyt4Lz\n" +
                "rrNoXXNqnrmrnNNMrmRTXPnPmqQRQnRPQqTxsVtVuVXXsOW\n" +
                "VSrwssvXoNpqnnonmUUqmvrqmsummmmmUUqmvrqmsummmmm\n" +
                "UU1qiXppfXkWGqvWCqaUUnmmmm"));

        verify(eventPublisher, times(1)).publish(any(LicenseChangedEvent.class));
        verify(rootConfig, times(1)).saveConfig();
        verify(rootConfig, times(1)).refreshLicenses();
    }

    /**
     * Both stored values are "" and both inputs are new keys, so both products change in one call.
     */
    @Test
    public void testWhenFeCruChangedLicensesAreUpdated() throws Exception
    {
        when(licenseType.getFisheye()).thenReturn("");
        when(licenseType.getCrucible()).thenReturn("");
        when(licenseType.isSetCrucible()).thenReturn(true);
        when(licenseType.isSetFisheye()).thenReturn(true);

        licenseManager.updateLicenses("qpRopEjwRRsNNcldkLAJnDearOREObjJrOxwuRdaQHgsnkf\n" +
                "mj2KhRwOjUSbPWZCt>0QzX3o2L05Ge<GJPJIAuLT8Oyt4Lz\n" +
                "rrNoXXNqnrmrnNNMrmRTXPnPmqQRQnRPQqTxsVtVuVXXsOW\n" +
                "VSrwssvXoNpqnnonmUUqmvrqmsummmmmUUqmvrqmsummmmm\n" +
                "UU1qiXppfXkWGqvWCqaUUnmmmm", "qMqRmLENIjGEKbtAQbwVtoXVqNopDBekhJgDJubIwKdUIJ\n" +
                "mi2K2Bt6jt>dPQ0JYUoUcHMb2KXb<MWDz<WhaHUfybkCt0\n" +
                "mqOOWwRNQMMPQMNoqQQWuQonQnpNRmmMNRVSstXsSXTxSP\n" +
                "WvtoTTwwuPMmnonnnmUUqmvrqmsummmmmUUqmvrqmsummm\n" +
                "mmUU1qiXppfXkWGqvWCqaUUnmmmm");

        // Each changed product is written once through its own setter.
        verify(licenseType, times(1)).setFisheye(eq("qpRopEjwRRsNNcldkLAJnDearOREObjJrOxwuRdaQHgsnkf\n" +
                "mj2KhRwOjUSbPWZCt>0QzX3o2L05Ge<GJPJIAuLT8Oyt4Lz\n" +
                "rrNoXXNqnrmrnNNMrmRTXPnPmqQRQnRPQqTxsVtVuVXXsOW\n" +
                "VSrwssvXoNpqnnonmUUqmvrqmsummmmmUUqmvrqmsummmmm\n" +
                "UU1qiXppfXkWGqvWCqaUUnmmmm"));
        verify(licenseType, times(1)).setCrucible(eq("qMqRmLENIjGEKbtAQbwVtoXVqNopDBekhJgDJubIwKdUIJ\n" +
                "mi2K2Bt6jt>dPQ0JYUoUcHMb2KXb<MWDz<WhaHUfybkCt0\n" +
                "mqOOWwRNQMMPQMNoqQQWuQonQnpNRmmMNRVSstXsSXTxSP\n" +
                "WvtoTTwwuPMmnonnnmUUqmvrqmsummmmmUUqmvrqmsummm\n" +
                "mmUU1qiXppfXkWGqvWCqaUUnmmmm"));

        // One event, one save and one refresh are expected for the whole call, not one per
        // product.
        verify(eventPublisher, times(1)).publish(any(LicenseChangedEvent.class));
        verify(rootConfig, times(1)).saveConfig();
        verify(rootConfig, times(1)).refreshLicenses();
    }

    /**
     * Fisheye is stored as "", and the literal "Evaluation" is passed for it. The Crucible
     * argument is a different string from the stored one, and the test does not check whether it
     * is written.
     */
    @Test
    public void testWhenCruEnabledAndFeEvaluationLicenseGiven() throws Exception
    {
        when(licenseType.getFisheye()).thenReturn("");
        when(licenseType.getCrucible()).thenReturn("qMqRmLENIjGEKbtAQbwVtoXVqNopDBekhJgDJubIwKdUIJ\n" +
                "mi2K2Bt6jt>dPQ0JYUoUcHMb2KXb<MWDz<WhaHUfybkCt0\n" +
                "mqOOWwRNQMMPQMNoqQQWuQonQnpNRmmMNRVSstXsSXTxSP\n" +
                "WvtoTTwwuPMmnonnnmUUqmvrqmsummmmmUUqmvrqmsummm\n" +
                "mmUU1qiXppfXkWGqvWCqaUUnmmmm");
        when(licenseType.isSetCrucible()).thenReturn(true);
        when(licenseType.isSetFisheye()).thenReturn(true);

        // The "Evaluation" literal is passed as the Fisheye argument, like any other license
        // string.
        licenseManager.updateLicenses("Evaluation", "AAAA9g0ODAoPeNptkN9LwzAQgN/zVwR8jrR1XbWQh5lELPaHbJ2D4UsWTg1ssVya4v57OzeYyh4Oj\n" +
        "rvvvjvuqg1AZx3SJKbRbR6neXJHhWxpEsUpkeAN2q63n44LDMZutvCaUzXobdCHKhEIP4nUPfDDD\n" +
        "IsmLImJOdHXpTXgPLT7Dmq9Ay6aqlJzUcxKctbwHgOQSlvXg9POgPrqLO5/SdM/0jrsNoDN29IDe\n" +
        "s5i0uC7dtYfZQ8wglK9nHltejvAccsCcAAsJL9fT0smHpM5u1lGT0yoVUQWquZjsDKdplk2ycjp/\n" +
        "BEvC3mpc/nS54DmQ3v4/5ZvQtB0MjAsAhRZu8BRmEf266R7FTlEOC7NuywfdAIUJ7TVba4TgWyOi\n" +
        "95jkWCn9OYtzzI=X02co");

        // The literal must be stored unchanged through setFisheye.
        verify(licenseType, times(1)).setFisheye(eq("Evaluation"));

        // A single event, save and refresh are expected, as in the other update tests.
        verify(eventPublisher, times(1)).publish(any(LicenseChangedEvent.class));
        verify(rootConfig, times(1)).saveConfig();
        verify(rootConfig, times(1)).refreshLicenses();
    }

    /**
     * Mirror case: Crucible is stored as "Disabled" and receives the literal "Evaluation", while
     * the Fisheye argument equals its stored value.
     */
    @Test
    public void testWhenFeEnabledAndCruEvaluationLicenseGiven() throws Exception
    {
        when(licenseType.getFisheye()).thenReturn("AAAA+Q0ODAoPeNptkFtLxDAQhd/zKwI+R9pqWynkYU2yWOxF9qIgvsQw6wbcWCZNsf/e1vWG7MPAc\n" +
        "OY7Z4Y52wSgiw5pEtPoqoizIsqpkBuaRHFKJHiDtuvtm+NL6/dqhKeCqkG/Bj2LRCB8NlL3wGcLi\n" +
        "y5ZEpNfhPcYgOwmM4xwrk1vBzhqtbauB6edAfXeWRz/hKRzSIsv2ll/jFmCwSDVPVkDDoCl5NePW\n" +
        "cXETbJiF9volgn1EJG1avhUrEqzNM/TjFTWgPMw4VUpT01Or/6+9wvajB00+gBctHWtVqJcVD9IE\n" +
        "w7PgO1u6wE9ZzG5C2j22sP/n3wAydpynzAsAhQ0aE4ep9+7DWn9QHWPp9289eKKAgIUH8/2NO7cs\n" +
        "OaDotJtd2PvijvoVt4=X02cs");
        when(licenseType.getCrucible()).thenReturn("Disabled");
        when(licenseType.isSetCrucible()).thenReturn(true);
        when(licenseType.isSetFisheye()).thenReturn(true);

        // Fisheye is unchanged here, so only the Crucible argument should cause a write.
        licenseManager.updateLicenses("AAAA+Q0ODAoPeNptkFtLxDAQhd/zKwI+R9pqWynkYU2yWOxF9qIgvsQw6wbcWCZNsf/e1vWG7MPAc\n" +
        "OY7Z4Y52wSgiw5pEtPoqoizIsqpkBuaRHFKJHiDtuvtm+NL6/dqhKeCqkG/Bj2LRCB8NlL3wGcLi\n" +
        "y5ZEpNfhPcYgOwmM4xwrk1vBzhqtbauB6edAfXeWRz/hKRzSIsv2ll/jFmCwSDVPVkDDoCl5NePW\n" +
        "cXETbJiF9volgn1EJG1avhUrEqzNM/TjFTWgPMw4VUpT01Or/6+9wvajB00+gBctHWtVqJcVD9IE\n" +
        "w7PgO1u6wE9ZzG5C2j22sP/n3wAydpynzAsAhQ0aE4ep9+7DWn9QHWPp9289eKKAgIUH8/2NO7cs\n" +
        "OaDotJtd2PvijvoVt4=X02cs",
        "Evaluation");

        // The literal must be written to Crucible exactly once.
        verify(licenseType, times(1)).setCrucible(eq("Evaluation"));

        // One event, one save and one refresh are expected.
        verify(eventPublisher, times(1)).publish(any(LicenseChangedEvent.class));
        verify(rootConfig, times(1)).saveConfig();
        verify(rootConfig, times(1)).refreshLicenses();
    }

    /**
     * getFishEyeUsersCount must return the FISHEYE_USER count from the permission manager
     * unchanged, here 29.
     */
    @Test
    public void testFishEyeUsersCount() throws Exception
    {
        final int fisheyeUsers = 29;
        // The eq matcher limits the stub to FISHEYE_USER. Any other permission type returns
        // Mockito's default int, 0.
        when(globalPermissionManager.countUsersWithPermission(eq(GlobalPermissionType.FISHEYE_USER))).thenReturn(fisheyeUsers);

        final int result = licenseManager.getFishEyeUsersCount();

        Assert.assertEquals("There should be 29 Fisheye users", fisheyeUsers, result);
    }

    /**
     * getCrucibleUsersCount must return the CRUCIBLE_USER count unchanged, here 64.
     */
    @Test
    public void testCrucibleUsersCount() throws Exception
    {
        final int crucibleUsers = 64;
        when(globalPermissionManager.countUsersWithPermission(eq(GlobalPermissionType.CRUCIBLE_USER))).thenReturn(crucibleUsers);

        final int result = licenseManager.getCrucibleUsersCount();

        Assert.assertEquals("There should be 64 Crucible users", crucibleUsers, result);
    }

    /**
     * Only FISHEYE_USER is stubbed, at 24, so CRUCIBLE_USER returns Mockito's default of 0. The
     * expected 24 therefore fits a result based on the Fisheye count alone, and also fits a sum or
     * a maximum of the two counts.
     */
    @Test
    public void testActiveUsersCount() throws Exception
    {
        final int activeUsers = 24;

        when(globalPermissionManager.countUsersWithPermission(eq(GlobalPermissionType.FISHEYE_USER))).thenReturn(activeUsers);
        // getLicensedUsersCount is read with no license applied, straight after setUp.
        final int result = licenseManager.getLicensedUsersCount();

        Assert.assertEquals("There should be 24 active users", activeUsers, result);
    }

    /**
     * Applies only a Fisheye key, with Crucible null, to a file-loaded config while 34 Fisheye and
     * 24 Crucible users are stubbed. It pins the excess at 14 for Fisheye and 0 for Crucible.
     */
    @Test
    public void testExcessFeLicenseUsers() throws Exception
    {
        // This must run before the stubs and the update, because it replaces both rootConfig and
        // licenseManager.
        prepareRealConfigXML();
        // Both counts are stubbed so that each excess getter has a user count to compare against.
        when(globalPermissionManager.countUsersWithPermission(eq(GlobalPermissionType.FISHEYE_USER))).thenReturn(34);
        when(globalPermissionManager.countUsersWithPermission(eq(GlobalPermissionType.CRUCIBLE_USER))).thenReturn(24);
        // Null is passed for Crucible, and the excess Crucible result is asserted as 0 below.
        licenseManager.updateLicenses("AAABsw0ODAoPeNp1kc1u2zAQhO98igV6M0BZUpvaMSCgjcQUKVLJsKUU/TvQ0tpmQ5ECSblRn760raBp0Bx4" +
                "Ws7ON7OvPmMD17iBcA5RtIguFxcxVGUKcRjNyFbYPQ4Y3IoalcVy6DDJ2B27LZZsRfK+3aAptpVF" +
                "Y5M4JKlWjtcu5y0m7e/B6Nbei3fcSW6t4CqodUuWvan33GLGHSZHExrGNJyTJxYn/V+bccIeOmGG" +
                "k6xXUrTCYfPoyD5xIV+0/E+KZxZrNAc0N1lyxWaMvsm+xvRt8XFGP7y+nJPJZJIXJb0uVnS5KrIq" +
                "LW+KnFZr5gdJatATNbAZwO0RRgtgqtYNGuiM/om1g29757rvi+l0p4N/4KbyrKB4VvwIINOgtING" +
                "WGfEpnfoNwsLTkPdW6dbX3ZAfGDlUHFVPy0mjsJw7NPDpSv2vmQZvfpyJH2pnRHZh6/UvdK/FFmz" +
                "PPGPXoQhKcyOK2G5E1ol7IG3nURIddtxNZBTeD94fsvHwv1lxAETZ3okY847T39cFZMMbW1Ed1pc" +
                "onUw/oCt9r3JficUNHhAqTuvIezAZX/G2HJpkfwByEbuHTAtAhUAjSpSQvaPqnnHX4ie3MhJvdFm" +
                "89ICFBcx9W4b0IUMA9VCHsraOLPP4yyxX02ks", null);

        // Both getters are read after the update, so they reflect the key just applied.
        int feUsers = licenseManager.getExcessFEUsers();
        int cruUsers = licenseManager.getExcessCruUsers();

        Assert.assertEquals(14, feUsers);
        Assert.assertEquals(0, cruUsers);
    }

    /**
     * Applies only a Crucible key, with Fisheye null, using the same 34 and 24 user counts. It
     * pins the excess at 0 for Fisheye and 4 for Crucible.
     */
    @Test
    public void testExcessCruLicenseUsers() throws Exception
    {
        // The file-loaded config must be in place before updateLicenses, as in the Fisheye case.
        prepareRealConfigXML();
        when(globalPermissionManager.countUsersWithPermission(eq(GlobalPermissionType.FISHEYE_USER))).thenReturn(34);
        when(globalPermissionManager.countUsersWithPermission(eq(GlobalPermissionType.CRUCIBLE_USER))).thenReturn(24);
        licenseManager.updateLicenses(null, "AAABsg0ODAoPeNp1kl1vmzAUhu/9KyztLpIJsHXJIiFtBXfq1EGUQKvu48KYk8SrsZFt0rJfPyehW" +
                "latF1wdv+95/Jg3d9DgK6hxOMdRtIjmi/ACV2WK4zCaobxvazDFprJgbBKHKNXKMe5y1kLS/h6M" +
                "bu2D+MicZNYKpgKuW7TsDd8xCxlzkBxqSBiTcI5uBAdloRw6OOYzektviiVdPU/oUyfMcIz1SopW" +
                "OGieN9KvTMhXV67B7MFcZ8klnVHyLvsWk/fFlxn5/PbDHHHTc1FLCM4Azpb/b/yCbzKZ5EVJrooV" +
                "Wa6KrErL6yIn1Zr6QZIa8MQNrgfsdoDHFkwV1w0Y3Bn9C7jD33fOdT8W0+lWB//AT+UpQeCU+Bng" +
                "TGOlHW6EdUbUvQPfLCx2GvPeOt36xwiQF6IcKKb4ubg4CsPRt4dLV/RTSTNyeX8gfc3eiOz1VepB" +
                "6UeF1jRP/EcuwhAVZsuUsMwJrRL6xNpOAk512zE1/JXnn0jsIXGmB3Q04k+//AHGi956/ENXjDKw" +
                "3Iju2FyCdXg8gTfai5P9VijcwB6k7nwG0T2T/Yljw6QF9Ad0eO8uMCwCFB0FRkBc+Mpl0FBDu/3s" +
                "nZedsBmXAhQiJg5mxCGiEhKDvTQhupB4tjKqBw==X02ks");

        int feUsers = licenseManager.getExcessFEUsers();
        int cruUsers = licenseManager.getExcessCruUsers();

        // With no Fisheye key applied, the Fisheye excess is asserted as 0 even though 34 Fisheye
        // users are stubbed.
        Assert.assertEquals(0, feUsers);
        Assert.assertEquals(4, cruUsers);
    }

    /**
     * Applies both keys from the two single-product tests in one call. Each product's excess must
     * match its single-product result: 14 for Fisheye and 4 for Crucible.
     */
    @Test
    public void testExcessFeCruLicenseUsers() throws Exception
    {
        // Same order as before: load the config first, then stub, then update.
        prepareRealConfigXML();
        when(globalPermissionManager.countUsersWithPermission(eq(GlobalPermissionType.FISHEYE_USER))).thenReturn(34);
        when(globalPermissionManager.countUsersWithPermission(eq(GlobalPermissionType.CRUCIBLE_USER))).thenReturn(24);
        // The Fisheye key is the same as in the Fisheye-only test, and the Crucible key matches
        // the Crucible-only test's key apart from how the literal is split.
        licenseManager.updateLicenses("AAABsw0ODAoPeNp1kc1u2zAQhO98igV6M0BZUpvaMSCgjcQUKVLJsKUU/TvQ0tpmQ5ECSblRn760raBp0Bx4" +
                "Ws7ON7OvPmMD17iBcA5RtIguFxcxVGUKcRjNyFbYPQ4Y3IoalcVy6DDJ2B27LZZsRfK+3aAptpVF" +
                "Y5M4JKlWjtcu5y0m7e/B6Nbei3fcSW6t4CqodUuWvan33GLGHSZHExrGNJyTJxYn/V+bccIeOmGG" +
                "k6xXUrTCYfPoyD5xIV+0/E+KZxZrNAc0N1lyxWaMvsm+xvRt8XFGP7y+nJPJZJIXJb0uVnS5KrIq" +
                "LW+KnFZr5gdJatATNbAZwO0RRgtgqtYNGuiM/om1g29757rvi+l0p4N/4KbyrKB4VvwIINOgtING" +
                "WGfEpnfoNwsLTkPdW6dbX3ZAfGDlUHFVPy0mjsJw7NPDpSv2vmQZvfpyJH2pnRHZh6/UvdK/FFmz" +
                "PPGPXoQhKcyOK2G5E1ol7IG3nURIddtxNZBTeD94fsvHwv1lxAETZ3okY847T39cFZMMbW1Ed1pc" +
                "onUw/oCt9r3JficUNHhAqTuvIezAZX/G2HJpkfwByEbuHTAtAhUAjSpSQvaPqnnHX4ie3MhJvdFm" +
                "89ICFBcx9W4b0IUMA9VCHsraOLPP4yyxX02ks",
                "AAABsg0ODAoPeNp1kl1vmzAUhu/9KyztLpIJsHXJIiFtBXfq1EGUQKvu48KYk8SrsZFt0rJfPyeh" +
                "WlatF1wdv+95/Jg3d9DgK6hxOMdRtIjmi/ACV2WK4zCaobxvazDFprJgbBKHKNXKMe5y1kLS/h6M" +
                "bu2D+MicZNYKpgKuW7TsDd8xCxlzkBxqSBiTcI5uBAdloRw6OOYzektviiVdPU/oUyfMcIz1SopW" +
                "OGieN9KvTMhXV67B7MFcZ8klnVHyLvsWk/fFlxn5/PbDHHHTc1FLCM4Azpb/b/yCbzKZ5EVJrooV" +
                "Wa6KrErL6yIn1Zr6QZIa8MQNrgfsdoDHFkwV1w0Y3Bn9C7jD33fOdT8W0+lWB//AT+UpQeCU+Bng" +
                "TGOlHW6EdUbUvQPfLCx2GvPeOt36xwiQF6IcKKb4ubg4CsPRt4dLV/RTSTNyeX8gfc3eiOz1VepB" +
                "6UeF1jRP/EcuwhAVZsuUsMwJrRL6xNpOAk512zE1/JXnn0jsIXGmB3Q04k+//AHGi956/ENXjDKw" +
                "3Iju2FyCdXg8gTfai5P9VijcwB6k7nwG0T2T/Yljw6QF9Ad0eO8uMCwCFB0FRkBc+Mpl0FBDu/3s" +
                "nZedsBmXAhQiJg5mxCGiEhKDvTQhupB4tjKqBw==X02ks");

        int feUsers = licenseManager.getExcessFEUsers();
        int cruUsers = licenseManager.getExcessCruUsers();

        // Setting both keys together must not change either product's excess.
        Assert.assertEquals(14, feUsers);
        Assert.assertEquals(4, cruUsers);
    }

    /**
     * Replaces the mocked root config with one loaded from CONFIG_XML and builds a new manager on
     * it. After this, the LicenseType stubs from setUp no longer reach the manager.
     */
    private void prepareRealConfigXML() throws IOException, ConfigException
    {
        // Reassigns the field so that later verifies, if any, would target the loaded config.
        rootConfig = rootConfigRule.loadRootConfigFile(CONFIG_XML);
        // A new manager is needed because the one from setUp still holds the mocked root config.
        licenseManager = new DefaultLicenseManager(rootConfig, eventPublisher, globalPermissionManager);
    }
}
