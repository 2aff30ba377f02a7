/*
 * Checks that migrated OAuth data can be read back through the service-provider stores rather than
 * by raw SQL. The legacy rows are loaded and the task's afterUpgradeScript is run on connections
 * taken from the context's data source. Consumers are then fetched from the consumer store, and
 * tokens are gathered through the token DAO and looked up in the token store inside one
 * transaction. The expected counts are the same as in the raw-count test for the same file.
 */
package com.evbevex.crucible.hibernate.upgrade.oauth;

import com.atlassian.fecru.oauth.dao.FecruServiceProviderTokenDao;
import com.atlassian.fecru.oauth.model.FecruServiceProviderToken;
import com.atlassian.fisheye.spi.TxTemplate;
import com.atlassian.oauth.serviceprovider.ServiceProviderConsumerStore;
import com.atlassian.oauth.serviceprovider.ServiceProviderToken;
import com.atlassian.oauth.serviceprovider.ServiceProviderTokenStore;

import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.sql.DataSource;

import org.hamcrest.MatcherAssert;
import org.hamcrest.collection.IsCollectionWithSize;
import org.hamcrest.collection.IsIterableWithSize;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.test.annotation.DirtiesContext;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;

@ContextConfiguration(locations = {
        "classpath:/tests-db-spring-context-level3-manager.xml"
})
@RunWith(SpringJUnit4ClassRunner.class)
@DirtiesContext
public class ReadAfterMigrateOAuthTokenUpgradeTask {

    @Autowired
    private ServiceProviderConsumerStore serviceProviderConsumerStore;

    @Autowired
    private ServiceProviderTokenStore serviceProviderTokenStore;

    @Autowired
    private FecruServiceProviderTokenDao fecruServiceProviderTokenDao;

    @Autowired
    private DataSource dataSource;

    @Autowired
    private TxTemplate txTemplate;

    // Injected Hibernate dialect name; a case-insensitive match on oracle switches the value
    // column to CLOB binding.
    @Value("${datasource.hibernateDialect}")
    private String hibernateDialect;

    @Before
    public void setUp() throws Exception {
    }

    @Test
    public void testReadAfter105UpgradeMigrateOAuthTokenUpgradeTask() throws Exception {
        String pathToBeforeData = getClass().getResource("/com/evbevex/crucible/hibernate/upgrade/oauth/beforeData.txt").getFile();
        testReadAfter105UpgradeMigrateOAuthTokenUpgradeTask(pathToBeforeData, 15, 479);
    }

    public void testReadAfter105UpgradeMigrateOAuthTokenUpgradeTask(String pathToBeforeData, int expectedConsumers, int expectedTokens) throws Exception {
        // No schema is built here, so cru_repository_property must already exist in the database
        // behind the context's data source.
        new MigrateOAuthTestUtil(dataSource.getConnection(), hibernateDialect.toLowerCase().contains("oracle")).insertBeforeData(pathToBeforeData);

        MigrateOAuthTokenUpgradeTask migrateOAuthTokenUpgradeTask = new MigrateOAuthTokenUpgradeTask();
        migrateOAuthTokenUpgradeTask.afterUpgradeScript(dataSource.getConnection(), null);

        // getAll must return all migrated consumers, 15 for beforeData.txt.
        MatcherAssert.assertThat(serviceProviderConsumerStore.getAll(), IsIterableWithSize.iterableWithSize(expectedConsumers));
        // Tokens are listed with listExpired at Long.MAX_VALUE for both flag values and the two
        // lists are concatenated; the test expects their union to cover every migrated token. Each
        // token key is then loaded through serviceProviderTokenStore.get, all inside txTemplate so
        // the DAO and the store share one transaction.
        List<ServiceProviderToken> allTokens = txTemplate.execute(status -> {
            return Stream.concat(
                    fecruServiceProviderTokenDao.listExpired(Long.MAX_VALUE, true).stream(),
                    fecruServiceProviderTokenDao.listExpired(Long.MAX_VALUE, false).stream())
                    .map(FecruServiceProviderToken::getToken)
                    .map(serviceProviderTokenStore::get)
                    .collect(Collectors.toList());
        });
        MatcherAssert.assertThat(allTokens, IsCollectionWithSize.hasSize(expectedTokens));

    }
}
