// Stand-in for the platform plugin library's PluginParseException (com.atlassian.plugin), written
// from this project's callers: a plugin descriptor or module that cannot be read.
package com.atlassian.plugin;

public class PluginParseException extends Exception
{
    public PluginParseException(String message)
    {
        super(message);
    }

    public PluginParseException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
