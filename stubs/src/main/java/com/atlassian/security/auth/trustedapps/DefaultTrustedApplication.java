// Stand-in for the trusted-applications library's DefaultTrustedApplication
// (com.atlassian.security.auth.trustedapps): a peer's ID, public key, certificate timeout and the
// URLs and IP addresses it may call from.
package com.atlassian.security.auth.trustedapps;

import java.security.PublicKey;

public class DefaultTrustedApplication implements TrustedApplication
{
    private final EncryptionProvider encryptionProvider;
    private final PublicKey publicKey;
    private final String id;
    private final long certificateTimeout;
    private final DefaultURLMatcher urlMatcher;
    private final DefaultIPMatcher ipMatcher;

    public DefaultTrustedApplication(EncryptionProvider encryptionProvider, PublicKey publicKey, String id, long certificateTimeout, DefaultURLMatcher urlMatcher, DefaultIPMatcher ipMatcher)
    {
        this.encryptionProvider = encryptionProvider;
        this.publicKey = publicKey;
        this.id = id;
        this.certificateTimeout = certificateTimeout;
        this.urlMatcher = urlMatcher;
        this.ipMatcher = ipMatcher;
    }

    public String getID()
    {
        return id;
    }

    public PublicKey getPublicKey()
    {
        return publicKey;
    }
}
