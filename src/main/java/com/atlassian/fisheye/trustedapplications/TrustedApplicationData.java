/*
 * Form-friendly copy of a trusted application: it holds the key as Base64 text and the URL and IP
 * patterns as sets, which can also be read and written as comma-separated strings. toData and
 * fromData convert to and from FisheyeTrustedApplication; fromData decodes the key through an
 * EncryptionProvider and wraps its checked exceptions in FisheyeTrustedApplicationException.
 * Operation objects supply the label and request parameters for Edit and Delete actions on this
 * object's ID.
 */
package com.atlassian.fisheye.trustedapplications;

import com.atlassian.security.auth.trustedapps.EncryptionProvider;
import com.atlassian.security.auth.trustedapps.IPAddressFormatException;
import com.evbevex.fisheye.util.StringUtil;
import com.evbevex.util.Base64;

import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class TrustedApplicationData {
	/**
	 * Applies only to instances made with the no-argument constructor; the full constructor
	 * overwrites it.
	 */
	private static final int DEFAULT_CERT_TIMEOUT = 1000;

	private String name;
    private String id;
    private String publicKeyBase64;
	private long certificateTimeout = DEFAULT_CERT_TIMEOUT;
	private Set<String> urlPatterns;
	private Set<String> ipPatterns;

	/**
	 * Being an inner class, getOpParameters reads the enclosing object's current ID; for example,
	 * name Delete and ID abc give op=Delete&id=abc.
	 */
	public class Operation {
        private String name;

        public Operation(String name) {
            this.name = name;
        }

        public String getOpName() {
            return name;
        }

        public String getOpParameters() {
            return "op=" + name + "&id=" + getId();
        }
    }

	public TrustedApplicationData(String name, String id, String publicKeyBase64,
								  long certificateTimeout, Set<String> urlPatterns, Set<String> ipPatterns) {
		this.name = name;
        this.id = id;
		this.publicKeyBase64 = publicKeyBase64;
		this.certificateTimeout = certificateTimeout;
		this.urlPatterns = urlPatterns;
		this.ipPatterns = ipPatterns;
	}

    public void setName(String name) {
        this.name = name;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setPublicKeyBase64(String publicKeyBase64) {
        this.publicKeyBase64 = publicKeyBase64;
    }

    public void setPublicKey(PublicKey publicKey) {
        this.publicKeyBase64 = encodePublicKey(publicKey);
    }

    public void setCertificateTimeout(long certificateTimeout) {
        this.certificateTimeout = certificateTimeout;
    }

    public void setUrlPatternsAsString(String urlPatterns) {
        this.urlPatterns = split(urlPatterns);
    }

    public void setIpPatternsAsString(String ipPatterns) {
        this.ipPatterns = split(ipPatterns);
    }

    public TrustedApplicationData() {
	}

    public String getId() {
        return id;
    }

    public String getPublicKeyBase64() {
        return publicKeyBase64;
    }

    public long getCertificateTimeout() {
        return certificateTimeout;
    }

    public Set<String> getUrlPatterns() {
        return urlPatterns;
    }

    public Set<String> getIpPatterns() {
        return ipPatterns;
    }

    public String getUrlPatternsAsString() {
        return join(getUrlPatterns());
    }

    public String getIpPatternsAsString() {
        return join(getIpPatterns());
    }

    /**
     * Returns empty text for a null set. Otherwise it joins with a comma and space in the set's
     * iteration order; for example, {a, b} may yield "a, b".
     */
    private String join(Set<String> strings) {
        if (strings == null) {
            return "";
        }
        String sep = "";
        StringBuilder sb = new StringBuilder();
        for (String s : strings) {
            sb.append(sep).append(s);
            sep = ", ";
        }
        return sb.toString();
    }

    /**
     * Splits on commas, trims each piece and drops empty ones, so " a, ,b " gives {a, b}. A null
     * argument throws NullPointerException from split.
     */
    private Set<String> split(String s) {
        String[] strings = s.split(",");
        Set<String> set = new HashSet<String>();
        for (String string : strings) {
            String trimmed = string.trim();
            if (!StringUtil.nullOrEmpty(trimmed)) {
                set.add(string.trim());
            }
        }
        return set;
    }

    public String getName() {
        return name;
    }

    /**
     * Builds a new list on each call, always Edit then Delete.
     */
    public List<Operation> getOperations() {
        return Arrays.asList(new Operation("Edit"), new Operation("Delete"));
    }

    private static String encodePublicKey(PublicKey publicKey) {
		return new String(Base64.encode(publicKey.getEncoded()));
	}

	/**
	 * The key becomes Base64 of its encoded bytes; the pattern sets are shared with the source
	 * application, not copied.
	 */
	public static TrustedApplicationData toData(FisheyeTrustedApplication type) {
		return new TrustedApplicationData(
				type.getName(),
				type.getID(),
				encodePublicKey(type.getPublicKey()),
				type.getCertificateTimeout(),
				type.getUrlPatterns(), type.getIpPatterns());
	}

	/**
	 * Passes the pattern sets as they are, so the new application shares them with this object.
	 * Each checked key or IP-pattern failure is rethrown as FisheyeTrustedApplicationException
	 * with the same message.
	 */
	public static FisheyeTrustedApplication fromData(TrustedApplicationData data, EncryptionProvider encryptionProvider) throws FisheyeTrustedApplicationException {
        try {
            return new FisheyeTrustedApplication(
                    data.getName(),
                    encryptionProvider,
                    encryptionProvider.toPublicKey(Base64.decode(data.getPublicKeyBase64())),
                    data.getId(),
                    data.getCertificateTimeout(),
                    data.getUrlPatterns(),
                    data.getIpPatterns());
        } catch (NoSuchAlgorithmException e) {
            throw new FisheyeTrustedApplicationException(e.getMessage(), e);
        } catch (InvalidKeySpecException e) {
            throw new FisheyeTrustedApplicationException(e.getMessage(), e);
        } catch (NoSuchProviderException e) {
            throw new FisheyeTrustedApplicationException(e.getMessage(), e);
        } catch (IPAddressFormatException e) {
            throw new FisheyeTrustedApplicationException(e.getMessage(), e);
        }
    }
}
