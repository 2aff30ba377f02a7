/*
 * Stores the plugin manager's map of plugin and module keys to enabled flags in
 * pluginstate.properties, inside the plugins folder of the var directory. Saving writes each flag
 * as "true" or "false", and loading parses them back into a new state object. Both public methods
 * synchronize on the instance, so a load and a save on the same store cannot overlap. A missing
 * file loads as an empty state. Read or write failures surface as RuntimeExceptions naming the
 * absolute path.
 */
package com.atlassian.fisheye.plugin;

import com.atlassian.plugin.PluginManagerState;
import com.atlassian.plugin.PluginStateStore;
import com.evbevex.fisheye.AppConfig;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.Properties;

import org.springframework.stereotype.Component;

@Component("pluginStateStore")
public class PropertyFilePluginStateStore implements PluginStateStore
{
    private File propertyFile;

    public PropertyFilePluginStateStore()
    {
        // The path is fixed when the store is constructed, so a later change to the var directory
        // does not move it.
        propertyFile = new File(AppConfig.getVarDir(), "plugins/pluginstate.properties");
    }

    public synchronized void savePluginState(PluginManagerState state)
    {
        Properties props = new Properties();

        Map<String,Boolean> map = state.getMap();
        for (Map.Entry<String,Boolean> p : map.entrySet())
        {
            props.setProperty(p.getKey(), p.getValue().toString());
        }

        // The whole file is rewritten, so a key absent from the map disappears from disk.
        saveProperties(props);
    }

    public synchronized PluginManagerState loadPluginState()
    {
        PluginManagerState state = new PluginManagerState();
        Properties props = loadProperties();
        for (Map.Entry<Object,Object> p : props.entrySet())
        {
            // parseBoolean gives true only for "true" in any case. A hand-edited value such as
            // "yes" or "1" loads as false.
            state.setState((String)p.getKey(), Boolean.parseBoolean((String)p.getValue()));
        }

        return state;
    }

    private Properties loadProperties()
    {
        Properties props = new Properties();
        // With no file, the empty Properties pass straight through and loadPluginState returns an
        // empty state.
        if (propertyFile.exists())
        {
            InputStream is = null;
            try
            {
                is = new FileInputStream(propertyFile);
                props.load(is);
            }
            catch (FileNotFoundException e)
            {
                throw new RuntimeException("Couldn't find file "+propertyFile.getAbsolutePath(), e);
            }
            catch (IOException e)
            {
                throw new RuntimeException("Error reading file "+propertyFile.getAbsolutePath(), e);
            }
            finally
            {
                // A failure to close is ignored, because the properties were already read or an
                // earlier exception is already being thrown.
                if (is != null)
                {
                    try
                    {
                        is.close();
                    }
                    catch (IOException ignored)
                    {
                    }
                }
            }
        }
        return props;
    }

    private void saveProperties(Properties props)
    {
        FileOutputStream os = null;
        try
        {
            // Creates the plugins folder if needed. The FileOutputStream then truncates any
            // existing file before store writes the header comment and entries.
            propertyFile.getParentFile().mkdirs();
            os = new FileOutputStream(propertyFile);
            props.store(os, "List of departures from default state for plugins and plugin modules");
        }
        catch (FileNotFoundException e)
        {
            throw new RuntimeException("Error creating file "+propertyFile.getAbsolutePath(), e);
        }
        catch (IOException e)
        {
            throw new RuntimeException("Error writing file "+propertyFile.getAbsolutePath(), e);
        }
        finally
        {
            if (os != null)
            {
                try
                {
                    os.close();
                }
                catch (IOException ignored)
                {
                }
            }
        }
    }
}
