package com.evbevex.license.fisheye;

import com.evbevex.license.AtlassianLicenseConverter;
import com.evbevex.license.EvbevexLicense;

import java.io.IOException;

/**
 * FishEye licenses in the other (multi-line) format. Their decoder and its key are not part of this
 * build, so no such license verifies: each is refused.
 */
public class FishEyeConverter implements AtlassianLicenseConverter {

    public EvbevexLicense getEvbevexLicense(String certificate) throws IOException {
        // Every certificate is refused, so a factory holding this converter rejects every
        // multi-line FishEye license.
        throw new IOException("Invalid license file: FishEye license format not supported.");
    }
}
