// Stand-in for the platform plugin library's AbstractModuleDescriptor
// (com.atlassian.plugin.descriptors): reads the common attributes of a module element (key, name,
// class, <description>, <resource>s).
package com.atlassian.plugin.descriptors;

import com.atlassian.plugin.ModuleDescriptor;
import com.atlassian.plugin.Plugin;
import com.atlassian.plugin.PluginParseException;
import com.atlassian.plugin.ResourceDescriptor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.dom4j.Element;

public abstract class AbstractModuleDescriptor implements ModuleDescriptor
{
    private Plugin plugin;
    private String key;
    private String name;
    private String description;
    private Class moduleClass;
    private List<ResourceDescriptor> resources = Collections.emptyList();

    public void init(Plugin plugin, Element element) throws PluginParseException
    {
        readCommon(plugin, element);
        if (key == null)
            throw new PluginParseException("Module <" + element.getName() + "> has no key");
        String className = element.attributeValue("class");
        if (className != null)
        {
            try
            {
                moduleClass = plugin.loadClass(className);
            }
            catch (ClassNotFoundException e)
            {
                throw new PluginParseException("Class not found: " + className, e);
            }
            catch (LinkageError e)
            {
                throw new PluginParseException("Cannot load class " + className + ": " + e, e);
            }
        }
    }

    protected void readCommon(Plugin plugin, Element element)
    {
        this.plugin = plugin;
        this.key = element.attributeValue("key");
        this.name = element.attributeValue("name");
        this.description = element.elementTextTrim("description");
        List<ResourceDescriptor> list = new ArrayList<ResourceDescriptor>();
        for (Object o : element.elements("resource"))
        {
            Element r = (Element) o;
            list.add(new ResourceDescriptor(r.attributeValue("type"), r.attributeValue("name"), r.attributeValue("location")));
        }
        this.resources = Collections.unmodifiableList(list);
    }

    public Plugin getPlugin()
    {
        return plugin;
    }

    public String getKey()
    {
        return key;
    }

    public String getCompleteKey()
    {
        return plugin.getKey() + ":" + key;
    }

    public String getName()
    {
        return name;
    }

    public String getDescription()
    {
        return description;
    }

    public Class getModuleClass()
    {
        return moduleClass;
    }

    public List<ResourceDescriptor> getResourceDescriptors()
    {
        return resources;
    }
}
