/*
 * Spring bean named hibernateInit that calls HibernateUtil.setUp() once Spring has set its
 * properties.
 */
package com.evbevex.crucible.hibernate;

import org.springframework.beans.factory.InitializingBean;
import org.springframework.stereotype.Component;

@Component("hibernateInit")
public class HibernateInit implements InitializingBean {
    public void afterPropertiesSet() throws Exception {
        HibernateUtil.setUp();
    }
}
