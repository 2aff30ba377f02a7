/*
 * Loads the full XWork configuration and checks it twice: the package names must match an exact
 * expected set, and no interceptor definition, stack or action mapping in any package may use
 * ParametersInterceptor. setUp must run first, because it clears the static configuration state
 * and installs an object factory that can build the interceptors needing constructor arguments.
 * That factory hands back stub collaborators, so loading the configuration needs no running
 * application.
 */
package com.atlassian.fisheye.xwork;

import com.atlassian.fisheye.user.permissions.CurrentUserPermissionManager;
import com.atlassian.xwork.XsrfTokenGenerator;
import com.evbevex.fisheye.web.admin.interceptors.LoginInterceptor;
import com.evbevex.fisheye.web.util.XsrfCheckInterceptor;
import com.evbevex.fisheye.web.util.XsrfGenerateInterceptor;
import com.opensymphony.xwork.ObjectFactory;
import com.opensymphony.xwork.config.Configuration;
import com.opensymphony.xwork.config.ConfigurationManager;
import com.opensymphony.xwork.config.entities.ActionConfig;
import com.opensymphony.xwork.config.entities.InterceptorConfig;
import com.opensymphony.xwork.config.entities.InterceptorMapping;
import com.opensymphony.xwork.config.entities.InterceptorStackConfig;
import com.opensymphony.xwork.config.entities.PackageConfig;
import com.opensymphony.xwork.interceptor.ParametersInterceptor;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import javax.servlet.http.HttpServletRequest;

import junit.framework.TestCase;

import static org.mockito.Mockito.mock;

public class WebWorkConfigTest
        extends TestCase {
    protected void setUp() throws Exception {
        super.setUp();

        // ConfigurationManager holds its state statically, so this discards anything left by
        // earlier tests; the next getConfiguration call then builds again through the factory set
        // below.
        ConfigurationManager.setConfiguration(null);
        ConfigurationManager.clearConfigurationProviders();
        ObjectFactory.setObjectFactory(createObjectFactory());
    }

    public void testWebworkConfig() {
        // Building the configuration here instantiates interceptors, which is why the factory must
        // already be installed.
        Configuration cfg = ConfigurationManager.getConfiguration();
        assertSane(cfg);
        Collection<String> packs = cfg.getPackageConfigNames();
        for (Object pack1 : packs) {
            String pack = (String) pack1;
            PackageConfig pkgCfg = cfg.getPackageConfig(pack);
            assertSafe(pkgCfg);
        }
    }

    private void assertSane(Configuration cfg) {
        // Compared as sorted sets, so order and duplicates do not matter, but adding, renaming or
        // removing any package makes the test fail until this list is updated.
        Set expect = new TreeSet(Arrays.asList(new String[]{
                "webwork-default",
                "feDefault",
                "crucible",
                "profile",
                "fe",
                "fecru",
                "action",
                "login",
                "fecruDefault",
                "admin",
                "setup",
        }));

        assertEquals(expect, new TreeSet(cfg.getPackageConfigNames()));
    }

    private void assertSafe(PackageConfig pkgCfg) {
        // Each value is taken to be either a single interceptor or a stack; any other type fails
        // with a ClassCastException.
        Collection interceptorConfigs = pkgCfg.getAllInterceptorConfigs().values();

        for (Object icfg : interceptorConfigs) {
            if (icfg instanceof InterceptorConfig) {
                InterceptorConfig cfg = (InterceptorConfig) icfg;
                assertSafe(cfg);
            } else {
                InterceptorStackConfig cfg = (InterceptorStackConfig) icfg;
                assertSafe(cfg);
            }
        }

        Map actions = pkgCfg.getAllActionConfigs();
        for (Object o : actions.entrySet()) {
            Map.Entry entry = (Map.Entry) o;
            ActionConfig acfg = (ActionConfig) entry.getValue();
            // Action-level interceptors are checked too, since an action can list interceptors
            // outside any stack.
            List<InterceptorMapping> interceptors = acfg.getInterceptors();
            for (InterceptorMapping interceptor : interceptors) {
                assertSafe(interceptor);
            }
        }
    }

    private void assertSafe(InterceptorStackConfig cfg) {
        Collection<InterceptorMapping> mappings = cfg.getInterceptors();
        for (InterceptorMapping mapping: mappings) {
            assertSafe(mapping);
        }
    }

    private void assertSafe(InterceptorMapping mapping) {
        // Checks the built interceptor instance, so subclasses of ParametersInterceptor are
        // rejected as well.
        assertFalse(mapping.getInterceptor() instanceof ParametersInterceptor);
    }

    private void assertSafe(InterceptorConfig cfg) {
        // Compares class names exactly, so unlike the mapping check this does not catch
        // subclasses.
        final String unwanted = ParametersInterceptor.class.getName();
        assertFalse(unwanted.equals(cfg.getClassName()));
    }

    private ObjectFactory createObjectFactory() {
        // One stub serves both XSRF interceptors: tokens and the token name are null and
        // validation always fails, which is enough for them to be constructed while the
        // configuration loads.
        final XsrfTokenGenerator tokenGenerator = new XsrfTokenGenerator() {
            @Override
            public String getToken(HttpServletRequest request, boolean create) {
                return null;
            }

            @Override
            public String generateToken(HttpServletRequest request) {
                return null;
            }

            @Override
            public String getXsrfTokenName() {
                return null;
            }

            @Override
            public boolean validateToken(HttpServletRequest request, String token) {
                return false;
            }
        };

        return new ObjectFactory() {
            @Override
            public Object buildBean(Class clazz, Map extraContext)
                    throws Exception {

                // Only these three interceptor classes get explicit construction with their
                // dependencies; every other class goes to the default factory.
                if (clazz == XsrfGenerateInterceptor.class) {
                    return new XsrfGenerateInterceptor(tokenGenerator);
                }
                if (clazz == XsrfCheckInterceptor.class) {
                    return new XsrfCheckInterceptor(tokenGenerator);
                }

                if ( clazz == LoginInterceptor.class ) {
                    return new LoginInterceptor(mock(CurrentUserPermissionManager.class));
                }

                return super.buildBean(clazz, extraContext);
            }
        };
    }
}
