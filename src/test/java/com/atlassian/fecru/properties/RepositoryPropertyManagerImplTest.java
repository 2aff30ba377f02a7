/*
 * Checks that publishing a repository-deleted event through the Spring-wired event publisher
 * removes the properties stored for that repository. The test runs inside a transaction that is
 * rolled back afterwards, and the context is marked dirty so it is rebuilt for later test classes.
 */
package com.atlassian.fecru.properties;

import com.atlassian.event.api.EventPublisher;
import com.atlassian.fisheye.event.RepositoryDeletedEventImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.test.annotation.DirtiesContext;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;
import org.springframework.test.context.transaction.TransactionConfiguration;
import org.springframework.transaction.annotation.Transactional;

import static org.hamcrest.Matchers.equalTo;
import static org.hamcrest.Matchers.nullValue;
import static org.junit.Assert.assertThat;

@TransactionConfiguration(defaultRollback = true)
@ContextConfiguration("classpath:/tests-db-spring-context-level3-manager.xml")
@Transactional
@RunWith(SpringJUnit4ClassRunner.class)
@DirtiesContext
public class RepositoryPropertyManagerImplTest
{

    @Autowired
    private RepositoryPropertyManager repositoryPropertyManager;
    @Autowired
    private EventPublisher eventPublisher;


    @Test
    public void propertiesAreRemovedAfterRepoDeleted() throws Exception
    {
        //given
        repositoryPropertyManager.saveProperty("repo", "property", "value");
        // Reading before the event shows the save worked, so a null afterwards can only come from
        // the deletion handling.
        String preDelete = repositoryPropertyManager.loadProperty("repo", "property");

        //when
        eventPublisher.publish(new RepositoryDeletedEventImpl("repo", "git"));
        // The test relies on the deletion being handled before this read returns.
        String postDelete = repositoryPropertyManager.loadProperty("repo", "property");

        //then
        assertThat(preDelete, equalTo("value"));
        assertThat(postDelete, nullValue());
    }
}
