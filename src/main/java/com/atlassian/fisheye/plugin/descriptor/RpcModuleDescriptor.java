/*
 * Reads an RPC module's "path" attribute from the plugin XML. It also hands itself to the RPC
 * module manager when enabled or disabled. The manager publishes a JAX-WS endpoint at that path
 * using an object from getModule, then records the endpoint back here through setEndpoint so it
 * can be stopped later. moduleManager is field-injected, so it must be autowired before enabled or
 * disabled is called.
 */
package com.atlassian.fisheye.plugin.descriptor;

import com.atlassian.fisheye.plugin.rpc.RpcModuleManager;
import com.atlassian.plugin.Plugin;
import com.atlassian.plugin.PluginParseException;
import com.atlassian.plugin.StateAware;
import com.atlassian.plugin.descriptors.AbstractModuleDescriptor;
import com.evbevex.fisheye.config.SpringContext;

import javax.xml.ws.Endpoint;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.dom4j.Element;
import org.springframework.beans.factory.annotation.Autowired;

public class RpcModuleDescriptor extends AbstractModuleDescriptor implements StateAware
{
    private static final Log log = LogFactory.getLog(RpcModuleDescriptor.class);

    @Autowired
    private RpcModuleManager moduleManager;
    private Endpoint endpoint;
    private String path;


    @Override
    public void init(Plugin plugin, Element element) throws PluginParseException
    {
        super.init(plugin, element);
        // dom4j returns null when the attribute is absent, so path is then null.
        path = element.attributeValue("path");
    }

    public Object getModule()
    {
        // Each call builds a new component through the Spring context, not a cached instance.
        Object obj = SpringContext.createComponent(getModuleClass());
        return obj;
    }

    public void enabled()
    {
        moduleManager.addModule(this);
    }

    public void disabled()
    {
        moduleManager.removeModule(this);
    }

    public String getPath()
    {
        return path;
    }

    /**
     * Set by the manager when it publishes, so getEndpoint returns null until then.
     */
    public void setEndpoint(Endpoint e)
    {
        this.endpoint = e;
    }

    public Endpoint getEndpoint()
    {
        return endpoint;
    }
}
