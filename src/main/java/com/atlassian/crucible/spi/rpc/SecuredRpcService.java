/*
 * Exposes the JAX-WS WebServiceContext of a service; the interceptor exempts getContext by name
 * from the token check.
 */
package com.atlassian.crucible.spi.rpc;

import javax.xml.ws.WebServiceContext;

public interface SecuredRpcService {
    WebServiceContext getContext();
}
