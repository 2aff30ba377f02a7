/*
 * Test Spring component standing in for a WebServiceContext. Every method throws RuntimeException,
 * so any test code path that reads the context fails at once instead of receiving empty data.
 */
package com.atlassian.crucible.spi.rpc;

import java.security.Principal;

import javax.xml.ws.WebServiceContext;
import javax.xml.ws.handler.MessageContext;

import org.springframework.stereotype.Component;

@Component
public class DummyWebServiceContext implements WebServiceContext {
    @Override
    public MessageContext getMessageContext() {
        throw new RuntimeException("call made to dummy context");
    }

    @Override
    public Principal getUserPrincipal() {
        throw new RuntimeException("call made to dummy context");
    }

    @Override
    public boolean isUserInRole(String s) {
        throw new RuntimeException("call made to dummy context");
    }
}
