// Stand-in for the trusted-applications library's TrustedApplicationsManager
// (com.atlassian.security.auth.trustedapps).
package com.atlassian.security.auth.trustedapps;

public interface TrustedApplicationsManager
{
    TrustedApplication getTrustedApplication(String id);

    CurrentApplication getCurrentApplication();
}
