/*
 * A JUnit rule that runs the wrapped statement against a fresh temporary instance directory and a
 * small generated config document. It records the current instance directory and config document
 * first. In a finally block it puts both back and deletes the temporary folder, so state does not
 * carry over to later tests.
 */
package com.atlassian.fisheye.it.rep.upgrade;

import com.evbevex.crucible.hibernate.upgrade.RepositoryPermissionsUpgradeTask;
import com.evbevex.fisheye.AppConfig;
import com.evbevex.fisheye.config.RootConfig;
import com.evbevex.fisheye.config1.ConfigDocument;
import com.evbevex.fisheye.config1.LicenseType;
import com.evbevex.fisheye.config1.RepositoryDefaultsType;

import java.io.File;

import org.junit.rules.TemporaryFolder;
import org.junit.rules.TestRule;
import org.junit.runner.Description;
import org.junit.runners.model.Statement;

public class AppConfigStub implements TestRule {
  @Override
  public Statement apply(Statement base, Description description) {
    return new Statement() {
      @Override
      public void evaluate() throws Throwable {
        // The TemporaryFolder is driven by hand rather than as a rule, so its lifetime matches
        // this statement; create() must run before newFolder().
        TemporaryFolder temp = new TemporaryFolder();
        temp.create();
        // The previous instance directory is kept so the finally block can restore it.
        File instanceDir = AppConfig.getInstanceDir();
        AppConfig.setInstanceDir(temp.newFolder());

        RootConfig rootConfig = AppConfig.getsConfig();
        // The current document is captured before setConfig replaces it, so it can be put back
        // afterwards.
        ConfigDocument previousConfig = rootConfig.getConfigDocument();
        rootConfig.initCrossRepLuceneIndex();
        try {
          rootConfig.setConfig(createConfig());
          base.evaluate();
        } finally {
          // Restores run in the reverse order of setup: config first, then the instance directory,
          // and last the folder delete.
          rootConfig.setConfig(previousConfig);
          AppConfig.setInstanceDir(instanceDir);
          temp.delete();
        }
      }
    };
  }

  /**
   * Builds a document holding both license strings, repository defaults with an allow element, and
   * a web server with an http element.
   */
  private static ConfigDocument createConfig() {
    ConfigDocument document = ConfigDocument.Factory.newInstance();

    ConfigDocument.Config config = document.addNewConfig();
    LicenseType license = config.addNewLicense();
    license.setFisheye("AAABkw0ODAoPeNp1kUtv2zAQhQ/6BUu9NpKqfJU6rnATTHsaHJKT8HyXsUyKhzx6X1wC+XAel7/AU7BBelfDf0/I4FkLM5b3DbZfvUTz2BAmf3EAHCOgQUxP8f5rz+wFUlFKl06ZFYavE8dGntC1JjeBZm5ldhbogk7qkcrmcEGi7iHOt1gkY/ili6fjwrYDp5mcm5hM0nuVLvNemAfQ0dBIIXbGBQYYeRkDvASVCLHS2ZMrqX3+ZjWfg1y36pzv33704O+6sj3HEHbfnbWMKXnfEQBnK1MbESjT9fQUMGo9uxn4HuSiYa4VV+X8fSGEEo5Op0bESUbA43aNp8hr3YX8AZFF3hEkW4LBz+CUIa2eWutl5Aexi8ihg4v05BsLSPdSSvKK7WnUrb6+u18Tls6hwlHzDhtPtrfO9QgeO4S3xi4Id/jS8PrdNLDNBr2x1uSXE6z5WlBvvV3xNa7AKotDDXCC/xIJG1xXGaxz+4E91KvUIP/mqn==G11si");
    license.setCrucible("AAABkA0ODAoPeNp1kUtv2zAQhO/8FQh3HrZhgoo4tmJLJOyaBEGB9CoHeppOzly9B1eW+IYhx3/EY6TCssZqoMi3+79FDWSfbOwU0SP3Ki3DYaWQfvb0IjUk5Kk00SDu7Lg3EtRQxW+bC0gTr3WJo34vh/qtsMjnW1Mr1gSfOlu9KJ2F4RE/uoFdTm9Q6RIV8E2mgS5UWIsVR98c99zqzmD/70vpV2hcH6Ndr+ymSH7G6j5HkW57h1Cl2Nl1vrcm+K6MP+UIEj4a/gT2uYIK5nFDVTNeoj5j/fjdJNhvu8z+Gpm0njQNNhaf1LDU0vxFieQdLj+b6LYsOtrsiVgc1sdhq+AFGq6/zf07Q8CyuCUKy/SU2CNL0qo6pKRgTLyMq+T7NG1oFT0SE23ICdhZC/+SzOmW2nxPfcfVOXn6pjfQlROkOqvoT45pLJ/t59HvA2r6hsbSndT3O9Ceqsrk91y4+P5K7FCfs5b6Eumq/mr7+bJTPmlTe3BuD+CTJMqbAa4AcyC9H1aycLiRxKGxU96u4gJeGDECB/nmH+1JfUGsO2m+heMs9UR6jJxHZLcvpxI/ujNG14IpTJaO4H6dcvwcC17br");

    RepositoryDefaultsType defaults = config.addNewRepositoryDefaults();
    defaults.addNewAllow();
    // Runs the permissions upgrade task's changes on the defaults once the allow element has been
    // added.
    RepositoryPermissionsUpgradeTask.updateRepositoryDefaultsConfiguration(defaults);
    config.addNewWebServer().addNewHttp();
    return document;
  }
}
