/*
 * Keeps trusted applications and this server's own key pair in the FishEye configuration document,
 * with lazily filled in-memory caches in front of it. On first access, trusted applications are
 * read from config into a map keyed by ID. Add, update and delete change both that map and the
 * config entries, then save the config. The current application is loaded from config the first
 * time it is needed; if config has none, a fresh key pair and unique ID are generated and written
 * back. All config access goes through the static AppConfig.getsConfig() accessor.
 */
package com.atlassian.fisheye.trustedapplications;

import com.atlassian.security.auth.trustedapps.CurrentApplication;
import com.atlassian.security.auth.trustedapps.EncryptionProvider;
import com.atlassian.security.auth.trustedapps.TrustedApplication;
import com.atlassian.security.auth.trustedapps.TrustedApplicationsManager;
import com.evbevex.fisheye.AppConfig;
import com.evbevex.fisheye.config1.ConfigDocument;
import com.evbevex.fisheye.config1.CurrentApplicationType;
import com.evbevex.fisheye.config1.TrustedApplicationType;

import java.io.IOException;
import java.security.KeyPair;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.spec.InvalidKeySpecException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component("trustedApplicationsManager")
public class FisheyeTrustedApplicationsManager implements TrustedApplicationsManager {
    /**
     * Decodes stored keys, generates new key pairs and IDs, and is handed to every application
     * built here.
     */
    private EncryptionProvider encryptionProvider;

    /**
     * Both caches are null until first read and are never reset in this class, so later reads come
     * from memory rather than config.
     */
    private FisheyeCurrentApplication cachedCurrentApplication = null;
    private Map<String, FisheyeTrustedApplication> cachedTrustedApplications = null;

    @Autowired
    public FisheyeTrustedApplicationsManager(EncryptionProvider encryptionProvider) {
        this.encryptionProvider = encryptionProvider;
    }

    /**
     * Updates the cache first, then appends a config entry and saves. A duplicate ID replaces the
     * map entry but adds a second config entry. A failed save becomes an Error after the in-memory
     * state has already changed.
     */
    public synchronized void addTrustedApplication(FisheyeTrustedApplication trustedApp) {
        getTrustedApplications().put(trustedApp.getID(), trustedApp);

        TrustedApplicationType app = getCfg().addNewTrustedApplication();
        createTrustedApplicationType(trustedApp, app);

        try {
            saveCfg();
        } catch (IOException e) {
            throw new Error("Error saving trusted applications configuration", e);
        }
    }

    public synchronized TrustedApplication getTrustedApplication(String id) {
        return getTrustedApplications().get(id);
    }

    /**
     * On first call, builds the map from every config entry; an entry whose key cannot be read
     * ends the load with an Error naming its ID. The map returned is the cache itself, so a
     * caller's put or remove changes it directly.
     */
    public Map<String, FisheyeTrustedApplication> getTrustedApplications() {

        if (cachedTrustedApplications == null) {
            cachedTrustedApplications = new HashMap<String, FisheyeTrustedApplication>();
            for (TrustedApplicationType ta : getCfg().getTrustedApplicationArray()) {
                try {
                    cachedTrustedApplications.put(ta.getId(), createTrustedApplication(ta));
                } catch (Exception e) {
                    throw new Error("Error reading application " + ta.getId() + " from configuration", e);
                }
            }
        }

        return cachedTrustedApplications;
    }

    /**
     * Config stores the public key as encoded bytes, which the provider decodes here. The pattern
     * arrays become HashSets, so duplicate patterns collapse.
     */
    private FisheyeTrustedApplication createTrustedApplication(TrustedApplicationType ta) throws NoSuchProviderException, NoSuchAlgorithmException, InvalidKeySpecException {
        return new FisheyeTrustedApplication(
                ta.getName(),
                encryptionProvider,
                encryptionProvider.toPublicKey(ta.getPublicKey()),
                ta.getId(),
                ta.getCertificateTimeout(),
                new HashSet<String>(Arrays.asList(ta.getUrlPatternArray())),
                new HashSet<String>(Arrays.asList(ta.getIpPatternArray())));
    }

