/*
 * Trusted application that passes its URL and IP pattern sets to the library's matchers and also
 * keeps the name, timeout and raw pattern sets. The manager reads these back when it writes the
 * application to config, and TrustedApplicationData reads them when it builds form data.
 */
package com.atlassian.fisheye.trustedapplications;

import com.atlassian.security.auth.trustedapps.DefaultIPMatcher;
import com.atlassian.security.auth.trustedapps.DefaultTrustedApplication;
import com.atlassian.security.auth.trustedapps.DefaultURLMatcher;
import com.atlassian.security.auth.trustedapps.EncryptionProvider;

import java.security.PublicKey;
import java.util.Set;

public class FisheyeTrustedApplication extends DefaultTrustedApplication {
    private String name;
    private long certificateTimeout;
    private Set<String> urlPatterns;
    private Set<String> ipPatterns;

    public FisheyeTrustedApplication(String name, EncryptionProvider encryptionProvider, PublicKey publicKey, String id, long certificateTimeout, Set<String> urlPatterns, Set<String> ipPatterns) {
        super(encryptionProvider, publicKey, id, certificateTimeout, new DefaultURLMatcher(urlPatterns), new DefaultIPMatcher(ipPatterns));
        this.name = name;
        // The getters below return these fields, which hold the exact Set objects passed in. A
        // caller that mutates a returned set therefore changes the stored one.
        this.certificateTimeout = certificateTimeout;
        this.urlPatterns = urlPatterns;
        this.ipPatterns = ipPatterns;
    }

    public String getName() {
        return name;
    }

    public Set<String> getUrlPatterns() {
        return urlPatterns;
    }

    public Set<String> getIpPatterns() {
        return ipPatterns;
    }

    public long getCertificateTimeout() {
        return certificateTimeout;
    }
}
