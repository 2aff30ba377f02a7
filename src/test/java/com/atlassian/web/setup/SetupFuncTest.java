/*
 * Runs each product's first-run setup wizard end to end in a browser, then checks what the wizard
 * saved. Before each test, setUp deletes stale lock files for both products and rewrites each
 * product's HTTP bind to FisheyeTestEnv.HTTP_PORT through confHelper and AppConfig. Each test then
 * starts one product through startServer and walks the page objects from LicensePage through
 * InclusionPage, JiraConnectPage, AdminPasswordPage and FinishedPage to AdminLoginPage. It reloads
 * the config to assert the product flags and the admin password, and calls restoreProductConfig in
 * a finally block. After each test, tearDown stops the shared runner and deletes the lock files
 * again, and the watchman rule saves page source and a screenshot when a test fails.
 */
package com.atlassian.web.setup;

import com.atlassian.fisheye.functest.util.ConfigHelper;
import com.atlassian.fisheye.functest.util.Product;
import com.atlassian.fisheye.functest.util.ProductFactory;
import com.atlassian.pageobjects.DefaultProductInstance;
import com.atlassian.pageobjects.TestedProductFactory;
import com.atlassian.web.setup.pages.AdminLoginPage;
import com.atlassian.web.setup.pages.AdminPasswordPage;
import com.atlassian.web.setup.pages.FinishedPage;
import com.atlassian.web.setup.pages.InclusionPage;
import com.atlassian.web.setup.pages.JiraConnectPage;
import com.atlassian.web.setup.pages.LicensePage;
import com.atlassian.web.setup.pages.MacPage;
import com.atlassian.web.setup.util.ProductRunner;
import com.atlassian.webdriver.AtlassianWebDriver;
import com.atlassian.webdriver.FishEyeTestedProduct;
import com.evbevex.fisheye.AppConfig;
import com.evbevex.fisheye.config.ConfigException;
import com.evbevex.fisheye.config.RootConfig;
import com.evbevex.fisheye.io.IOHelper;
import com.evbevex.fisheye.test.FisheyeTestEnv;

import java.io.File;
import java.io.IOException;

import org.apache.commons.lang.SystemUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.MethodRule;
import org.junit.rules.TestWatchman;
import org.junit.runners.model.FrameworkMethod;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeTrue;

/**
 * Every test depends on instance state built in order: setUp fills confHelper, startServer fills
 * runner, and tearDown reads both, so tests must not reuse these fields across methods.
 */
public class SetupFuncTest {
    /**
     * Only the failure rule writes to this logger; the rule's progress messages go to standard
     * output instead.
     */
    private static final Logger log = LoggerFactory.getLogger(SetupFuncTest.class);
    /**
     * Set only by startServer and read by tearDown. It stays null when a test fails before any
     * server is started, and tearDown checks for null so that no stop is attempted in that case.
     */
    ProductRunner runner;
    /**
     * Recreated in every setUp. The isFishEye, isCrucible, isFishEyeOnly, isCrucibleOnly and
     * isAdminPasswordSet checks read whatever config was loaded last, so each test calls
     * loadAppConfig right before asserting.
     */
    ConfigHelper confHelper;
    final boolean restartServerPerTest = true;

    /**
     * One browser-driven instance serves both the tests and the failure rule, so the rule captures
     * the exact page a failing test left open.
     */
    private FishEyeTestedProduct fisheyeTestedProduct =
            TestedProductFactory.create(
                    FishEyeTestedProduct.class,
                    new DefaultProductInstance("http://localhost:6060/", "fecru", 6060, ""), null
            );

