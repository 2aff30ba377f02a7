package com.atlassian.crucible.spi.rpc;

import org.springframework.aop.TargetSource;
import org.springframework.aop.framework.autoproxy.AbstractAutoProxyCreator;
import org.springframework.beans.BeansException;

/**
 * Proxies only beans that implement SecuredRpcService. Any interceptors are expected to come from
 * the common interceptors configured on this creator.
 */
public class RpcSecurityAutoProxyCreator extends AbstractAutoProxyCreator {

    /**
     *   Returns 'null' for normal spring beans ( thus skipping any proxying ) but proxies
     *   the beans implementing 'SecuredRpcService' interface without adding interceptors of its own
     */
    @Override
    protected Object[] getAdvicesAndAdvisorsForBean(Class beanClass, String beanName, TargetSource targetSource) throws BeansException {
        if (SecuredRpcService.class.isAssignableFrom(beanClass)) {
            // Proxying with no bean-specific advice still applies the creator's common
            // interceptors.
            return PROXY_WITHOUT_ADDITIONAL_INTERCEPTORS;
        }
        return DO_NOT_PROXY;
    }
}
