// Stand-in for the trusted-applications library's DefaultIPMatcher
// (com.atlassian.security.auth.trustedapps): the IP patterns a trusted application may call from,
// each four dot-separated parts of 0-255 or '*'.
package com.atlassian.security.auth.trustedapps;

import java.util.HashSet;
import java.util.Set;

public class DefaultIPMatcher
{
    private final Set<String> patterns;

    public DefaultIPMatcher(Set<String> patterns) throws IPAddressFormatException
    {
        for (String p : patterns)
        {
            String[] parts = p.split("\\.", -1);
            if (parts.length != 4)
                throw new IPAddressFormatException(p);
            for (String part : parts)
            {
                if (part.equals("*"))
                    continue;
                if (!part.matches("[0-9]{1,3}") || Integer.parseInt(part) > 255)
                    throw new IPAddressFormatException(p);
            }
        }
        this.patterns = new HashSet<String>(patterns);
    }
}