    /**
     * JUnit calls starting before each test and failed only when the test throws. failed builds
     * its file paths from the folder that starting computed, so starting must have run first for
     * the current test.
     */
    @Rule
    public MethodRule rule = new TestWatchman() {
        // Holds the per-class output folder, for example
        // target/webdriverTests/com.atlassian.web.setup.SetupFuncTest.
        private String destinationFolder;

        @Override
        public void starting(final FrameworkMethod method) {
            System.out.println("STARTING!!!");
            // The declaring class's full name is used rather than the test method's name, so all
            // tests in this class share one folder.
            destinationFolder = "target/webdriverTests/" + method.getMethod().getDeclaringClass().getName();
            File dir = new File(destinationFolder);
            // mkdirs also creates any missing parent folders. The exists check skips the call once
            // an earlier test has created the folder.
            if (!dir.exists()) {
                dir.mkdirs();
            }
        }

        @Override
        public void failed(final Throwable e, FrameworkMethod method) {
            System.out.println("FAILED!!!");
            // The driver still shows the page where the test stopped, and that page is the one
            // dumped below.
            AtlassianWebDriver driver = fisheyeTestedProduct.getAtlassianWebDriver();

            // Both output files share one base name. For example, a failing
            // testInstallFishEyeWithCrucible produces testInstallFishEyeWithCrucible.html and
            // testInstallFishEyeWithCrucible.png in destinationFolder.
            final String baseFileName = destinationFolder + File.separator+ method.getName();
            final File dumpFile = new File(baseFileName +".html");

            // The full stack trace goes to the error log, and the info lines below add the message
            // and the current URL for context.
            log.error(e.getMessage(), e);
            log.info("----- Test Failed. " + e.getMessage());
            log.info("----- At page: " + driver.getCurrentUrl());
            log.info("----- Dumping page source to: " + dumpFile.getAbsolutePath());

            // The page source is written before the screenshot, so the HTML is still saved even if
            // taking the screenshot fails.
            driver.dumpSourceTo(dumpFile);
            driver.takeScreenshotTo(new File(baseFileName+".png"));
        }
    };

    @BeforeClass
    public static void disableForWindows() {
        // A false assumption in a BeforeClass method marks the whole class as skipped rather than
        // failed on Windows. No setUp runs there and no server is started.
        assumeTrue(!SystemUtils.IS_OS_WINDOWS);
    }

    /**
     * Both products are prepared even though each test starts only one, so either product's config
     * carries the test port whichever one the test picks.
     */
    @Before
    public void setUp() throws Exception
    {
        // A fresh ConfigHelper per test keeps the config state loaded by one test out of the next.
        confHelper = new ConfigHelper();
        setupProduct(ProductFactory.newFishEyeProduct());
        setupProduct(ProductFactory.newCrucibleProduct());
    }

    /**
     * The order is required. The stale lock is removed first, then the product's config is loaded
     * into AppConfig and backed up if needed, and only then is it edited. This order means
     * saveConfig writes the new bind into the config of the product just loaded.
     */
    private void setupProduct(final Product product) throws IOException, ConfigException { 
        tearDownProduct(product);
        confHelper.loadAppConfig(product);
        confHelper.backupConfigIfNeeded(product);
        // The bind value is a colon followed by the port number, with no host before the colon.
        AppConfig.getsConfig().getConfig().getWebServer().getHttp().setBind(":"+FisheyeTestEnv.HTTP_PORT);
        AppConfig.getsConfig().saveConfig();
    }

    /**
     * Deletes var/fisheye.lck under the product's install dir. It runs before setup and again
     * after each test, so a lock left by an earlier run is cleared before the next start.
     */
    private void tearDownProduct(Product product) {
        File lockFile = new File(product.getInstallDir()+"/var", "fisheye.lck");
        IOHelper.deleteFile(lockFile);
    }

    @After
    public void tearDown() throws Exception
    {
        // runner is null when startServer never ran, for example when the test was skipped or
        // failed before starting a product.
        if ( runner != null )
        {
            runner.stop();
        }
        // Lock files are removed for both products regardless of which one the test started.
        tearDownProduct(ProductFactory.newCrucibleProduct());
        tearDownProduct(ProductFactory.newFishEyeProduct());
    }

    /**
     * runner is assigned before waiting. If waitUntilStarted throws, tearDown can still stop the
     * process that was launched.
     */
    private void startServer(Product prod) throws IOException {
        runner = new ProductRunner(prod);
        runner.waitUntilStarted();
    }


