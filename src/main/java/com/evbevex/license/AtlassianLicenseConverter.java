package com.evbevex.license;

import java.io.IOException;

/**
 * Reads a license certificate in the other (multi-line) format for one product.
 */
public interface AtlassianLicenseConverter {

    /**
     * Implementations report a certificate they cannot read or will not accept by throwing
     * IOException.
     */
    EvbevexLicense getEvbevexLicense(String certificate) throws IOException;
}
