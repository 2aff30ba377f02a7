package com.evbevex.license;

import com.evbevex.util.Base64;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.StringReader;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.EncodedKeySpec;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;
import java.util.Properties;

/**
 * A class for decoding an encrypted license string.
 */
public final class LicenseDecoder {

    private final static String GENERIC_ERROR = "Invalid license file";

    // placeholder
    private final static byte[] XOR_KEY = new byte[]{
        0
    };

    // placeholder
    private final static byte[] PUBLIC_RSA_KEY_BYTES =
            new byte[]{
                0
            };

    private final static String MAGIC_STRING = "0xDEDEFACE";

    /**
     * Pulls the certificate text out of a license file. Reading stops at the first blank line, the
     * "License Agreement: " line, or end of input; an empty input yields an empty string.
     */
    private static String getCertificateFromLicenseFile(InputStream input)
            throws IOException {
        // get the license from the license file
        LineNumberReader in =
                new LineNumberReader(new InputStreamReader(input, "UTF-8"));

        // read the first line of the license string
        String line = in.readLine();
        String cert = "";

        // verify that there is some sort of data in the license file
        if (line == null) return cert;

        // detect the license file format
        boolean evbevexLicense = line.startsWith("Product:");
        boolean gatherCert = !evbevexLicense;
        while (line != null && !line.startsWith("License Agreement: ")
                && line.trim().length() != 0) {
            if (!gatherCert) {
                if (line.startsWith("Certificate: ")) {
                    cert = line.substring("Certificate: ".length());
                    gatherCert = true;
                }
                line = in.readLine();
                continue;
            } else {
                cert += line.trim() + (evbevexLicense ? "" : "\n");
            }
            line = in.readLine();
        }
        return cert;
    }

    /**
     * XORs data in place with XOR_KEY repeated cyclically and returns the same array; byte i uses
     * key byte i % XOR_KEY.length.
     */
    private static byte[] xorBytes(byte[] data) {
        int keyCursor = 0;
        for (int i = 0; i < data.length; i++) {
            char c = (char) ((int) data[i] ^ (int) XOR_KEY[(keyCursor++) % XOR_KEY.length]);
            data[i] = (byte) c;
        }
        return data;
    }

    /**
     * Reads the input stream and decodes it into a {@link EvbevexLicense} object.
     *
     * @param input the input stream of the license file
     * @return a EvbevexLicense object
     * @throws IOException in case the license file is not valid
     */
    public static EvbevexLicense decode(InputStream input) throws IOException {
        if (input == null) throw new IOException("no license file found");
        return decodeFromCert(getCertificateFromLicenseFile(input));
    }

