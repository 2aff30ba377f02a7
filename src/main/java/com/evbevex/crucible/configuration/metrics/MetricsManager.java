/*
 * Keeps versioned metrics configurations as MetricsConfigDef rows through the current Hibernate
 * session and hands out parsed MetricsConfig objects for them. New XML is parsed and re-serialized
 * before it is stored or compared. A new row is written only when forced or when the text differs
 * from the latest version. getConfig builds each version's MetricsConfig once and caches it in the
 * shared INSTANCE, and when no version is stored yet, getLatestVersion installs a default file
 * from the application home.
 */
package com.evbevex.crucible.configuration.metrics;

import com.evbevex.crucible.hibernate.HibernateUtil;
import com.evbevex.fisheye.AppConfig;
import com.evbevex.fisheye.io.IOHelper;
import com.evbevex.fisheye.logging.Logs;
import com.evbevex.fisheye.util.VariableSubstituter;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;

import org.hibernate.Session;

public class MetricsManager {

    public static final MetricsManager INSTANCE = new MetricsManager();
    private HashMap configCache = new HashMap();

    public Integer storeNewConfig(File file, boolean force) throws Exception {
        return storeNewConfig(IOHelper.copyFileToString(file), force);
    }

    /**
     * Returns the re-serialized document rather than the input text, so storage and comparison use
     * the same form; a parse or validation failure throws with the collected errors.
     */
    private String getParsedXML(String xml) throws XMLValidationException {
        MetricsConfig mc = new MetricsConfig();
        if (mc.parseXml(xml)) {
            return mc.getXML();
        } else throw new XMLValidationException(mc.getErrors());
    }

    public Integer storeNewConfig(String xml, boolean force) throws XMLValidationException {
        // Returns -1 when nothing is stored because the XML equals the latest version.
        Integer version = new Integer(-1);
        String parsedXML = getParsedXML(xml);

        // With force true the comparison is skipped, which keeps the default-install path in
        // getLatestVersion from calling back into itself.
        if (force || !sameAsLatest(parsedXML)) {
            MetricsConfigDef def = new MetricsConfigDef();
            // The row is saved before its XML is set, and its version is read after the save.
            HibernateUtil.currentSession().save(def);
            version = def.getVersion();
            def.setXml(parsedXML);
        }

        return version;
    }

    public Integer replaceConfig(File file, Integer version) throws Exception {
        String xml = getParsedXML(IOHelper.copyFileToString(file));
        MetricsConfigDef def = getConfigDef(version);
        if (def != null) {
            def.setXml(xml);
            return version;
        } else {
            Logs.APP_LOG.warn("Existing version not found. Metrics not replaced.");
            return null;
        }
    }

    public MetricsConfigDef getConfigDef(Integer version) {
        if (version != null)
            return (MetricsConfigDef) HibernateUtil.currentSession().load(MetricsConfigDef.class, version);
        else
            return null;
    }

    /**
     * Each version is built once and then served from the cache; a null version gives null.
     */
    public MetricsConfig getConfig(Integer version) {
        if (version != null) {
            if (!configCache.containsKey(version))
                configCache.put(version, new MetricsConfig(getConfigDef(version).getXml(), version));
            return (MetricsConfig) configCache.get(version);
        } else
            return null;
    }

    public List getConfigs() {
        return HibernateUtil.currentSession().createQuery("from MetricsConfigDef").list();
    }

    public Integer getLatestVersion() {
        Session session = HibernateUtil.currentSession();
        // The latest version is the highest id.
        Integer version = (Integer) session.createQuery("select max(id) from MetricsConfigDef").uniqueResult();

        if (version != null) {
            return version;
        } else {
            // see if default-config xml is installed and if so, install it.
            Properties feprops = new Properties();
            feprops.setProperty("fisheye.home", AppConfig.getAppHome().getAbsolutePath());
            String defaultMetrics = VariableSubstituter.substituteRefs("${fisheye.home}/default-metrics-config.xml", feprops);
            File defaultMetricsXML = new File(defaultMetrics);
            if (defaultMetricsXML.exists()) {
                try {
                    // Any failure while installing the default is logged and reported as no
                    // version.
                    return storeNewConfig(defaultMetricsXML, true);
                } catch (Exception e) {
                    Logs.APP_LOG.warn("DefaultMetrics exists but there is a problem so I can't install it.", e);
                    return null;
                }
            }
        }

        return null;
    }

    private boolean sameAsLatest(String xml) {
        MetricsConfigDef latest = getConfigDef(getLatestVersion());
        return latest != null && latest.getXml().equals(xml);
    }

}
