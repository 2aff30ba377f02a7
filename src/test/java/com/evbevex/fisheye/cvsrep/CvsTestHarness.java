/*
 * Builds the CVS repository engine for the shared harness. It creates a repository definition
 * whose CVS section points at the harness repository directory, with an optional charset, and
 * wraps it in a CvsScmConfig and a RepositoryConfig with a null license enforcer. That config then
 * creates the engine with the default upgrade manager and the harness indexing context.
 */
package com.evbevex.fisheye.cvsrep;

import com.atlassian.fecru.upgrade.DefaultUpgradeManager;
import com.atlassian.fecru.upgrade.UpgradeManager;
import com.atlassian.fisheye.rep.BaseTestHarness;
import com.evbevex.fisheye.RepositoryConfig;
import com.evbevex.fisheye.cache.BaseRevisionCache;
import com.evbevex.fisheye.config.ConfigException;
import com.evbevex.fisheye.config1.CvsRepType;
import com.evbevex.fisheye.config1.RepositoryType;
import com.evbevex.fisheye.rep.DbException;
import com.evbevex.fisheye.rep.impl.NullLicenseEnforcer;

import java.io.IOException;

import org.apache.xmlbeans.XmlException;

public class CvsTestHarness extends BaseTestHarness<CvsRepositoryEngine> {
    /**
     * Must be set through setCharset before the engine is created. While it is null, no charset is
     * written into the repository definition.
     */
    private String charset;

    @Override
    protected CvsRepositoryEngine createEngine() throws XmlException, IOException, ConfigException, DbException {
        RepositoryType repoDef = createCvsRepoDefinition();
        // The CVS section just added by createCvsRepoDefinition is what configures the SCM.
        CvsScmConfig cvsConfig = new CvsScmConfig(repoDef.getName(), null, repoDef.getCvs());
        
        RepositoryConfig config = new RepositoryConfig(getRootConfig(), repoDef, cvsConfig,
                new NullLicenseEnforcer(), null);
        UpgradeManager upgradeManager = DefaultUpgradeManager.getInstance();
        return (CvsRepositoryEngine) config.createRepositoryEngine(upgradeManager, getIndexingContext());
    }

    private RepositoryType createCvsRepoDefinition() {
        RepositoryType repoDefinition = createRepoDefinition();
        CvsRepType cvs = repoDefinition.addNewCvs();

        cvs.setDir(getRepoDir().getAbsolutePath());
        if (charset !=null) {
            cvs.setCharset(charset);
        }
        return repoDefinition;   
    }

    @Override
    public BaseRevisionCache<?,?,?> getCache() {
        return (BaseRevisionCache<?, ?, ?>) getEngine().getRevisionCache();
    }

    public void setCharset(String charset) {
        this.charset = charset;
    }
}
