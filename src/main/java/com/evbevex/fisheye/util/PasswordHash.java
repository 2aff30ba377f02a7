package com.evbevex.fisheye.util;

import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

/**
 * Stored password hashes: new ones are salted PBKDF2 (HMAC-SHA256), written as
 * "pbkdf2-sha256:iterations:salt:hash" with base64 salt and hash. Checking also takes the unsalted
 * MD5 hex that older config files and user databases hold.
 */
public class PasswordHash {
    private static final String PREFIX = "pbkdf2-sha256:";
    private static final int ITERATIONS = 310000;
    private static final int SALT_BYTES = 16;
    private static final int HASH_BITS = 256;
    private static final SecureRandom RANDOM = new SecureRandom();

    public static String hash(String password) {
        byte[] salt = new byte[SALT_BYTES];
        RANDOM.nextBytes(salt);
        Base64.Encoder b64 = Base64.getEncoder();
        return PREFIX + ITERATIONS + ":" + b64.encodeToString(salt) + ":"
                + b64.encodeToString(pbkdf2(password, salt, ITERATIONS));
    }

    /**
     * Whether password gives the stored hash, either form; false for a null or unreadable one.
     */
    public static boolean check(String password, String stored) {
        if (stored == null) return false;
        if (!stored.startsWith(PREFIX)) {
            return MD5.hash(password).equalsIgnoreCase(stored);
        }
        String[] parts = stored.substring(PREFIX.length()).split(":");
        if (parts.length != 3) return false;
        try {
            Base64.Decoder b64 = Base64.getDecoder();
            byte[] expected = b64.decode(parts[2]);
            return MessageDigest.isEqual(expected, pbkdf2(password, b64.decode(parts[1]), Integer.parseInt(parts[0])));
        } catch (IllegalArgumentException e) {
            // NumberFormatException included: a damaged hash matches no password
            return false;
        }
    }

    private static byte[] pbkdf2(String password, byte[] salt, int iterations) {
        try {
            PBEKeySpec spec = new PBEKeySpec(password.toCharArray(), salt, iterations, HASH_BITS);
            return SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256").generateSecret(spec).getEncoded();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
