// Stand-in for the trusted-applications library's DefaultURLMatcher
// (com.atlassian.security.auth.trustedapps): the URL prefixes a trusted application may call.
package com.atlassian.security.auth.trustedapps;

import java.util.HashSet;
import java.util.Set;

public class DefaultURLMatcher
{
    private final Set<String> patterns;

    public DefaultURLMatcher(Set<String> patterns)
    {
        this.patterns = new HashSet<String>(patterns);
    }
}
