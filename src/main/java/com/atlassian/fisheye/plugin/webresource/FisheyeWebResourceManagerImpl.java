/*
 * Collects the output of the library's includeResources into an in-memory string, so callers get
 * the resource markup as text instead of writing it to a stream.
 */
package com.atlassian.fisheye.plugin.webresource;

import com.atlassian.plugin.webresource.WebResourceIntegration;
import com.atlassian.plugin.webresource.WebResourceManagerImpl;

import java.io.StringWriter;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component("webResourceManager")
public class FisheyeWebResourceManagerImpl extends WebResourceManagerImpl implements FisheyeWebResourceManager
{
    @Autowired
    public FisheyeWebResourceManagerImpl(WebResourceIntegration webResourceIntegration)
    {
        super(webResourceIntegration);
    }

    public String getResources()
    {
        StringWriter writer = new StringWriter();
        // Writes into the StringWriter, so the result is an empty string when nothing is written.
        includeResources(writer);

        String resources = writer.toString();
        return resources;
    }
}