    /**
     * A certificate containing a newline is handed to the Atlassian converter; a single-line one
     * is read as Base64 in the layout below.
     */
    public static EvbevexLicense decodeFromCert(String cert) throws IOException {
        if (cert == null) throw new IOException("Invalid license file [E1212].");
        if (cert.indexOf("\n") != -1) {
            return AtlassianLicenseConverterFactory.getInstance().getEvbevexLicense(cert);
        } else {
            try {
                // decode the BASE64 string
                byte[] data = Base64.decode(cert);

                // read the size of the license file in the top 4 bytes
                int licSize = ((0xff & data[0]) << 24) + ((0xff & data[1]) << 16) + ((0xff & data[2]) << 8) + (0xff & data[3]);

                // verify that the license size is in the valid range
                if (licSize <= 0 || (data.length - licSize - 4) <= 0) {
                    throw new IOException("Invalid license file [E1200].");
                }

                // create the arrays
                byte[] licData = new byte[licSize];
                byte[] signData = new byte[data.length - licData.length - 4];

                // copy the license and signature data into separate arrays
                try {
                    System.arraycopy(data, 4, licData, 0, licSize);
                    System.arraycopy(data, 4 + licSize, signData, 0, signData.length);
                } catch (Exception e) {
                    throw new IOException("Invalid license file [E1201].");
                }

                // verify the signature
                if (!verifySignature(licData, signData)) {
                    throw new IOException("Invalid license file [E1202].");
                }

                // make license data human readable
                // License data are xor'd with the bytes of XOR_KEY
                //
                final LineNumberReader in = new LineNumberReader(new StringReader(new String(xorBytes(licData), "UTF-8")));

                // verify the magic string
                if (!in.readLine().equals(MAGIC_STRING)) {
                    throw new IOException("Invalid license file [E1211].");
                }

                // read the license
                String productName = in.readLine();
                // An expiry stays 0 when its flag line is not "true".
                long softExpiry = 0;
                long hardExpiry = 0;

                // determine if license expires
                boolean expires = Boolean.valueOf(in.readLine()).booleanValue();
                if (expires) {
                    softExpiry = Long.parseLong(in.readLine());
                }

                // determine if license terminates
                boolean terminates = Boolean.valueOf(in.readLine()).booleanValue();
                if (terminates) {
                    hardExpiry = Long.parseLong(in.readLine());
                }

                // read the supported product vesrions
                String supportedVersions = in.readLine();
                String licenseName = in.readLine();

                // skip the next line
                in.readLine();

                // get everything else about the license
                Properties props = new Properties();
                String line = in.readLine();

                while (line != null) {
                    // A line without "=" makes indexOf return -1 and substring throw, which is
                    // reported as E1203.
                    String key = line.substring(0, line.indexOf("="));
                    // A line ending in "=" stores an empty value.
                    String val = line.length() > line.indexOf("=") + 1 ? line.substring(line.indexOf("=") + 1) : "";

                    props.put(key, val);
                    line = in.readLine();
                }

                return new EvbevexLicense(productName, licenseName, supportedVersions, softExpiry, hardExpiry, props);

            } catch (StringIndexOutOfBoundsException e) {
                throw new IOException("Invalid license file [E1203].");
            } catch (ArrayIndexOutOfBoundsException e) {
                throw new IOException("Invalid license file [E1204].");
            } catch (NumberFormatException e) {
                throw new IOException("Invalid license file [E1209].");
            } catch (NullPointerException e) {
                throw new IOException("Invalid license file [E1210].");
            } catch (NegativeArraySizeException e) {
                throw new IOException("Invalid license file [E1213].");
            }
        }
    }

    /**
     * Verifies that the bit stream was signed by the license creator.
     *
     * @param licData an array of Bytes consisting of the license data
     * @param sig     an array of Bytes consisting of a digital signature of the license data
     * @return true if the file has a valid signature, false otherwise
     * @throws IOException in case there is an error in the license file
     */
    private static boolean verifySignature(final byte[] licData, final byte[] sig) throws IOException {
        KeyFactory keyFactory = null;

        try {
            keyFactory = KeyFactory.getInstance("RSA");
        } catch (NoSuchAlgorithmException e) {
            throw new IOException("Invalid license file [E1205].");
        }

        EncodedKeySpec publicKeySpec;
        PublicKey publicKey;
        Signature sign;

        try {
            publicKeySpec = new X509EncodedKeySpec(PUBLIC_RSA_KEY_BYTES);
            publicKey = keyFactory.generatePublic(publicKeySpec);
            // SHA1withRSA signatures are checked with the public key held in PUBLIC_RSA_KEY_BYTES
            // in X.509 encoding.
            sign = Signature.getInstance("SHA1withRSA");
            sign.initVerify(publicKey);
            sign.update(licData);

            return sign.verify(sig);

        } catch (NoSuchAlgorithmException e) {
            throw new IOException("Invalid license file [E1205].");
        } catch (InvalidKeySpecException e) {
            throw new IOException("Invalid license file [E1206].");
        } catch (InvalidKeyException e) {
            throw new IOException("Invalid license file [E1207].");
        } catch (SignatureException e) {
            throw new IOException("Invalid license file [E1208].");
        }
    }
}
