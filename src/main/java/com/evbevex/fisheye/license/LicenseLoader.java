package com.evbevex.fisheye.license;

import com.evbevex.fisheye.AppConfig;
import com.evbevex.fisheye.config1.ConfigDocument;
import com.evbevex.fisheye.config1.LicenseType;
import com.evbevex.license.EvbevexLicense;

import java.io.File;
import java.text.SimpleDateFormat;

/**
 * Responsible for reading in the various license formats and performing the upgrade action.
 */
public class LicenseLoader {
    private final File licenseDir;
    private final ConfigDocument.Config config;

    /**
     * Reset on every load. The caller persists the config when a file-system license was copied
     * into it.
     */
    private boolean needsSave = false;

    public LicenseLoader(File licenseDir, ConfigDocument.Config config) {
        this.licenseDir = licenseDir;
        this.config = config;
    }

    /**
     * Loads and validates the licenses
     *
     * @param isCrucible an indicator whether the server is a Crucible server.
     * @return a license info instance whose field have been validated.
     * @throws LicenseException thrown if a license cannot be read or is found to be invalid.
     */
    public LicenseInfo loadAndValidate(boolean isCrucible) throws LicenseException {
        needsSave = false;

        // The config XML comes first, and the license files are read only as a fallback. When the
        // XML has no FishEye entry, a Crucible license in it may already supply a copied FishEye
        // license, which skips the fisheye.license file.
        LicenseHolder licenseHolder = readLicensesFromXml();

        if (!licenseHolder.hasFishEye()) {
            readFishEyeLicenseFromFileSystem(licenseHolder);
        }

        // The Crucible file is read only on a Crucible server.
        if (isCrucible && !licenseHolder.hasCrucible()) {
            readCrucibleLicenseFromFileSystem(licenseHolder);
        }

        validate(licenseHolder, isCrucible);
        return licenseHolder.toLicenseInfo();
    }

    /**
     * Builds license info from the licenses in the xml, keeping the licenses of targetLicenseInfo that the xml
     * does not contain.
     *
     * @param targetLicenseInfo the current license info
     * @return the latest version of license info.
     * @throws LicenseException thrown if a license from the xml is invalid.
     */
    public LicenseInfo updateLicensesFromXml(LicenseInfo targetLicenseInfo) throws LicenseException {
        LicenseHolder licenses = readLicensesFromXml();
        // Validation uses the server's current mode, so a rejected XML update leaves the caller's
        // info untouched.
        validate(licenses, AppConfig.isCrucible());

        LicenseInfo newInfo;
        // For each product the XML lacks, the license from targetLicenseInfo is kept.
        if (licenses.hasCrucible() && licenses.hasFishEye()) {
            newInfo = new LicenseInfo(licenses.getFishEyeLicense(), licenses.getCrucibleLicense());
        } else if (licenses.hasFishEye()) {
            newInfo = new LicenseInfo(licenses.getFishEyeLicense(), targetLicenseInfo.getCrucibleLicense());
        } else if (licenses.hasCrucible()) {
            newInfo = new LicenseInfo(targetLicenseInfo.getFisheyeLicense(), licenses.getCrucibleLicense());
        } else {
            newInfo = targetLicenseInfo;
        }
        return newInfo;
    }

    public boolean needsSave() {
        return needsSave;
    }

