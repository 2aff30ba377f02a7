// Stand-in for the trusted-applications library's encryption provider implementation: RSA keys
// through the JDK's own security providers (X.509 encoded public, PKCS#8 encoded private keys).
package com.atlassian.security.auth.trustedapps;

import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.UUID;

public class RsaEncryptionProvider implements EncryptionProvider
{
    public PublicKey toPublicKey(byte[] encoded) throws NoSuchAlgorithmException, InvalidKeySpecException
    {
        return KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(encoded));
    }

    public PrivateKey toPrivateKey(byte[] encoded) throws NoSuchAlgorithmException, InvalidKeySpecException
    {
        return KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(encoded));
    }

    public KeyPair generateNewKeyPair() throws NoSuchAlgorithmException
    {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        return generator.generateKeyPair();
    }

    public String generateUID()
    {
        return UUID.randomUUID().toString();
    }
}
