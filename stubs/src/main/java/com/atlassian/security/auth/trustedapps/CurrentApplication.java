// Stand-in for the trusted-applications library's CurrentApplication
// (com.atlassian.security.auth.trustedapps): this server as peers know it.
package com.atlassian.security.auth.trustedapps;

import java.security.PublicKey;

public interface CurrentApplication
{
    String getID();

    PublicKey getPublicKey();
}
