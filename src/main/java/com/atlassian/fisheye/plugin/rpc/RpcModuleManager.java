/*
 * Keeps the enabled RPC descriptors keyed by module key and publishes them as JAX-WS endpoints
 * only once init supplies the CXF servlet. Before init, addModule and removeModule only change the
 * map. init makes the servlet's bus the default CXF bus, then publishes every stored descriptor.
 * After that, adding publishes at once and removing stops the endpoint. No method is synchronized.
 */
package com.atlassian.fisheye.plugin.rpc;

import com.atlassian.crucible.spi.rpc.CrucibleCXFServlet;
import com.atlassian.fisheye.plugin.descriptor.RpcModuleDescriptor;

import java.util.HashMap;
import java.util.Map;

import javax.xml.ws.Endpoint;

import org.apache.cxf.Bus;
import org.apache.cxf.BusFactory;
import org.springframework.stereotype.Component;

@Component("rpcModuleManager")
public class RpcModuleManager
{
    private boolean initted = false;
    private Map<String, RpcModuleDescriptor> enabledModules = new HashMap<String,RpcModuleDescriptor>();

    public void init(CrucibleCXFServlet servlet)
    {
        Bus bus = servlet.getBus();

        // Must come before publishing, so that endpoints created through Endpoint.publish attach
        // to the servlet's bus rather than a separate default one.
        BusFactory.setDefaultBus(bus);
        for (RpcModuleDescriptor md : enabledModules.values())
            enableEndpoint(md);
        initted = true;
    }

    public void addModule(RpcModuleDescriptor descriptor)
    {
        if (initted)
            enableEndpoint(descriptor);
        // A descriptor with the same key replaces the earlier map entry.
        enabledModules.put(descriptor.getKey(), descriptor);
    }

    public void removeModule(RpcModuleDescriptor descriptor)
    {
        if (initted)
            disableEndpoint(descriptor);
        enabledModules.remove(descriptor.getKey());
    }

    private void enableEndpoint(RpcModuleDescriptor descriptor)
    {
        // Publishes a fresh module object at the descriptor's path and stores the endpoint on the
        // descriptor for removal.
        Endpoint e = Endpoint.publish(descriptor.getPath(), descriptor.getModule());
        descriptor.setEndpoint(e);
    }

    private void disableEndpoint(RpcModuleDescriptor descriptor)
    {
        descriptor.getEndpoint().stop();
    }
}
