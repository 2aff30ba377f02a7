package com.atlassian.fisheye.trustedapplications;

import com.atlassian.security.auth.trustedapps.CurrentApplication;
import com.atlassian.security.auth.trustedapps.EncryptionProvider;

import java.security.PrivateKey;
import java.security.PublicKey;

/**
 * This server's identity towards trusted applications: its ID and key pair, kept in the config.
 */
public class FisheyeCurrentApplication implements CurrentApplication {
    private EncryptionProvider encryptionProvider;
    private PublicKey publicKey;
    private PrivateKey privateKey;
    private String id;

    /**
     * Stores what it is given without checks, so a null key or ID comes back as null from its
     * getter.
     */
    public FisheyeCurrentApplication(EncryptionProvider encryptionProvider, PublicKey publicKey, PrivateKey privateKey, String id) {
        this.encryptionProvider = encryptionProvider;
        this.publicKey = publicKey;
        this.privateKey = privateKey;
        this.id = id;
    }

    /**
     * No setter exists, so the ID and keys stay as constructed.
     */
    public String getID() {
        return id;
    }

    public PublicKey getPublicKey() {
        return publicKey;
    }

    public PrivateKey getPrivateKey() {
        return privateKey;
    }
}
