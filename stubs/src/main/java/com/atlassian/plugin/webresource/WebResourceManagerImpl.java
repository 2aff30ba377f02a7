// Stand-in for the platform plugin library's WebResourceManagerImpl
// (com.atlassian.plugin.webresource): remembers, per request, the web-resource modules a page asks
// for and writes a <script> tag for each .js and a <link> tag for each .css download resource of
// those that are enabled, each once. Resources are served by the file server servlet under
// <base url>/download/resources/<plugin:module>/<name>.
package com.atlassian.plugin.webresource;

import com.atlassian.plugin.ModuleDescriptor;
import com.atlassian.plugin.ResourceDescriptor;

import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

public class WebResourceManagerImpl implements WebResourceManager
{
    private static final String REQUIRED = WebResourceManagerImpl.class.getName() + ".required";

    private final WebResourceIntegration webResourceIntegration;

    public WebResourceManagerImpl(WebResourceIntegration webResourceIntegration)
    {
        this.webResourceIntegration = webResourceIntegration;
    }

    private Collection<String> required()
    {
        Map cache = webResourceIntegration.getRequestCache();
        Collection<String> keys = (Collection<String>) cache.get(REQUIRED);
        if (keys == null)
        {
            keys = new LinkedHashSet<String>();
            cache.put(REQUIRED, keys);
        }
        return keys;
    }

    public void requireResource(String moduleCompleteKey)
    {
        required().add(moduleCompleteKey);
    }

    public void includeResources(Writer writer)
    {
        Collection<String> keys = required();
        List<String> todo = new ArrayList<String>(keys);
        keys.clear();
        try
        {
            for (String key : todo)
            {
                ModuleDescriptor md = webResourceIntegration.getPluginAccessor().getEnabledPluginModule(key);
                if (md == null)
                {
                    writer.write("<!-- web resource not found or disabled: " + key.replace("--", "") + " -->\n");
                    continue;
                }
                for (ResourceDescriptor r : md.getResourceDescriptors())
                {
                    if (!"download".equals(r.getType()) || r.getName() == null)
                        continue;
                    String url = getStaticPluginResource(key, r.getName());
                    if (r.getName().endsWith(".js"))
                        writer.write("<script type=\"text/javascript\" src=\"" + url + "\"></script>\n");
                    else if (r.getName().endsWith(".css"))
                        writer.write("<link type=\"text/css\" rel=\"stylesheet\" href=\"" + url + "\" media=\"all\"/>\n");
                }
            }
        }
        catch (IOException e)
        {
            throw new RuntimeException("Error writing web resources", e);
        }
    }

    public String getStaticResourcePrefix()
    {
        return webResourceIntegration.getBaseUrl();
    }

    public String getStaticPluginResource(String pluginModuleKey, String resourceName)
    {
        return getStaticResourcePrefix() + "/download/resources/" + pluginModuleKey + "/" + resourceName;
    }
}
