package com.evbevex.license;

import com.evbevex.license.fisheye.FishEyeConverter;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import org.junit.Test;

import static org.junit.Assert.fail;

/**
 * A license text that does not verify is refused, so the program stays unlicensed.
 */
public class LicenseDecoderTest {

    @Test
    public void unsignedLicenseIsRefused() throws Exception {
        // length-prefixed data followed by a "signature" that the key does not verify
        String cert = java.util.Base64.getEncoder().encodeToString(
                new byte[]{0, 0, 0, 4, 'd', 'a', 't', 'a', 1, 2, 3, 4, 5, 6, 7, 8});
        assertRefused(cert);
        assertRefused("not a license at all");
        try {
            LicenseDecoder.decode(new ByteArrayInputStream(("Product: FishEye\nCertificate: " + cert + "\n").getBytes("UTF-8")));
            fail("license file accepted");
        } catch (IOException expected) {
        }
    }

    @Test
    public void otherFormatIsRefused() throws Exception {
        AtlassianLicenseConverterFactory.setInstance(new AtlassianLicenseConverterFactory(new FishEyeConverter()));
        assertRefused("AAABkw0ODAoPeNp1kUtv2zAQhU\nmzAQhU==");
    }

    private static void assertRefused(String cert) {
        try {
            LicenseDecoder.decodeFromCert(cert);
            fail("license accepted: " + cert);
        } catch (IOException expected) {
        }
    }
}
