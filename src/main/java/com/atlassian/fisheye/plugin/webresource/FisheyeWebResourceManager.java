package com.atlassian.fisheye.plugin.webresource;

import com.atlassian.plugin.webresource.WebResourceManager;

/**
 * The web resource manager as pages use it: the tags for the required resources as a string.
 */
public interface FisheyeWebResourceManager extends WebResourceManager
{
    /**
     * Tags for all the required resources, joined into one string for the page.
     */
    String getResources();
}
