/*
 * Builds a Mercurial repository engine for tests. It makes a repository definition with an hg
 * element and writes the hg executable into the root config. It then wraps both in an HgScmConfig
 * and a RepositoryConfig with a license enforcer limited to the harness's maximum committers, and
 * asks that config to create the engine using the upgradeManager bean from the Spring context.
 * createEngine runs these steps in order, and the protected create methods let subclasses change
 * the definition or configs. getVersion asks HgContext for the version of the same executable.
 */
package com.atlassian.fisheye.hg;

import com.atlassian.fecru.upgrade.UpgradeManager;
import com.atlassian.fisheye.dvcs.DvcsTestHarness;
import com.atlassian.fisheye.hg.client.HgContext;
import com.atlassian.fisheye.hg.client.HgProcessFactory;
import com.evbevex.fisheye.RepositoryConfig;
import com.evbevex.fisheye.config.ConfigException;
import com.evbevex.fisheye.config.SpringContext;
import com.evbevex.fisheye.config1.ConfigDocument;
import com.evbevex.fisheye.config1.HgConfigType;
import com.evbevex.fisheye.config1.HgRepType;
import com.evbevex.fisheye.config1.PasswordAuthenticationType;
import com.evbevex.fisheye.config1.RepositoryType;
import com.evbevex.fisheye.config1.SshKeyAuthenticationType;
import com.evbevex.fisheye.rep.DbException;
import com.evbevex.fisheye.rep.Version;
import com.evbevex.fisheye.rep.impl.DefaultLicenseEnforcer;
import com.jcraft.jsch.JSchException;

import java.io.IOException;
import java.math.BigInteger;

import org.apache.commons.lang.StringUtils;
import org.apache.xmlbeans.XmlException;

/**
 * Hg implementation of a test harness.
 */
public class HgTestHarness extends DvcsTestHarness<HgRepositoryEngine, HgScanner>
{
    @Override
    protected HgRepositoryEngine createEngine() throws XmlException, IOException, DbException, ConfigException
    {
        RepositoryType repoDef;
        try
        {
            repoDef = createHgRepoDef();
        }
        catch (JSchException e)
        {
            // JSchException is not in this method's throws list, so it is wrapped in
            // ConfigException to pass up to the caller.
            throw new ConfigException(e);
        }

        // Done before the configs below are built, since both of them are given the same root
        // config.
        createHgServerConfig(getScmExecutable());

        final HgScmConfig hgConfig = createHgScmConfig(repoDef);
        DefaultLicenseEnforcer licenseEnforcer = new DefaultLicenseEnforcer(getMaxCommitters());
        final RepositoryConfig config = createRepositoryConfig(repoDef, hgConfig, licenseEnforcer);
        UpgradeManager upgradeManager = (UpgradeManager) SpringContext.getComponent("upgradeManager");
        // The cast throws ClassCastException if the config returns any engine type other than
        // HgRepositoryEngine.
        return (HgRepositoryEngine) config.createRepositoryEngine(upgradeManager, getIndexingContext());
    }


    protected HgScmConfig createHgScmConfig(RepositoryType repoDef)
    {
        return new HgScmConfig(repoDef.getName(),
                getRootConfig(), repoDef.getHg(), getSshKeyManager(),
                SpringContext.getComponentByClass(HgProcessFactory.class));
    }

    protected RepositoryConfig createRepositoryConfig(RepositoryType repoDef, HgScmConfig hgConfig, DefaultLicenseEnforcer licenseEnforcer)
    {
        return new RepositoryConfig(getRootConfig(), repoDef, hgConfig, licenseEnforcer, null);
    }

    protected RepositoryType createHgRepoDef() throws IOException, XmlException, JSchException
    {
        RepositoryType repoDefinition = createRepoDefinition();
        HgRepType hg = repoDefinition.addNewHg();
        // An explicit location that is not null, empty or whitespace wins; otherwise the absolute
        // path of the local test repository directory is used.
        if (StringUtils.isNotBlank(getLocation()))
        {
            hg.setLocation(getLocation());
        }
        else
        {
            hg.setLocation(getRepoDir().getAbsolutePath());
        }

        // A block size of zero or less leaves blocksize unset in the definition.
        if (getBlockSize() > 0) hg.setBlocksize(BigInteger.valueOf(getBlockSize()));

        PasswordAuthenticationType passwordAuth = createPasswordAuthDef();
        // Password auth takes precedence, and SSH key auth is only tried when no password
        // definition is returned. If neither is returned, the hg element gets no auth at all.
        if (passwordAuth != null)
        {
            hg.setPasswordAuth(passwordAuth);
        }
        else
        {
            SshKeyAuthenticationType sshAuth = createSshAuthDef();
            if (sshAuth != null)
            {
                hg.setSshAuth(sshAuth);
            }
        }

        return repoDefinition;
    }

    private void createHgServerConfig(String hgExecutable)
    {
        ConfigDocument.Config config = getRootConfig().getConfig();
        // A fresh HgConfigType replaces any hg config already on the root config before the
        // executable is set on it.
        config.setHgConfig(HgConfigType.Factory.newInstance());
        config.getHgConfig().setHgExecutable(hgExecutable);
    }

    public Version getVersion() throws ConfigException
    {
        return HgContext.determineHgVersion(getScmExecutable());
    }
}
