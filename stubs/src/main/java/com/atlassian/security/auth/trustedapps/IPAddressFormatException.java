// Stand-in for the trusted-applications library's IPAddressFormatException
// (com.atlassian.security.auth.trustedapps): an IP pattern that is not four dot-separated parts of
// 0-255 or '*'.
package com.atlassian.security.auth.trustedapps;

public class IPAddressFormatException extends IllegalArgumentException
{
    public IPAddressFormatException(String pattern)
    {
        super("Invalid IP address pattern: " + pattern);
    }
}
