/*
 * Keeps the raw text and decoded form of two licenses and decodes again whenever a string or file
 * is set, so each decoded field follows the latest input that decodes. A failed decode keeps the
 * earlier decoded value, so canDecode only reports whether some decode has succeeded. Before each
 * decode a process-wide converter factory is switched to the matching converter, making every
 * decode depend on that shared static state. After a Crucible license decodes, a missing FishEye
 * license may be filled from it, either by reusing it as is or by building an evaluation license
 * from it.
 */
package com.evbevex.fisheye.license;

import com.evbevex.fisheye.io.IOHelper;
import com.evbevex.fisheye.util.StringUtil;
import com.evbevex.license.AtlassianLicenseConverter;
import com.evbevex.license.AtlassianLicenseConverterFactory;
import com.evbevex.license.EvbevexLicense;
import com.evbevex.license.LicenseDecoder;
import com.evbevex.license.crucible.CrucibleConverter;
import com.evbevex.license.fisheye.FishEyeConverter;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Iterator;
import java.util.Properties;

/**
 * Responsible for managing the FishEye and Crucible licenses.
 */
public class LicenseHolder {

    private String feLicenseString;
    private String cruLicenseString;
    private FishEyeLicense feLicense;
    private CrucibleLicense cruLicense;
    private File feLicenseFile;
    private File cruLicenseFile;

    public LicenseHolder() {
    }

    public LicenseHolder(String fisheyeLicenseString, String crucibleLicenseString) {
        this.cruLicenseString = crucibleLicenseString;
        this.feLicenseString = fisheyeLicenseString;
        // FishEye is parsed first so that the Crucible parse can see whether a FishEye license
        // already exists before copying one over.
        parseFishEyeLicenseFromString();
        parseCrucibleLicenseFromString();
    }

    public CrucibleLicense getCrucibleLicense() {
        return cruLicense;
    }

    public String getCrucibleLicenseString() {
        return cruLicenseString;
    }

    public void setCrucibleLicenseString(String cruLicenseString) {
        this.cruLicenseString = cruLicenseString;
        parseCrucibleLicenseFromString();
    }

    public FishEyeLicense getFishEyeLicense() {
        return feLicense;
    }

    public String getFishEyeLicenseString() {
        return feLicenseString;
    }

    public void setFishEyeLicenseString(String feLicenseString) {
        this.feLicenseString = feLicenseString;
        parseFishEyeLicenseFromString();
    }

    public void setFeLicenseFile(File feLicenseFile) {
        this.feLicenseFile = feLicenseFile;
        parseFishEyeLicenseFromFile();
    }

    public void setCruLicenseFile(File cruLicenseFile) {
        this.cruLicenseFile = cruLicenseFile;
        parseCrucibleLicenseFromFile();
    }

    public boolean hasFishEye() {
        // Text alone is enough for this check, even text that failed to decode; canDecodeFishEye
        // tells those two cases apart.
        return !StringUtil.nullOrEmpty(feLicenseString) || (feLicense != null);
    }

    public boolean hasCrucible() {
        // Unlike hasFishEye this looks only at the text, never at the decoded object.
        return !StringUtil.nullOrEmpty(cruLicenseString);
    }

    public boolean canDecodeFishEye() {
        return feLicense != null;
    }

    public boolean canDecodeCrucible() {
        return cruLicense != null;
    }

    public boolean isFishEyeTerminated() {
        // Meant to be called only after canDecodeFishEye returns true, since the decoded license
        // is used directly.
        return feLicense.isTerminated();
    }

    public boolean isCrucibleTerminated() {
        return cruLicense.isTerminated();
    }

    public boolean isFishEyeValidForCurrentBuild() {
        // Turns the cutoff exception into a boolean; callers can rebuild the reason with
        // getInvalidBuildMessage.
        try {
            feLicense.validateForCurrentBuild();
            return true;
        } catch (LicenseException e) {
            return false;
        }
    }

    public boolean isCrucibleValidForCurrentBuild() {
        try {
            cruLicense.validateForCurrentBuild();
            return true;
        } catch (LicenseException e) {
            return false;
        }
    }

    public LicenseInfo toLicenseInfo() {
        return new LicenseInfo(feLicense, cruLicense);
    }

    private void parseFishEyeLicenseFromString() {
        if (!StringUtil.nullOrEmpty(feLicenseString)) {
            // The converter must be installed before decodeFromCert runs, because decoding picks
            // it up from the shared factory.
            setAtlassianConverter(new FishEyeConverter());
            try {
                // A license decoded from a string has no source file, hence the null.
                feLicense = new FishEyeLicense(LicenseDecoder.decodeFromCert(feLicenseString), null);
            } catch (IOException e){
                // undecodable license: leave it unset
            }
        }
    }