    /**
     * Runs the full license path. Invalid, empty and wrong-product licenses are rejected first,
     * then two valid licenses are entered, and both product flags are expected to be set.
     */
    @Test
    public void testInstallFishEyeWithCrucible() throws IOException, ConfigException { 
        Product fishEye = ProductFactory.newFishEyeProduct();
        try {
            startServer(fishEye);

            // restoreProductConfig is called once after the server starts and again in finally.
            // Each test therefore ends with the same restore call whether or not its assertions
            // pass.
            confHelper.restoreProductConfig(fishEye);

            LicensePage licPage = fisheyeTestedProduct.visit(LicensePage.class, fishEye);
            // Each invalid entry returns a LicensePage that still shows an error. Every assertion
            // here reads the message through the original licPage object.
            LicensePage licPageWithError = licPage.enterInvalidLicense("LICENSE IS INVALID");
            assertEquals("This license can not be decoded.", licPage.getErrorMessage());

            // empty license
            licPageWithError = licPageWithError.enterInvalidLicense("");
            assertEquals("License is not set.", licPage.getErrorMessage());

            // crucible license
            licPageWithError = licPageWithError.enterInvalidLicense("nOnmmHxExnLDwaOGsEhRGCgjpnxUoUIMGjmqVgVwFvugdh\nmi2K<TZmRgd2lEYIupqfwaOr2KVGyH>C3PXkNYyQM8TXR6\nNmOMUVnNoNPPrnmOQoPutNOpONMrQoPpNRWWTWWtWUvwsv\numRPnnpmUUnnuqtstommmmmUUnnuqtstommmmmUU1qiXpp\nfXkUUnmm");
            // This case is separate from the undecodable one: the license is readable but belongs
            // to the other product.
            assertEquals("You've entered a Crucible license. Please enter a Fisheye license instead.", licPage.getErrorMessage());

            // A separate RootConfig is loaded straight from the product's config file. This lets
            // the server ID shown on the license page be checked against the stored one without
            // touching AppConfig.
            RootConfig rootConfig = new RootConfig();
            rootConfig.load(confHelper.getProductConfig(fishEye));

            assertEquals("SID from license page does not match SID from configuration",
                    rootConfig.getConfig().getLicense().getSID(), licPage.getServerId());

            // A valid license moves the wizard to InclusionPage. A second license entered there
            // adds the other product, and JiraConnectPage follows.
            InclusionPage includePage = licPageWithError.enterValidLicense("AAABkw0ODAoPeNp1kUtv2zAQhO/8FQc8EgSrgXN1zsBMBHszQCZK3SdEuUjHbts9J6xF+QDfe7/AH3POvroYa0/O5IvYY8v0XjBnsRQb4JBmo5WKIKOwHShV8o3lc+cULpMOq04BXExwF2aKjmE0GwcJRn6cbscpnv2zqvphpWEa4xGYq5fpS/sjm2hczmMUm8wwqow4B0kkWd4gac4XTh/HPNkUIYf4Qqc0Xq3ivdh9pqtgWhQw1qDdBe9gX8pl0VlWdXRnVlND1nx4AhNu/32C54PeXh604eVH5Ei6aVCN94AB4naJLwFjzCqJ3zNTYHqFLMVVwGtTsMCXXFHK9ROfwR3+JoLwz4g50gpe64515H+8ci1AOCvgxbCAMPpyZCBbX2KiLZvN2hERKOk0bei7HrBkTh7RA+S2jKJMGt7Fz8cAFVsS84iWy9pp7GG1HJUB4yXvS5FQz+ZWVb4yZbpc6Ebfz3pze4q59XbAJNhFQdGQ0WxZov4+h37Wvn6fvwTvNgmWrehA1WiuI4R0ts4Ag/tG7VtuDVQLOh1c0rYSF2r8TtLrvZ4gXn7EUrpEDHPG/lNSS9vSAnki+8K38XaOVV/nmk==M62tc");
            JiraConnectPage jiraConnectPage = includePage.enterValidLicense("AAABkA0ODAoPeNp1kUtv2zAQhO/8FQh3HrZhgoo4tmJLJOyaBEGB9CoHeppOzly9B1eW+IYhx3/EY6TCssZqoMi3+79FDWSfbOwU0SP3Ki3DYaWQfvb0IjUk5Kk00SDu7Lg3EtRQxW+bC0gTr3WJo34vh/qtsMjnW1Mr1gSfOlu9KJ2F4RE/uoFdTm9Q6RIV8E2mgS5UWIsVR98c99zqzmD/70vpV2hcH6Ndr+ymSH7G6j5HkW57h1Cl2Nl1vrcm+K6MP+UIEj4a/gT2uYIK5nFDVTNeoj5j/fjdJNhvu8z+Gpm0njQNNhaf1LDU0vxFieQdLj+b6LYsOtrsiVgc1sdhq+AFGq6/zf07Q8CyuCUKy/SU2CNL0qo6pKRgTLyMq+T7NG1oFT0SE23ICdhZC/+SzOmW2nxPfcfVOXn6pjfQlROkOqvoT45pLJ/t59HvA2r6hsbSndT3O9Ceqsrk91y4+P5K7FCfs5b6Eumq/mr7+bJTPmlTe3BuD+CTJMqbAa4AcyC9H1aycLiRxKGxU96u4gJeGDECB/nmH+1JfUGsO2m+heMs9UR6jJxHZLcvpxI/ujNG14IpTJaO4H6dcvwcC17br");
            // Every test skips this step, so no connection settings are ever entered.
            AdminPasswordPage pwdPage = jiraConnectPage.skipThisStep();

            // The five-character password fails the six-character minimum quoted in the expected
            // message. The page object returned here is reused for the valid entry.
            pwdPage = pwdPage.enterInvalidPasswords("short", "short");
            assertEquals("Your admin password must be at least 6 characters, and preferably a mixture of numbers and letters",
                    pwdPage.getErrorMessage());

            // Finishing the wizard and clicking the add-repository button leads to an admin login,
            // which accepts the password just set.
            FinishedPage finalPage = pwdPage.enterValidPassword("password");
            AdminLoginPage adminLoginPage = finalPage.clickAddRepoButton();
            adminLoginPage.enterAdminPassword("password");

            // The config is reloaded after the wizard so the flags reflect what was saved. With
            // both licenses entered, both product flags are true and neither only-flag is set.
            confHelper.loadAppConfig(fishEye);
            assertTrue(confHelper.isFishEye());
            assertTrue(confHelper.isCrucible());
            assertFalse(confHelper.isCrucibleOnly());
            assertFalse(confHelper.isFishEyeOnly());
            assertTrue(confHelper.isAdminPasswordSet());
            
        } finally {
            confHelper.restoreProductConfig(fishEye);
        }
    }

