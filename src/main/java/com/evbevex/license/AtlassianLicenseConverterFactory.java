package com.evbevex.license;

import java.io.IOException;

/**
 * Holds the converter that {@link LicenseDecoder} hands multi-line certificates to; the license
 * holder sets the one for the product it is reading.
 */
public class AtlassianLicenseConverterFactory {

    /**
     * Null until setInstance is called, so getInstance returns null before then. Both accessors
     * synchronize on the class.
     */
    private static AtlassianLicenseConverterFactory instance;

    private final AtlassianLicenseConverter converter;

    public AtlassianLicenseConverterFactory(AtlassianLicenseConverter converter) {
        this.converter = converter;
    }

    public static synchronized AtlassianLicenseConverterFactory getInstance() {
        return instance;
    }

    public static synchronized void setInstance(AtlassianLicenseConverterFactory factory) {
        instance = factory;
    }

    /**
     * Delegates every call to the one converter given at construction.
     */
    public EvbevexLicense getEvbevexLicense(String certificate) throws IOException {
        return converter.getEvbevexLicense(certificate);
    }
}