    private void parseCrucibleLicenseFromString() {
        if (!StringUtil.nullOrEmpty(cruLicenseString)) {
            setAtlassianConverter(new CrucibleConverter());
            try {
                cruLicense = new CrucibleLicense(LicenseDecoder.decodeFromCert(cruLicenseString), null);
                // The Evbevex-origin copy runs before the eval rebuild, and each acts only while
                // no FishEye license exists, so at most one of them fills it.
                tryCopyOldEvbevexLicense();
                tryCopyEvalLicense();
            } catch (IOException e) {
                // undecodable license: leave it unset
            }
        }
    }

    private void tryCopyOldEvbevexLicense() {

        if (feLicense == null && fromEvbevex(cruLicense)) {
            feLicenseString = "FishEye License copied from old Evbevex Crucible License";
            // Reuses the same decoded Crucible data as the FishEye license, with placeholder text
            // standing in for real license text.
            feLicense = new FishEyeLicense(cruLicense, cruLicense.getLicenseFile());
        }
    }

    /**
     * Same test as LicenseLoader.fromEvbevex. Those licenses get placeholder strings instead of
     * their file contents.
     */
    private boolean fromEvbevex(EvbevexLicense license) {
        return "Evbevex".equals(license.getProperty("license.synthetic.license-origin"));
    }

    private void tryCopyEvalLicense() {
        // Any Crucible license that expires is treated as an evaluation license here.
        if (feLicense == null && isEval(cruLicense)) {
            feLicenseString = "Eval License copied from Crucible";
            feLicense = makeFishEyeEval(cruLicense);
        }
    }

    private void parseFishEyeLicenseFromFile() {
        try {
            setAtlassianConverter(new FishEyeConverter());
            // Licenses that fromEvbevex accepts get descriptive text instead of the file contents.
            // LicenseLoader keeps that text out of the config.
            feLicense = new FishEyeLicense(LicenseDecoder.decode(new FileInputStream(feLicenseFile)), feLicenseFile);
            // The license is assigned before the file text is read, so if copyFileToString throws,
            // the decoded license stays set while the string keeps its earlier value.
            if (fromEvbevex(feLicense)) {
                feLicenseString = "FishEye license loaded from Evbevex-issued .license file";
            } else {
                feLicenseString = IOHelper.copyFileToString(feLicenseFile).trim();
            }
        } catch (IOException e) {
            // missing or undecodable file: leave the license unset
        }
    }

    private void parseCrucibleLicenseFromFile() {
        try {
            setAtlassianConverter(new CrucibleConverter());
            cruLicense = new CrucibleLicense(LicenseDecoder.decode(new FileInputStream(cruLicenseFile)), cruLicenseFile);
            if (fromEvbevex(cruLicense)) {
                cruLicenseString = "Crucible license loaded from Evbevex-issued .license file";
            } else {
                cruLicenseString = IOHelper.copyFileToString(cruLicenseFile).trim();
            }
            tryCopyOldEvbevexLicense();
            tryCopyEvalLicense();
        } catch (IOException e) {
            // missing or undecodable file: leave the license unset
        }
    }

    private boolean isEval(EvbevexLicense license) {
        return license.expires();
    }

    private FishEyeLicense makeFishEyeEval(CrucibleLicense cruLicense) {
        // Starts from every Crucible property, then sets the three FishEye feature keys and, only
        // when Crucible users are limited, the max-users key. For example, 25 seats become "25",
        // while 0 or 10000 seats add no key, so FishEyeLicense sees no limit.
        Properties props = new Properties();
        copyProps(props, cruLicense);
        props.put("fisheye.authtypes", "all");
        props.put("fisheye.jspsource", "true");
        props.put("fisheye.reptypes", "all");
        if (cruLicense.isNumberOfUsersLimited()) {
            props.put(FishEyeLicense.MAX_USERS_KEY, "" + cruLicense.getMaxCrucibleUsers());
        }
        // Copies the Crucible license name and both expiry times, so the evaluation ends when the
        // Crucible license does.
        EvbevexLicense fake = new EvbevexLicense("FishEye", cruLicense.getLicenseName(), "x", cruLicense.getSoftExpiry(), cruLicense.getHardExpiry(), props);
        return new FishEyeLicense(fake, null);
    }

    private void copyProps(Properties props, EvbevexLicense license) {
        Iterator keys = license.getPropertyKeys();
        while(keys.hasNext()) {
            String key = (String) keys.next();
            // Each value is read back through getProperty for its key, so the copy holds whatever
            // that lookup returns.
            props.put(key, license.getProperty(key));
        }
    }

    private static void setAtlassianConverter(AtlassianLicenseConverter converter) {
        // The factory instance is static and shared, so whichever converter was set last is the
        // one the next decode uses.
        AtlassianLicenseConverterFactory.setInstance(new AtlassianLicenseConverterFactory(converter));
    }
}
