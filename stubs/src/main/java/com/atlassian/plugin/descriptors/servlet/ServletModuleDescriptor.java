// Stand-in for the platform plugin library's servlet module descriptor
// (com.atlassian.plugin.descriptors.servlet): a <servlet key= class=> module with its
// <url-pattern>s and <init-param>s, registered with the servlet module manager while enabled.
package com.atlassian.plugin.descriptors.servlet;

import com.atlassian.plugin.Plugin;
import com.atlassian.plugin.PluginParseException;
import com.atlassian.plugin.StateAware;
import com.atlassian.plugin.descriptors.AbstractModuleDescriptor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServlet;

import org.dom4j.Element;

public abstract class ServletModuleDescriptor extends AbstractModuleDescriptor implements StateAware
{
    private List<String> paths;
    private Map<String, String> initParams;

    public void init(Plugin plugin, Element element) throws PluginParseException
    {
        super.init(plugin, element);
        if (getModuleClass() == null || !HttpServlet.class.isAssignableFrom(getModuleClass()))
            throw new PluginParseException("Servlet module " + getKey() + " needs a class that is an HttpServlet");
        List<String> p = new ArrayList<String>();
        for (Object o : element.elements("url-pattern"))
            p.add(((Element) o).getTextTrim());
        paths = Collections.unmodifiableList(p);
        Map<String, String> params = new HashMap<String, String>();
        for (Object o : element.elements("init-param"))
        {
            Element e = (Element) o;
            params.put(e.elementTextTrim("param-name"), e.elementTextTrim("param-value"));
        }
        initParams = Collections.unmodifiableMap(params);
    }

    /** A new, not yet initialised instance of the module's servlet. */
    public Object getModule()
    {
        try
        {
            Object servlet = getModuleClass().newInstance();
            autowireObject(servlet);
            return servlet;
        }
        catch (InstantiationException e)
        {
            throw new RuntimeException("Cannot create servlet " + getModuleClass().getName(), e);
        }
        catch (IllegalAccessException e)
        {
            throw new RuntimeException("Cannot create servlet " + getModuleClass().getName(), e);
        }
    }

    public List<String> getPaths()
    {
        return paths;
    }

    public Map<String, String> getInitParams()
    {
        return initParams;
    }

    public void enabled()
    {
        getServletModuleManager().addServletModule(this);
    }

    public void disabled()
    {
        getServletModuleManager().removeServletModule(this);
    }

    protected abstract void autowireObject(Object object);

    protected abstract ServletModuleManager getServletModuleManager();
}
