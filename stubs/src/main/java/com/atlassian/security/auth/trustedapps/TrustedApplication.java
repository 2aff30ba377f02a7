// Stand-in for the trusted-applications library's TrustedApplication
// (com.atlassian.security.auth.trustedapps): a peer application this server trusts.
package com.atlassian.security.auth.trustedapps;

import java.security.PublicKey;

public interface TrustedApplication
{
    String getID();

    PublicKey getPublicKey();
}
