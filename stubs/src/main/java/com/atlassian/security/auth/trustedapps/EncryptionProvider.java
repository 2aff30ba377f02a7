// Stand-in for the trusted-applications library's EncryptionProvider
// (com.atlassian.security.auth.trustedapps): key handling for application links.
package com.atlassian.security.auth.trustedapps;

import java.security.KeyPair;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;

public interface EncryptionProvider
{
    PublicKey toPublicKey(byte[] encoded) throws NoSuchAlgorithmException, InvalidKeySpecException, NoSuchProviderException;

    PrivateKey toPrivateKey(byte[] encoded) throws NoSuchAlgorithmException, InvalidKeySpecException, NoSuchProviderException;

    KeyPair generateNewKeyPair() throws NoSuchAlgorithmException, NoSuchProviderException;

    String generateUID();
}