    /**
     * Same flow as the first test but with only one license. skipInclusion leaves the second
     * product out, so isFishEyeOnly is true and isCrucible is false.
     */
    @Test
    public void testInstallFishEyeWithoutCrucible() throws IOException, ConfigException {
        Product fishEye = ProductFactory.newFishEyeProduct();
        try {
            startServer(fishEye);
            confHelper.restoreProductConfig(fishEye);
            LicensePage licPage = fisheyeTestedProduct.visit(LicensePage.class, fishEye);
            RootConfig rootConfig = new RootConfig();
            rootConfig.load(confHelper.getProductConfig(fishEye));
            // The server ID check matches the one in testInstallFishEyeWithCrucible, but here it
            // runs before any license is entered.
            assertEquals("SID from license page does not mage SID from configuration", rootConfig.getConfig().getLicense().getSID(),licPage.getServerId());

            InclusionPage includePage = licPage.enterValidLicense("AAABkw0ODAoPeNp1kUtv2zAQhO/8FQc8EgSrgXN1zsBMBHszQCZK3SdEuUjHbts9J6xF+QDfe7/AH3POvroYa0/O5IvYY8v0XjBnsRQb4JBmo5WKIKOwHShV8o3lc+cULpMOq04BXExwF2aKjmE0GwcJRn6cbscpnv2zqvphpWEa4xGYq5fpS/sjm2hczmMUm8wwqow4B0kkWd4gac4XTh/HPNkUIYf4Qqc0Xq3ivdh9pqtgWhQw1qDdBe9gX8pl0VlWdXRnVlND1nx4AhNu/32C54PeXh604eVH5Ei6aVCN94AB4naJLwFjzCqJ3zNTYHqFLMVVwGtTsMCXXFHK9ROfwR3+JoLwz4g50gpe64515H+8ci1AOCvgxbCAMPpyZCBbX2KiLZvN2hERKOk0bei7HrBkTh7RA+S2jKJMGt7Fz8cAFVsS84iWy9pp7GG1HJUB4yXvS5FQz+ZWVb4yZbpc6Ebfz3pze4q59XbAJNhFQdGQ0WxZov4+h37Wvn6fvwTvNgmWrehA1WiuI4R0ts4Ag/tG7VtuDVQLOh1c0rYSF2r8TtLrvZ4gXn7EUrpEDHPG/lNSS9vSAnki+8K38XaOVV/nmk==M62tc");
            JiraConnectPage jiraConnectPage = includePage.skipInclusion();
            AdminPasswordPage pwdPage = jiraConnectPage.skipThisStep();

            FinishedPage finalPage = pwdPage.enterValidPassword("password");
            AdminLoginPage adminLoginPage = finalPage.clickAddRepoButton();
            adminLoginPage.enterAdminPassword("password");

            confHelper.loadAppConfig(fishEye);
            assertTrue(confHelper.isFishEye());
            assertTrue(confHelper.isFishEyeOnly());
            assertFalse(confHelper.isCrucible());
            assertTrue(confHelper.isAdminPasswordSet());
            
        } finally {
            confHelper.restoreProductConfig(fishEye);
        }
    }

