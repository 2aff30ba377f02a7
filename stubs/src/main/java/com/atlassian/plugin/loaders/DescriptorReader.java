// Part of the stand-in for the platform plugin library's loaders: reads one atlassian-plugin.xml
// (<atlassian-plugin key= name=> <plugin-info><description/></plugin-info> module elements...)
// into a Plugin whose classes and resources come from the given class loader.
package com.atlassian.plugin.loaders;

import com.atlassian.plugin.ModuleDescriptor;
import com.atlassian.plugin.ModuleDescriptorFactory;
import com.atlassian.plugin.Plugin;
import com.atlassian.plugin.descriptors.UnloadableModuleDescriptor;
import com.atlassian.plugin.descriptors.UnrecognisedModuleDescriptor;
import com.atlassian.plugin.impl.UnloadablePlugin;

import java.io.InputStream;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

class DescriptorReader
{
    static Plugin read(InputStream in, String source, ClassLoader loader, ModuleDescriptorFactory factory)
    {
        Element root;
        try
        {
            try
            {
                Document doc = new SAXReader().read(in);
                root = doc.getRootElement();
            }
            finally
            {
                in.close();
            }
        }
        catch (Exception e)
        {
            return new UnloadablePlugin(source, source, "Cannot read plugin descriptor " + source + ": " + e.getMessage());
        }
        String key = root.attributeValue("key");
        if (!"atlassian-plugin".equals(root.getName()) || key == null)
            return new UnloadablePlugin(key == null ? source : key, root.attributeValue("name"), "Not a plugin descriptor with a key: " + source);

        Plugin plugin = new Plugin(key, root.attributeValue("name"), loader);
        for (Object o : root.elements())
        {
            Element element = (Element) o;
            if ("plugin-info".equals(element.getName()))
            {
                String description = element.elementTextTrim("description");
                if (description != null)
                    plugin.getPluginInformation().setDescription(description);
                continue;
            }
            ModuleDescriptor md;
            try
            {
                md = factory.getModuleDescriptor(element.getName());
                if (md == null)
                    md = new UnrecognisedModuleDescriptor(plugin, element);
                else
                    md.init(plugin, element);
            }
            catch (Exception e)
            {
                md = new UnloadableModuleDescriptor(plugin, element, e.getMessage());
            }
            plugin.addModuleDescriptor(md);
        }
        return plugin;
    }
}
