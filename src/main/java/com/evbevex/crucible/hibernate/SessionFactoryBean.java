/*
 * Publishes the Hibernate session factory that HibernateUtil holds statically as the Spring bean
 * named sessionFactory, and has Spring's initialisation callback run the database setup before the
 * factory is handed out.
 */
package com.evbevex.crucible.hibernate;

import org.hibernate.SessionFactory;
import org.springframework.beans.factory.FactoryBean;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.stereotype.Component;

/**
 * Exposes the HibernateUtil session factory as a Spring bean, setting it up on initialisation
 */
@Component("sessionFactory")
public class SessionFactoryBean implements FactoryBean, InitializingBean {
    public Object getObject() throws Exception {
        return HibernateUtil.getSessionFactory();
    }

    public Class getObjectType() {
        return SessionFactory.class;
    }

    public boolean isSingleton() {
        return true;
    }

    /**
     * setUp() without properties builds the factory only when HibernateUtil is not already
     * running.
     */
    public void afterPropertiesSet() throws Exception {
        HibernateUtil.setUp();
    }
}