    /**
     * Evaluation path. The license is fetched through MacPage instead of being typed, and
     * enterIncludeCrucible on the inclusion page adds the second product.
     */
    @Test
    public void testInstallEvalFishEyeWithCrucible() throws IOException, ConfigException {
        Product fishEye = ProductFactory.newFishEyeProduct();
        try {
            startServer(fishEye);
            confHelper.restoreProductConfig(fishEye);
            LicensePage licPage = fisheyeTestedProduct.visit(LicensePage.class, fishEye);
            MacPage macPage = licPage.requestEvalLicenseFromMac();
            InclusionPage includePage = macPage.retrieveEvalLicense();
            JiraConnectPage jiraConnectPage = includePage.enterIncludeCrucible();
            AdminPasswordPage pwdPage = jiraConnectPage.skipThisStep();

            FinishedPage finalPage = pwdPage.enterValidPassword("password");
            AdminLoginPage adminLoginPage = finalPage.clickAddRepoButton();
            adminLoginPage.enterAdminPassword("password");

            confHelper.loadAppConfig(fishEye);
            assertTrue(confHelper.isFishEye());
            assertFalse(confHelper.isFishEyeOnly());
            assertTrue(confHelper.isCrucible());
            assertTrue(confHelper.isAdminPasswordSet());
        } finally {
            confHelper.restoreProductConfig(fishEye);
        }

    }

    /**
     * Starts the other product and takes an evaluation license. enterNext is used on InclusionPage
     * here, and the asserts still expect both product flags to be set afterwards.
     */
    @Test
    public void testInstallEvalCrucibleWithFishEye() throws IOException, ConfigException {
        Product crucible = ProductFactory.newCrucibleProduct();
        try {
            startServer(crucible);
            confHelper.restoreProductConfig(crucible);
            LicensePage licPage = fisheyeTestedProduct.visit(LicensePage.class, crucible);
            MacPage macPage = licPage.requestEvalLicenseFromMac();
            InclusionPage includePage = macPage.retrieveEvalLicense();
            JiraConnectPage jiraConnectPage = includePage.enterNext();
            AdminPasswordPage pwdPage = jiraConnectPage.skipThisStep();

            FinishedPage finalPage = pwdPage.enterValidPassword("password");
            AdminLoginPage adminLoginPage = finalPage.clickAddRepoButton();
            adminLoginPage.enterAdminPassword("password");

            confHelper.loadAppConfig(crucible);
            assertTrue(confHelper.isFishEye());
            assertFalse(confHelper.isFishEyeOnly());
            assertTrue(confHelper.isCrucible());
            assertTrue(confHelper.isAdminPasswordSet());

        } finally {
            confHelper.restoreProductConfig(crucible);
        }
    }