    /**
     * Ensures that the FishEye license is valid and also ensures that if the CRU parameter is true, then there is a
     * valid Crucible license as well.
     *
     * @param licenseHolder the license holder
     * @param isCrucible whether or not this is a CRU server
     * @throws LicenseException thrown if a license is invalid.
     */
    protected void validate(LicenseHolder licenseHolder, boolean isCrucible) throws LicenseException {
        // Checks run in order: present, decodable, not terminated, build allowed. Each step may
        // assume the earlier ones passed, and the first failure supplies the message.
        if (!licenseHolder.hasFishEye())
            throw new LicenseException("Could not find a FishEye license.");

        if (!licenseHolder.canDecodeFishEye())
            throw new LicenseException("Your FishEye license is invalid.");

        if (licenseHolder.isFishEyeTerminated())
            throw new LicenseException("Your FishEye license terminated on " + formatDate(licenseHolder.getFishEyeLicense().getSoftExpiry()));

        if (!licenseHolder.isFishEyeValidForCurrentBuild())
            throw new LicenseException(licenseHolder.getFishEyeLicense().getInvalidBuildMessage());

        if (isCrucible) {

            if (!licenseHolder.hasCrucible())
                throw new LicenseException("Could not find a Crucible license.");

            if (!licenseHolder.canDecodeCrucible())
                throw new LicenseException("Your Crucible license is invalid.");

            if (licenseHolder.isCrucibleTerminated())
                throw new LicenseException("Your Crucible license terminated on " + formatDate(licenseHolder.getCrucibleLicense().getSoftExpiry()));

            if (!licenseHolder.isCrucibleValidForCurrentBuild())
                throw new LicenseException(licenseHolder.getCrucibleLicense().getInvalidBuildMessage());
        }
    }

    private String formatDate(long expiredMs) {
        // Full month name and two-digit day, in the default locale.
        return new SimpleDateFormat("MMMM dd, yyyy").format(expiredMs);
    }

    /**
     * Reads the FishEye license from a file, and if there is no FishEye license in the xml, this copies the contents of
     * that file into the xml.
     *
     * @param licenseHolder The license holder into which the new license data is read
     */
    protected void readFishEyeLicenseFromFileSystem(LicenseHolder licenseHolder) throws LicenseException {
        File fisheyeFile = new File(licenseDir, "fisheye.license");

        // If the file is missing or undecodable, the holder stays without a FishEye license and
        // validate reports it.
        licenseHolder.setFeLicenseFile(fisheyeFile);

        if (licenseHolder.canDecodeFishEye()) {
            LicenseType licenseType = config.getLicense();
            // The config is written only when it has no entry. Licenses that fromEvbevex accepts
            // hold placeholder text, not a license, so they are never saved.
            if (!licenseType.isSetFisheye() && !fromEvbevex(licenseHolder.getFishEyeLicense())) {
                licenseType.setFisheye(licenseHolder.getFishEyeLicenseString());
                needsSave = true;
            }
        }
    }

    /**
     * Reads the Crucible license from a file, and if there is no Crucible license in the xml, this copies the contents
     * of that file into the xml.
     *
     * @param licenseHolder the license holder
     */
    protected void readCrucibleLicenseFromFileSystem(LicenseHolder licenseHolder) {

        File crucibleFile = new File(licenseDir, "crucible.license");

        licenseHolder.setCruLicenseFile(crucibleFile);

        if (licenseHolder.canDecodeCrucible()) {
            LicenseType licenseType = config.getLicense();
            // Same rule as for FishEye: the file contents are copied only into an empty config
            // entry, and never when fromEvbevex accepts the license.
            if (!licenseType.isSetCrucible() && !fromEvbevex(licenseHolder.getCrucibleLicense())) {
                licenseType.setCrucible(licenseHolder.getCrucibleLicenseString());
                needsSave = true;
            }
        }
    }

    /**
     * Reads the license from the <code>config</code> instance which were set at the start of this class.
     *
     * @return a license holder with the licenses found in the xml
     */
    protected LicenseHolder readLicensesFromXml() throws LicenseException {
        LicenseHolder licenseHolder = new LicenseHolder();

        LicenseType licenseConfig = config.getLicense();

        // FishEye is set before Crucible so the Crucible copy fallbacks do not replace a FishEye
        // license taken from the XML. Both values are trimmed.
        if (licenseConfig.isSetFisheye()) {
            licenseHolder.setFishEyeLicenseString(licenseConfig.getFisheye().trim());
        }

        if (licenseConfig.isSetCrucible()) {
            licenseHolder.setCrucibleLicenseString(licenseConfig.getCrucible().trim());
        }

        return licenseHolder;
    }

    private boolean fromEvbevex(EvbevexLicense license) {
        return "Evbevex".equals(license.getProperty("license.synthetic.license-origin"));
    }
}