    /**
     * Inverse of createTrustedApplication: copies each field onto the new config entry, writing
     * the key in its encoded byte form.
     */
    private void createTrustedApplicationType(FisheyeTrustedApplication app, TrustedApplicationType ta) {
        ta.setName(app.getName());
        ta.setId(app.getID());
        ta.setPublicKey(app.getPublicKey().getEncoded());
        ta.setCertificateTimeout(app.getCertificateTimeout());
        ta.setIpPatternArray(app.getIpPatterns().toArray(new String[app.getIpPatterns().size()]));
        ta.setUrlPatternArray(app.getUrlPatterns().toArray(new String[app.getUrlPatterns().size()]));
    }

    /**
     * Reads the current application from config the first time. If none is stored, it generates a
     * key pair and ID, records them in a new config entry and saves. Later calls return the cached
     * object.
     */
    public synchronized CurrentApplication getCurrentApplication() {
        if (cachedCurrentApplication == null) {

            if (getCfg().isSetCurrentApplication()) {
                try {
                    cachedCurrentApplication = new FisheyeCurrentApplication(
                            encryptionProvider,
                            encryptionProvider.toPublicKey(getCfg().getCurrentApplication().getPublicKey()),
                            encryptionProvider.toPrivateKey(getCfg().getCurrentApplication().getPrivateKey()),
                            getCfg().getCurrentApplication().getId());
                } catch (Exception e) {
                    throw new Error("Error reading key", e);
                }

            } else {
                KeyPair keyPair = null;
                try {
                    keyPair = encryptionProvider.generateNewKeyPair();
                } catch (Exception e) {
                    throw new Error("Error generating key pair", e);
                }

                cachedCurrentApplication = new FisheyeCurrentApplication(encryptionProvider, keyPair.getPublic(), keyPair.getPrivate(), encryptionProvider.generateUID());
                // Both keys are stored in encoded byte form, the same form that toPublicKey and
                // toPrivateKey read back in the branch above.
                CurrentApplicationType currentAppType = getCfg().addNewCurrentApplication();
                currentAppType.setId(cachedCurrentApplication.getID());
                currentAppType.setPublicKey(cachedCurrentApplication.getPublicKey().getEncoded());
                currentAppType.setPrivateKey(cachedCurrentApplication.getPrivateKey().getEncoded());

                try {
                    saveCfg();
                } catch (IOException e) {
                    throw new Error("Error writing current application configuration", e);
                }
            }
        }

        return cachedCurrentApplication;
    }

    private ConfigDocument.Config getCfg() {
        return AppConfig.getsConfig().getConfig();
    }

    private void saveCfg() throws IOException {
        AppConfig.getsConfig().saveConfig();
    }

    public EncryptionProvider getEncryptionProvider() {
        return encryptionProvider;
    }

    /**
     * Replaces by ID: deletes the stored entry, then adds the given app, saving the config after
     * each step. The new config entry is appended at the end of the list.
     */
    public void updateApplication(FisheyeTrustedApplication app) {
        deleteApplication(app.getID());
        addTrustedApplication(app);
    }

    /**
     * Removes only the first config entry with a matching ID and saves the config.
     */
    public void deleteApplication(String id) {
        getTrustedApplications().remove(id);

        // Scans entries in order. If no ID matches, nothing is removed from config, but the config
        // is still saved.
        TrustedApplicationType[] apps = getCfg().getTrustedApplicationArray();
        for (int i=0; i<apps.length; i++) {
            if (apps[i].getId().equals(id)) {
                getCfg().removeTrustedApplication(i);
                break;
            }
        }

        try {
            saveCfg();
        } catch (IOException e) {
            throw new Error("Error saving trusted applications configuration", e);
        }
    }
}