    /**
     * Starts from the other product and uses the same two license strings as
     * testInstallFishEyeWithCrucible in reverse order. The same combined flags are expected.
     */
    @Test
    public void testInstallCrucibleWithFishEye() throws IOException, ConfigException { 
        Product crucible = ProductFactory.newCrucibleProduct();
        try {
            startServer(crucible);
            confHelper.restoreProductConfig(crucible);
            LicensePage licPage = fisheyeTestedProduct.visit(LicensePage.class, crucible);
            InclusionPage includePage = licPage.enterValidLicense("AAABkA0ODAoPeNp1kUtv2zAQhO/8FQh3HrZhgoo4tmJLJOyaBEGB9CoHeppOzly9B1eW+IYhx3/EY6TCssZqoMi3+79FDWSfbOwU0SP3Ki3DYaWQfvb0IjUk5Kk00SDu7Lg3EtRQxW+bC0gTr3WJo34vh/qtsMjnW1Mr1gSfOlu9KJ2F4RE/uoFdTm9Q6RIV8E2mgS5UWIsVR98c99zqzmD/70vpV2hcH6Ndr+ymSH7G6j5HkW57h1Cl2Nl1vrcm+K6MP+UIEj4a/gT2uYIK5nFDVTNeoj5j/fjdJNhvu8z+Gpm0njQNNhaf1LDU0vxFieQdLj+b6LYsOtrsiVgc1sdhq+AFGq6/zf07Q8CyuCUKy/SU2CNL0qo6pKRgTLyMq+T7NG1oFT0SE23ICdhZC/+SzOmW2nxPfcfVOXn6pjfQlROkOqvoT45pLJ/t59HvA2r6hsbSndT3O9Ceqsrk91y4+P5K7FCfs5b6Eumq/mr7+bJTPmlTe3BuD+CTJMqbAa4AcyC9H1aycLiRxKGxU96u4gJeGDECB/nmH+1JfUGsO2m+heMs9UR6jJxHZLcvpxI/ujNG14IpTJaO4H6dcvwcC17br");
            JiraConnectPage jiraConnectPage = includePage.enterValidLicense("AAABkw0ODAoPeNp1kUtv2zAQhO/8FQc8EgSrgXN1zsBMBHszQCZK3SdEuUjHbts9J6xF+QDfe7/AH3POvroYa0/O5IvYY8v0XjBnsRQb4JBmo5WKIKOwHShV8o3lc+cULpMOq04BXExwF2aKjmE0GwcJRn6cbscpnv2zqvphpWEa4xGYq5fpS/sjm2hczmMUm8wwqow4B0kkWd4gac4XTh/HPNkUIYf4Qqc0Xq3ivdh9pqtgWhQw1qDdBe9gX8pl0VlWdXRnVlND1nx4AhNu/32C54PeXh604eVH5Ei6aVCN94AB4naJLwFjzCqJ3zNTYHqFLMVVwGtTsMCXXFHK9ROfwR3+JoLwz4g50gpe64515H+8ci1AOCvgxbCAMPpyZCBbX2KiLZvN2hERKOk0bei7HrBkTh7RA+S2jKJMGt7Fz8cAFVsS84iWy9pp7GG1HJUB4yXvS5FQz+ZWVb4yZbpc6Ebfz3pze4q59XbAJNhFQdGQ0WxZov4+h37Wvn6fvwTvNgmWrehA1WiuI4R0ts4Ag/tG7VtuDVQLOh1c0rYSF2r8TtLrvZ4gXn7EUrpEDHPG/lNSS9vSAnki+8K38XaOVV/nmk==M62tc");
            AdminPasswordPage pwdPage = jiraConnectPage.skipThisStep();

            FinishedPage finalPage = pwdPage.enterValidPassword("password");
            AdminLoginPage adminLoginPage = finalPage.clickAddRepoButton();
            adminLoginPage.enterAdminPassword("password");

            confHelper.loadAppConfig(crucible);
            assertTrue(confHelper.isFishEye());
            assertFalse(confHelper.isFishEyeOnly());
            assertTrue(confHelper.isCrucible());
            assertTrue(confHelper.isAdminPasswordSet());

        } finally {
            confHelper.restoreProductConfig(crucible);
        }
    }

