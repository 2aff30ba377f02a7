package com.evbevex.license.crucible;

import com.evbevex.license.AtlassianLicenseConverter;
import com.evbevex.license.EvbevexLicense;

import java.io.IOException;

/**
 * Crucible licenses in the other (multi-line) format. Their decoder and its key are not part of this
 * build, so no such license verifies: each is refused.
 */
public class CrucibleConverter implements AtlassianLicenseConverter {

    public EvbevexLicense getEvbevexLicense(String certificate) throws IOException {
        // Every certificate is refused, so a factory holding this converter rejects every
        // multi-line Crucible license.
        throw new IOException("Invalid license file: Crucible license format not supported.");
    }
}
