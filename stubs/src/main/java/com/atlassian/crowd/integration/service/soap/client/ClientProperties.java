// Stand-in for the user-directory (Crowd) client's settings (crowd.properties keys such as
// crowd.server.url, application.name).
package com.atlassian.crowd.integration.service.soap.client;

import java.util.Properties;

public class ClientProperties
{
    private Properties properties = new Properties();

    public synchronized void updateProperties(Properties properties)
    {
        this.properties = (Properties) properties.clone();
    }

    public synchronized String getProperty(String key)
    {
        return properties.getProperty(key);
    }
}