    /**
     * Both stack-license tests share one body and differ only in which product is started.
     */
    @Test
    public void testInstallStackLicenseFisheyeWithCrucible() throws IOException, ConfigException
    {
        testInstallStackLicenseOnProduct(ProductFactory.newFishEyeProduct());
    }


    @Test
    public void testInstallStackLicenseCrucibleWithFisheye() throws IOException, ConfigException
    {
        testInstallStackLicenseOnProduct(ProductFactory.newCrucibleProduct());
    }

    /**
     * The same license string is entered on both LicensePage and InclusionPage. Whichever product
     * ran, both product flags are expected true and isFishEyeOnly false.
     */
    private void testInstallStackLicenseOnProduct(Product product) throws IOException, ConfigException
    {
        try {
            startServer(product);
            confHelper.restoreProductConfig(product);
            LicensePage licPage = fisheyeTestedProduct.visit(LicensePage.class, product);
            InclusionPage includePage = licPage.enterValidLicense("AAADUg0ODAoPeNqdVmtv2jAU/c6vsLRvnZJS1m0qUqTRkElIFFCATdM6Vca5gFwPpuqavZ27Pj+JP4T0T/d494b2j0/Pl4/sbMztZN3VvE/293u3gc8aVkzN81992HpFra4AzB8azgc/IJKKjTPjULCIlnnAjUM+b8utohBNULTFMp5kPQTaVHPZswPKgOuhDPiskR0GZHF5dKjGdEU1FZ3mnqlr+OmI4UDuxitzozEBHgg/1XaW/EfPVdid+k8pL1kJVHFOI4Jo2zo1mgrvD6o/CokCMQ5vA2hsXCo/K3GdkGyqHUBVEbZNQxGuwrfouxf8MyAiiq8IQxAOuz6aDbt7nVcDdYOY2vbWrXt6LJAzi3FGJL0TQHertcqCLJ2SkYKkOKMCvukEmL+oEXg1Smt0iG6h2dTObHMDDp37d3k0LPchuNYVoYU4i1OyzsSQ8fv740NWKc8z5ufydiU0YoIAzsG1gCxn1Vi/AmBRkpZSCxcpOlbMVmgl8tedgodLFh6R+6F5CVfxYeC0+gQ4zoIIJ+Qw8sYZZqr721QgPt9kvzLSJujivTmhez9eUuawThy5VH3qsdxH43CiJ7Ouzvomnj6Vx3ym8IRUTfwwEjzcjkQzRNO4OwiiXHYtLNkVJIoD+siZQmDBu5wDKD9y6EFn3CIMxvtpyf4fVRblyrklbOvCABeupQFlXuJBSgacQfS+mBU87/rJ5xSDesZiwiFHWBGSsolM2lahhOQ0IELkyZbT2xlyVeRyQVWL29KktRFmdei+uP2FOv6r3gScLlFXmvs35SS4tu2k4iltTynFLAz3t8mlYO8QFzw3Jqpure95miKg5jilB6abDG9yr6RFidoKmPHRZioOLXpCEUFFLAto2khN0zx0x6cW7/D16uzBGzvbjJGgmoxfcShGY0J4UuNo4ds+acLgTfBqA6pQHG97/axJv7Gub/C67mzt4nG4J6HwOKLV8vYnWT4J54VwhMznCd6i82b6PqgPPMLluKytE5ZPokGkLvm15jlQVJprV+doiqXdf5NcjDEgT2RdE8au1G1/OTuBZJMvq2x5gJIT/Kqrltsq6XPmQDK6BA3ZTs6tjdCnZFf28WgKu+msNXpg3W0Rb9pwhBIYL8/4XdcUMRhrQXKHRFvB1V3psLIFQeSGC6MOx6cjlE5ZPIm3Lrk8rzI1nhcedUBrO33RgOxtV9883t");
            JiraConnectPage jiraConnectPage = includePage.enterValidLicense("AAADUg0ODAoPeNqdVmtv2jAU/c6vsLRvnZJS1m0qUqTRkElIFFCATdM6Vca5gFwPpuqavZ27Pj+JP4T0T/d494b2j0/Pl4/sbMztZN3VvE/293u3gc8aVkzN81992HpFra4AzB8azgc/IJKKjTPjULCIlnnAjUM+b8utohBNULTFMp5kPQTaVHPZswPKgOuhDPiskR0GZHF5dKjGdEU1FZ3mnqlr+OmI4UDuxitzozEBHgg/1XaW/EfPVdid+k8pL1kJVHFOI4Jo2zo1mgrvD6o/CokCMQ5vA2hsXCo/K3GdkGyqHUBVEbZNQxGuwrfouxf8MyAiiq8IQxAOuz6aDbt7nVcDdYOY2vbWrXt6LJAzi3FGJL0TQHertcqCLJ2SkYKkOKMCvukEmL+oEXg1Smt0iG6h2dTObHMDDp37d3k0LPchuNYVoYU4i1OyzsSQ8fv740NWKc8z5ufydiU0YoIAzsG1gCxn1Vi/AmBRkpZSCxcpOlbMVmgl8tedgodLFh6R+6F5CVfxYeC0+gQ4zoIIJ+Qw8sYZZqr721QgPt9kvzLSJujivTmhez9eUuawThy5VH3qsdxH43CiJ7Ouzvomnj6Vx3ym8IRUTfwwEjzcjkQzRNO4OwiiXHYtLNkVJIoD+siZQmDBu5wDKD9y6EFn3CIMxvtpyf4fVRblyrklbOvCABeupQFlXuJBSgacQfS+mBU87/rJ5xSDesZiwiFHWBGSsolM2lahhOQ0IELkyZbT2xlyVeRyQVWL29KktRFmdei+uP2FOv6r3gScLlFXmvs35SS4tu2k4iltTynFLAz3t8mlYO8QFzw3Jqpure95miKg5jilB6abDG9yr6RFidoKmPHRZioOLXpCEUFFLAto2khN0zx0x6cW7/D16uzBGzvbjJGgmoxfcShGY0J4UuNo4ds+acLgTfBqA6pQHG97/axJv7Gub/C67mzt4nG4J6HwOKLV8vYnWT4J54VwhMznCd6i82b6PqgPPMLluKytE5ZPokGkLvm15jlQVJprV+doiqXdf5NcjDEgT2RdE8au1G1/OTuBZJMvq2x5gJIT/Kqrltsq6XPmQDK6BA3ZTs6tjdCnZFf28WgKu+msNXpg3W0Rb9pwhBIYL8/4XdcUMRhrQXKHRFvB1V3psLIFQeSGC6MOx6cjlE5ZPIm3Lrk8rzI1nhcedUBrO33RgOxtV9883t");
            AdminPasswordPage pwdPage = jiraConnectPage.skipThisStep();

            FinishedPage finalPage = pwdPage.enterValidPassword("password");
            AdminLoginPage adminLoginPage = finalPage.clickAddRepoButton();
            adminLoginPage.enterAdminPassword("password");

            // The config is loaded for the product passed in, which is the one whose wizard just
            // ran.
            confHelper.loadAppConfig(product);
            assertTrue(confHelper.isFishEye());
            assertFalse(confHelper.isFishEyeOnly());
            assertTrue(confHelper.isCrucible());
            assertTrue(confHelper.isAdminPasswordSet());

        } finally {
            // The restore runs even when an assertion fails, just as in the other tests.
            confHelper.restoreProductConfig(product);
        }
    }

}
