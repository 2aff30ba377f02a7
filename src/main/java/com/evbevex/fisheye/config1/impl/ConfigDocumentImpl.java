/*
 * Maps an XML configuration document onto Java objects through Apache XMLBeans. ConfigDocumentImpl
 * stands for the document root, whose accessors read and write the config element. The nested
 * ConfigImpl gives typed access to that element's sixteen kinds of child element and its four
 * attributes. Every accessor takes the lock from monitor(), calls check_orphaned(), and then
 * finds, adds, inserts or removes nodes by qualified name in the store returned by get_store().
 * Single children are read and replaced at position 0, while repository and trustedApplication are
 * handled as indexed lists.
 */
package com.evbevex.fisheye.config1.impl;

import com.evbevex.fisheye.config1.ApiType;
import com.evbevex.fisheye.config1.AppHomeType;
import com.evbevex.fisheye.config1.ConfigDocument;
import com.evbevex.fisheye.config1.ContentType;
import com.evbevex.fisheye.config1.CurrentApplicationType;
import com.evbevex.fisheye.config1.LicenseType;
import com.evbevex.fisheye.config1.P4ConfigType;
import com.evbevex.fisheye.config1.PropertiesType;
import com.evbevex.fisheye.config1.RepositoryDefaultsType;
import com.evbevex.fisheye.config1.RepositoryType;
import com.evbevex.fisheye.config1.ResourcesType;
import com.evbevex.fisheye.config1.SecurityType;
import com.evbevex.fisheye.config1.SmtpType;
import com.evbevex.fisheye.config1.SvnConfigType;
import com.evbevex.fisheye.config1.TrustedApplicationType;
import com.evbevex.fisheye.config1.ViewcvsUrlMapperType;
import com.evbevex.fisheye.config1.WebServerType;

import org.apache.xmlbeans.SchemaType;
import org.apache.xmlbeans.SimpleValue;
import org.apache.xmlbeans.XmlString;
import org.apache.xmlbeans.impl.values.XmlComplexContentImpl;

/**
 * Extending XmlComplexContentImpl provides get_store(), monitor() and check_orphaned(), which
 * every accessor here depends on. The ConfigDocument interface fixes the set of methods these
 * bodies must supply.
 */
public class ConfigDocumentImpl extends XmlComplexContentImpl implements ConfigDocument
{
    public ConfigDocumentImpl(SchemaType sType)
    {
        // The base class keeps the schema type, and the store consults it when it builds a wrapper
        // for each child node. That is why the casts applied to find_element_user results below
        // match the declared element types.
        super(sType);
    }

    /**
     * Lookups compare namespace and local name together. A config element in another namespace, or
     * in no namespace, is invisible to getConfig and is not replaced by setConfig.
     */
    private static final javax.xml.namespace.QName CONFIG$0 =
        new javax.xml.namespace.QName("http://www.evbevex.com/fisheye/config-1", "config");


    /**
     * Gets the "config" element
     */
    public ConfigDocument.Config getConfig()
    {
        // All objects of one XMLBeans document share this lock. Holding it across the find and the
        // return stops another thread from adding or removing config children in between.
        synchronized (monitor())
        {
            // Throws when this wrapper no longer backs a live node, for example after its node was
            // removed from the tree. A stale object therefore fails at once instead of working on
            // detached data.
            check_orphaned();
            ConfigDocument.Config target = null;
            // Index 0 selects the first config child in document order. When there is none, the
            // store returns null rather than throwing.
            target = (ConfigDocument.Config)get_store().find_element_user(CONFIG$0, 0);
            // An absent element yields null and nothing is created, so reading never changes the
            // document. Making a config element takes setConfig or addNewConfig.
            if (target == null)
            {
                return null;
            }
            return target;
        }
    }

    /**
     * Sets the "config" element
     */
    public void setConfig(ConfigDocument.Config config)
    {
        synchronized (monitor())
        {
            check_orphaned();
            ConfigDocument.Config target = null;
            // The existing first config is reused, which keeps its position. Only when none exists
            // does add_element_user append a fresh empty one, so repeated setConfig calls never
            // pile up duplicates.
            target = (ConfigDocument.Config)get_store().find_element_user(CONFIG$0, 0);
            if (target == null)
            {
                target = (ConfigDocument.Config)get_store().add_element_user(CONFIG$0);
            }
            // set copies the argument's content into the node held by the tree. The caller's
            // object is not attached, so later changes to it do not reach this document.
            target.set(config);
        }
    }

    /**
     * Appends and returns a new empty "config" element
     */
    public ConfigDocument.Config addNewConfig()
    {
        synchronized (monitor())
        {
            check_orphaned();
            ConfigDocument.Config target = null;
            // Appends even when a config is already present, and getConfig keeps returning the
            // first. Example: after setConfig(a) then addNewConfig(), the document holds two
            // config children and getConfig() still returns the node that holds a's content.
            target = (ConfigDocument.Config)get_store().add_element_user(CONFIG$0);
            return target;
        }
    }
    /**
     * An XML config element.
     *
     * This is a complex type.
     */
    public static class ConfigImpl extends XmlComplexContentImpl implements ConfigDocument.Config
    {
        /**
         * The store builds this wrapper with the config element's schema type. That type governs
         * which wrapper classes the store hands back for the children read below.
         */
        public ConfigImpl(SchemaType sType)
        {
            super(sType);
        }

        /**
         * The sixteen child element names below share the config namespace. A child matches only
         * when both its namespace and its local name agree, so unqualified children are skipped by
         * every element accessor.
         */
        private static final javax.xml.namespace.QName LICENSE$0 =
            new javax.xml.namespace.QName("http://www.evbevex.com/fisheye/config-1", "license");
        private static final javax.xml.namespace.QName APPHOME$2 =
            new javax.xml.namespace.QName("http://www.evbevex.com/fisheye/config-1", "app-home");
        private static final javax.xml.namespace.QName SVNCONFIG$4 =
            new javax.xml.namespace.QName("http://www.evbevex.com/fisheye/config-1", "svn-config");
        private static final javax.xml.namespace.QName P4CONFIG$6 =
            new javax.xml.namespace.QName("http://www.evbevex.com/fisheye/config-1", "p4-config");
        private static final javax.xml.namespace.QName WEBSERVER$8 =
            new javax.xml.namespace.QName("http://www.evbevex.com/fisheye/config-1", "web-server");
        private static final javax.xml.namespace.QName API$10 =
            new javax.xml.namespace.QName("http://www.evbevex.com/fisheye/config-1", "api");
        private static final javax.xml.namespace.QName SMTP$12 =
            new javax.xml.namespace.QName("http://www.evbevex.com/fisheye/config-1", "smtp");
        private static final javax.xml.namespace.QName SECURITY$14 =
            new javax.xml.namespace.QName("http://www.evbevex.com/fisheye/config-1", "security");
        private static final javax.xml.namespace.QName RESOURCES$16 =
            new javax.xml.namespace.QName("http://www.evbevex.com/fisheye/config-1", "resources");
        private static final javax.xml.namespace.QName PROPERTIES$18 =
            new javax.xml.namespace.QName("http://www.evbevex.com/fisheye/config-1", "properties");
        private static final javax.xml.namespace.QName REPOSITORYDEFAULTS$20 =
            new javax.xml.namespace.QName("http://www.evbevex.com/fisheye/config-1", "repository-defaults");
        private static final javax.xml.namespace.QName REPOSITORY$22 =
            new javax.xml.namespace.QName("http://www.evbevex.com/fisheye/config-1", "repository");
        private static final javax.xml.namespace.QName VIEWCVSURLMAPPER$24 =
            new javax.xml.namespace.QName("http://www.evbevex.com/fisheye/config-1", "viewcvs-url-mapper");
        private static final javax.xml.namespace.QName CONTENT$26 =
            new javax.xml.namespace.QName("http://www.evbevex.com/fisheye/config-1", "content");
        private static final javax.xml.namespace.QName CURRENTAPPLICATION$28 =
            new javax.xml.namespace.QName("http://www.evbevex.com/fisheye/config-1", "currentApplication");
        private static final javax.xml.namespace.QName TRUSTEDAPPLICATION$30 =
            new javax.xml.namespace.QName("http://www.evbevex.com/fisheye/config-1", "trustedApplication");
        /**
         * Attribute names use an empty namespace, which matches attributes written without a
         * prefix on the config element. A version attribute with a namespace prefix would not be
         * found.
         */
        private static final javax.xml.namespace.QName VERSION$32 =
            new javax.xml.namespace.QName("", "version");
        private static final javax.xml.namespace.QName CONTROLBIND$34 =
            new javax.xml.namespace.QName("", "control-bind");
        private static final javax.xml.namespace.QName ADMINHASH$36 =
            new javax.xml.namespace.QName("", "admin-hash");
        private static final javax.xml.namespace.QName TIMEZONE$38 =
            new javax.xml.namespace.QName("", "timezone");


        /**
         * Gets the "license" element
         */
        public LicenseType getLicense()
        {
            // Each accessor repeats the same lock-then-check_orphaned prologue. The lock must
            // cover the whole find-then-use sequence, because otherwise another thread could
            // remove the license node between the two steps.
            synchronized (monitor())
            {
                check_orphaned();
                LicenseType target = null;
                target = (LicenseType)get_store().find_element_user(LICENSE$0, 0);
                if (target == null)
                {
                    // An absent license gives null. Callers who only need to know whether it
                    // exists can use isSetLicense instead.
                    return null;
                }
                return target;
            }
        }

        /**
         * True if has "license" element
         */
        public boolean isSetLicense()
        {
            synchronized (monitor())
            {
                check_orphaned();
                // Counting rather than fetching makes this true for one or more license children.
                // An empty license element still counts, since only presence is tested, not
                // content.
                return get_store().count_elements(LICENSE$0) != 0;
            }
        }

        /**
         * Sets the "license" element
         */
        public void setLicense(LicenseType license)
        {
            synchronized (monitor())
            {
                check_orphaned();
                LicenseType target = null;
                target = (LicenseType)get_store().find_element_user(LICENSE$0, 0);
                if (target == null)
                {
                    // The element is created only on the absent branch. The set call that follows
                    // then fills the new empty license with the argument's content.
                    target = (LicenseType)get_store().add_element_user(LICENSE$0);
                }
                target.set(license);
            }
        }

        /**
         * Appends and returns a new empty "license" element
         */
        public LicenseType addNewLicense()
        {
            synchronized (monitor())
            {
                check_orphaned();
                LicenseType target = null;
                // No existing license is checked or reused, so calling this twice yields two
                // license children. getLicense, setLicense and unsetLicense all act only on the
                // first of them.
                target = (LicenseType)get_store().add_element_user(LICENSE$0);
                return target;
            }
        }

        /**
         * Unsets the "license" element
         */
        public void unsetLicense()
        {
            synchronized (monitor())
            {
                check_orphaned();
                // Removes only the element at index 0. Example: with two license children from
                // repeated addNewLicense calls, one unsetLicense leaves one behind and
                // isSetLicense stays true; a second call is needed to clear it.
                get_store().remove_element(LICENSE$0, 0);
            }
        }

        /**
         * Gets the "app-home" element
         */
        public AppHomeType getAppHome()
        {
            synchronized (monitor())
            {
                check_orphaned();
                AppHomeType target = null;
                // Uses the same first-match lookup as getLicense, keyed by APPHOME$2. Only the
                // cast type changes, and the store's schema-driven wrapper is what lets that cast
                // succeed.
                target = (AppHomeType)get_store().find_element_user(APPHOME$2, 0);
                if (target == null)
                {
                    return null;
                }
                return target;
            }
        }

        /**
         * True if has "app-home" element
         */
        public boolean isSetAppHome()
        {
            synchronized (monitor())
            {
                check_orphaned();
                // Returns false exactly when getAppHome would return null, because both look at
                // the same app-home children. Either test can therefore guard a read.
                return get_store().count_elements(APPHOME$2) != 0;
            }
        }

        /**
         * Sets the "app-home" element
         */
        public void setAppHome(AppHomeType appHome)
        {
            synchronized (monitor())
            {
                check_orphaned();
                AppHomeType target = null;
                target = (AppHomeType)get_store().find_element_user(APPHOME$2, 0);
                if (target == null)
                {
                    target = (AppHomeType)get_store().add_element_user(APPHOME$2);
                }
                target.set(appHome);
            }
        }

        /**
         * Appends and returns a new empty "app-home" element
         */
        public AppHomeType addNewAppHome()
        {
            synchronized (monitor())
            {
                check_orphaned();
                AppHomeType target = null;
                // Returns the live appended element. Changes made on the returned object alter
                // this document directly, unlike the copy that setAppHome makes from its argument.
                target = (AppHomeType)get_store().add_element_user(APPHOME$2);
                return target;
            }
        }

        /**
         * Unsets the "app-home" element
         */
        public void unsetAppHome()
        {
            synchronized (monitor())
            {
                check_orphaned();
                // Index 0 matches the position that getAppHome reads. After this call, getAppHome
                // reports the next app-home child if one had been appended, or null otherwise.
                get_store().remove_element(APPHOME$2, 0);
            }
        }

        /**
         * Gets the "svn-config" element
         */
        public SvnConfigType getSvnConfig()
        {
            synchronized (monitor())
            {
                check_orphaned();
                SvnConfigType target = null;
                target = (SvnConfigType)get_store().find_element_user(SVNCONFIG$4, 0);
                if (target == null)
                {
                    return null;
                }
                return target;
            }
        }

        /**
         * True if has "svn-config" element
         */
        public boolean isSetSvnConfig()
        {
            synchronized (monitor())
            {
                check_orphaned();
                return get_store().count_elements(SVNCONFIG$4) != 0;
            }
        }

        /**
         * Sets the "svn-config" element
         */
        public void setSvnConfig(SvnConfigType svnConfig)
        {
            synchronized (monitor())
            {
                check_orphaned();
                SvnConfigType target = null;
                target = (SvnConfigType)get_store().find_element_user(SVNCONFIG$4, 0);
                if (target == null)
                {
                    // If svn-config already exists, its node is kept and overwritten. Whatever
                    // children the old value had are replaced by those of svnConfig rather than
                    // merged with them.
                    target = (SvnConfigType)get_store().add_element_user(SVNCONFIG$4);
                }
                target.set(svnConfig);
            }
        }

        /**
         * Appends and returns a new empty "svn-config" element
         */
        public SvnConfigType addNewSvnConfig()
        {
            synchronized (monitor())
            {
                check_orphaned();
                SvnConfigType target = null;
                target = (SvnConfigType)get_store().add_element_user(SVNCONFIG$4);
                return target;
            }
        }

        /**
         * Unsets the "svn-config" element
         */
        public void unsetSvnConfig()
        {
            synchronized (monitor())
            {
                check_orphaned();
                // After removal, getSvnConfig returns null again, unless a second svn-config child
                // had been appended with addNewSvnConfig.
                get_store().remove_element(SVNCONFIG$4, 0);
            }
        }

        /**
         * Gets the "p4-config" element
         */
        public P4ConfigType getP4Config()
        {
            // The p4-config accessors follow the svn-config pattern step for step, differing only
            // in the P4CONFIG$6 name and the P4ConfigType cast.
            synchronized (monitor())
            {
                check_orphaned();
                P4ConfigType target = null;
                target = (P4ConfigType)get_store().find_element_user(P4CONFIG$6, 0);
                if (target == null)
                {
                    return null;
                }
                return target;
            }
        }

        /**
         * True if has "p4-config" element
         */
        public boolean isSetP4Config()
        {
            synchronized (monitor())
            {
                check_orphaned();
                return get_store().count_elements(P4CONFIG$6) != 0;
            }
        }

        /**
         * Sets the "p4-config" element
         */
        public void setP4Config(P4ConfigType p4Config)
        {
            synchronized (monitor())
            {
                check_orphaned();
                P4ConfigType target = null;
                target = (P4ConfigType)get_store().find_element_user(P4CONFIG$6, 0);
                if (target == null)
                {
                    target = (P4ConfigType)get_store().add_element_user(P4CONFIG$6);
                }
                target.set(p4Config);
            }
        }

        /**
         * Appends and returns a new empty "p4-config" element
         */
        public P4ConfigType addNewP4Config()
        {
            synchronized (monitor())
            {
                check_orphaned();
                P4ConfigType target = null;
                target = (P4ConfigType)get_store().add_element_user(P4CONFIG$6);
                return target;
            }
        }

        /**
         * Unsets the "p4-config" element
         */
        public void unsetP4Config()
        {
            synchronized (monitor())
            {
                check_orphaned();
                get_store().remove_element(P4CONFIG$6, 0);
            }
        }

        /**
         * Gets the "web-server" element
         */
        public WebServerType getWebServer()
        {
            synchronized (monitor())
            {
                check_orphaned();
                WebServerType target = null;
                // web-server has no isSet or unset accessor in this class. A null result here is
                // the only presence test ConfigImpl offers for it, and once created the element
                // cannot be removed through ConfigImpl.
                target = (WebServerType)get_store().find_element_user(WEBSERVER$8, 0);
                if (target == null)
                {
                    return null;
                }
                return target;
            }
        }

        /**
         * Sets the "web-server" element
         */
        public void setWebServer(WebServerType webServer)
        {
            synchronized (monitor())
            {
                check_orphaned();
                WebServerType target = null;
                target = (WebServerType)get_store().find_element_user(WEBSERVER$8, 0);
                if (target == null)
                {
                    target = (WebServerType)get_store().add_element_user(WEBSERVER$8);
                }
                target.set(webServer);
            }
        }

        /**
         * Appends and returns a new empty "web-server" element
         */
        public WebServerType addNewWebServer()
        {
            synchronized (monitor())
            {
                check_orphaned();
                WebServerType target = null;
                // Appending a second web-server leaves getWebServer and setWebServer bound to the
                // first. Nothing in this class reaches or removes the later one.
                target = (WebServerType)get_store().add_element_user(WEBSERVER$8);
                return target;
            }
        }

        /**
         * Gets the "api" element
         */
        public ApiType getApi()
        {
            synchronized (monitor())
            {
                check_orphaned();
                ApiType target = null;
                // Like web-server, api has only get, set and addNew accessors, so a null result
                // here is how absence shows.
                target = (ApiType)get_store().find_element_user(API$10, 0);
                if (target == null)
                {
                    return null;
                }
                return target;
            }
        }

        /**
         * Sets the "api" element
         */
        public void setApi(ApiType api)
        {
            synchronized (monitor())
            {
                check_orphaned();
                ApiType target = null;
                target = (ApiType)get_store().find_element_user(API$10, 0);
                if (target == null)
                {
                    target = (ApiType)get_store().add_element_user(API$10);
                }
                target.set(api);
            }
        }

        /**
         * Appends and returns a new empty "api" element
         */
        public ApiType addNewApi()
        {
            synchronized (monitor())
            {
                check_orphaned();
                ApiType target = null;
                target = (ApiType)get_store().add_element_user(API$10);
                return target;
            }
        }

        /**
         * Gets the "smtp" element
         */
        public SmtpType getSmtp()
        {
            synchronized (monitor())
            {
                check_orphaned();
                SmtpType target = null;
                target = (SmtpType)get_store().find_element_user(SMTP$12, 0);
                if (target == null)
                {
                    return null;
                }
                return target;
            }
        }

        /**
         * True if has "smtp" element
         */
        public boolean isSetSmtp()
        {
            synchronized (monitor())
            {
                check_orphaned();
                // Counts smtp children, so this turns true as soon as setSmtp or addNewSmtp has
                // run, even if the element carries no content.
                return get_store().count_elements(SMTP$12) != 0;
            }
        }

        /**
         * Sets the "smtp" element
         */
        public void setSmtp(SmtpType smtp)
        {
            synchronized (monitor())
            {
                check_orphaned();
                SmtpType target = null;
                target = (SmtpType)get_store().find_element_user(SMTP$12, 0);
                if (target == null)
                {
                    // The first setSmtp call on a document without smtp creates the element, so
                    // isSetSmtp changes from false to true after it.
                    target = (SmtpType)get_store().add_element_user(SMTP$12);
                }
                target.set(smtp);
            }
        }

        /**
         * Appends and returns a new empty "smtp" element
         */
        public SmtpType addNewSmtp()
        {
            synchronized (monitor())
            {
                check_orphaned();
                SmtpType target = null;
                target = (SmtpType)get_store().add_element_user(SMTP$12);
                return target;
            }
        }

        /**
         * Unsets the "smtp" element
         */
        public void unsetSmtp()
        {
            synchronized (monitor())
            {
                check_orphaned();
                get_store().remove_element(SMTP$12, 0);
            }
        }

        /**
         * Gets the "security" element
         */
        public SecurityType getSecurity()
        {
            synchronized (monitor())
            {
                check_orphaned();
                SecurityType target = null;
                target = (SecurityType)get_store().find_element_user(SECURITY$14, 0);
                if (target == null)
                {
                    return null;
                }
                return target;
            }
        }

        /**
         * True if has "security" element
         */
        public boolean isSetSecurity()
        {
            synchronized (monitor())
            {
                check_orphaned();
                return get_store().count_elements(SECURITY$14) != 0;
            }
        }

        /**
         * Sets the "security" element
         */
        public void setSecurity(SecurityType security)
        {
            synchronized (monitor())
            {
                check_orphaned();
                SecurityType target = null;
                target = (SecurityType)get_store().find_element_user(SECURITY$14, 0);
                if (target == null)
                {
                    target = (SecurityType)get_store().add_element_user(SECURITY$14);
                }
                target.set(security);
            }
        }

        /**
         * Appends and returns a new empty "security" element
         */
        public SecurityType addNewSecurity()
        {
            synchronized (monitor())
            {
                check_orphaned();
                SecurityType target = null;
                target = (SecurityType)get_store().add_element_user(SECURITY$14);
                return target;
            }
        }

        /**
         * Unsets the "security" element
         */
        public void unsetSecurity()
        {
            synchronized (monitor())
            {
                check_orphaned();
                // Removing the security node at index 0 takes all of its nested content with it,
                // because the whole element is dropped from the store.
                get_store().remove_element(SECURITY$14, 0);
            }
        }

        /**
         * Gets the "resources" element
         */
        public ResourcesType getResources()
        {
            synchronized (monitor())
            {
                check_orphaned();
                ResourcesType target = null;
                target = (ResourcesType)get_store().find_element_user(RESOURCES$16, 0);
                if (target == null)
                {
                    return null;
                }
                return target;
            }
        }

        /**
         * True if has "resources" element
         */
        public boolean isSetResources()
        {
            synchronized (monitor())
            {
                check_orphaned();
                // Counts resources children rather than testing the first. The result stays true
                // while any resources element remains, including ones appended by addNewResources.
                return get_store().count_elements(RESOURCES$16) != 0;
            }
        }

        /**
         * Sets the "resources" element
         */
        public void setResources(ResourcesType resources)
        {
            synchronized (monitor())
            {
                check_orphaned();
                ResourcesType target = null;
                target = (ResourcesType)get_store().find_element_user(RESOURCES$16, 0);
                if (target == null)
                {
                    target = (ResourcesType)get_store().add_element_user(RESOURCES$16);
                }
                target.set(resources);
            }
        }

        /**
         * Appends and returns a new empty "resources" element
         */
        public ResourcesType addNewResources()
        {
            synchronized (monitor())
            {
                check_orphaned();
                ResourcesType target = null;
                // Returns the new node itself, so callers can fill its children in place without a
                // later setResources.
                target = (ResourcesType)get_store().add_element_user(RESOURCES$16);
                return target;
            }
        }

        /**
         * Unsets the "resources" element
         */
        public void unsetResources()
        {
            synchronized (monitor())
            {
                check_orphaned();
                get_store().remove_element(RESOURCES$16, 0);
            }
        }

        /**
         * Gets the "properties" element
         */
        public PropertiesType getProperties()
        {
            synchronized (monitor())
            {
                check_orphaned();
                PropertiesType target = null;
                target = (PropertiesType)get_store().find_element_user(PROPERTIES$18, 0);
                if (target == null)
                {
                    return null;
                }
                return target;
            }
        }

        /**
         * True if has "properties" element
         */
        public boolean isSetProperties()
        {
            synchronized (monitor())
            {
                check_orphaned();
                // True for one or more properties children, regardless of what they contain.
                return get_store().count_elements(PROPERTIES$18) != 0;
            }
        }

        /**
         * Sets the "properties" element
         */
        public void setProperties(PropertiesType properties)
        {
            synchronized (monitor())
            {
                check_orphaned();
                PropertiesType target = null;
                target = (PropertiesType)get_store().find_element_user(PROPERTIES$18, 0);
                if (target == null)
                {
                    target = (PropertiesType)get_store().add_element_user(PROPERTIES$18);
                }
                target.set(properties);
            }
        }

        /**
         * Appends and returns a new empty "properties" element
         */
        public PropertiesType addNewProperties()
        {
            synchronized (monitor())
            {
                check_orphaned();
                PropertiesType target = null;
                target = (PropertiesType)get_store().add_element_user(PROPERTIES$18);
                return target;
            }
        }

        /**
         * Unsets the "properties" element
         */
        public void unsetProperties()
        {
            synchronized (monitor())
            {
                check_orphaned();
                // Drops only the first properties element. Others appended through
                // addNewProperties stay, and isSetProperties then remains true.
                get_store().remove_element(PROPERTIES$18, 0);
            }
        }

        /**
         * Gets the "repository-defaults" element
         */
        public RepositoryDefaultsType getRepositoryDefaults()
        {
            synchronized (monitor())
            {
                check_orphaned();
                RepositoryDefaultsType target = null;
                // repository-defaults, like web-server and api, has no isSet or unset accessor
                // here. Null from this lookup is the only sign that it is missing.
                target = (RepositoryDefaultsType)get_store().find_element_user(REPOSITORYDEFAULTS$20, 0);
                if (target == null)
                {
                    return null;
                }
                return target;
            }
        }

        /**
         * Sets the "repository-defaults" element
         */
        public void setRepositoryDefaults(RepositoryDefaultsType repositoryDefaults)
        {
            synchronized (monitor())
            {
                check_orphaned();
                RepositoryDefaultsType target = null;
                target = (RepositoryDefaultsType)get_store().find_element_user(REPOSITORYDEFAULTS$20, 0);
                if (target == null)
                {
                    target = (RepositoryDefaultsType)get_store().add_element_user(REPOSITORYDEFAULTS$20);
                }
                target.set(repositoryDefaults);
            }
        }

        /**
         * Appends and returns a new empty "repository-defaults" element
         */
        public RepositoryDefaultsType addNewRepositoryDefaults()
        {
            synchronized (monitor())
            {
                check_orphaned();
                RepositoryDefaultsType target = null;
                // Appends whether or not a repository-defaults element exists. With no unset
                // accessor, an extra one cannot be removed through ConfigImpl.
                target = (RepositoryDefaultsType)get_store().add_element_user(REPOSITORYDEFAULTS$20);
                return target;
            }
        }

        /**
         * Gets array of all "repository" elements
         */
        public RepositoryType[] getRepositoryArray()
        {
            synchronized (monitor())
            {
                check_orphaned();
                // The store fills this raw list with wrapper objects for every repository child,
                // in document order.
                java.util.List targetList = new java.util.ArrayList();
                get_store().find_all_element_users(REPOSITORY$22, targetList);
                // Sizing the array to the list makes toArray fill it in place. With no repository
                // children the result is an empty array, never null.
                RepositoryType[] result = new RepositoryType[targetList.size()];
                targetList.toArray(result);
                return result;
            }
        }

        /**
         * Gets ith "repository" element
         */
        public RepositoryType getRepositoryArray(int i)
        {
            synchronized (monitor())
            {
                check_orphaned();
                RepositoryType target = null;
                // i is a zero-based position among repository children only; other kinds of child
                // between them are not counted.
                target = (RepositoryType)get_store().find_element_user(REPOSITORY$22, i);
                if (target == null)
                {
                    // Example: with two repositories, i = 0 and i = 1 succeed, while i = 2 finds
                    // null and throws here.
                    throw new IndexOutOfBoundsException();
                }
                return target;
            }
        }

        /**
         * Returns number of "repository" element
         */
        public int sizeOfRepositoryArray()
        {
            synchronized (monitor())
            {
                check_orphaned();
                // Counts only repository children. The result is one more than the highest index
                // that getRepositoryArray(int) accepts.
                return get_store().count_elements(REPOSITORY$22);
            }
        }

        /**
         * Sets array of all "repository" element
         */
        public void setRepositoryArray(RepositoryType[] repositoryArray)
        {
            synchronized (monitor())
            {
                check_orphaned();
                // arraySetterHelper, from the XMLBeans base class, makes the repository children
                // match the given array in content and count. Passing an empty array leaves no
                // repository elements.
                arraySetterHelper(repositoryArray, REPOSITORY$22);
            }
        }

        /**
         * Sets ith "repository" element
         */
        public void setRepositoryArray(int i, RepositoryType repository)
        {
            synchronized (monitor())
            {
                check_orphaned();
                RepositoryType target = null;
                // Replaces only an existing position and never appends. So i equal to
                // sizeOfRepositoryArray() throws instead of growing the list; use addNewRepository
                // to grow it.
                target = (RepositoryType)get_store().find_element_user(REPOSITORY$22, i);
                if (target == null)
                {
                    throw new IndexOutOfBoundsException();
                }
                target.set(repository);
            }
        }

        /**
         * Inserts and returns a new empty value (as xml) as the ith "repository" element
         */
        public RepositoryType insertNewRepository(int i)
        {
            synchronized (monitor())
            {
                check_orphaned();
                RepositoryType target = null;
                // Inserts before the element now at i, shifting it and later ones up by one.
                // Example: with repositories A and B, insertNewRepository(1) gives A, new, B, and
                // the empty new element is returned.
                target = (RepositoryType)get_store().insert_element_user(REPOSITORY$22, i);
                return target;
            }
        }

        /**
         * Appends and returns a new empty value (as xml) as the last "repository" element
         */
        public RepositoryType addNewRepository()
        {
            synchronized (monitor())
            {
                check_orphaned();
                RepositoryType target = null;
                // Acts like inserting at sizeOfRepositoryArray(): the new repository becomes the
                // last one, and the indexes of existing ones do not change.
                target = (RepositoryType)get_store().add_element_user(REPOSITORY$22);
                return target;
            }
        }

        /**
         * Removes the ith "repository" element
         */
        public void removeRepository(int i)
        {
            synchronized (monitor())
            {
                check_orphaned();
                // Later repositories move down one index after each removal. Removing several in
                // ascending index order therefore skips elements, while going from the highest
                // index down does not.
                get_store().remove_element(REPOSITORY$22, i);
            }
        }

        /**
         * Gets the "viewcvs-url-mapper" element
         */
        public ViewcvsUrlMapperType getViewcvsUrlMapper()
        {
            synchronized (monitor())
            {
                check_orphaned();
                ViewcvsUrlMapperType target = null;
                target = (ViewcvsUrlMapperType)get_store().find_element_user(VIEWCVSURLMAPPER$24, 0);
                if (target == null)
                {
                    return null;
                }
                return target;
            }
        }

        /**
         * True if has "viewcvs-url-mapper" element
         */
        public boolean isSetViewcvsUrlMapper()
        {
            synchronized (monitor())
            {
                check_orphaned();
                // True while any viewcvs-url-mapper child exists, including ones beyond the first
                // that getViewcvsUrlMapper cannot reach.
                return get_store().count_elements(VIEWCVSURLMAPPER$24) != 0;
            }
        }

        /**
         * Sets the "viewcvs-url-mapper" element
         */
        public void setViewcvsUrlMapper(ViewcvsUrlMapperType viewcvsUrlMapper)
        {
            synchronized (monitor())
            {
                check_orphaned();
                ViewcvsUrlMapperType target = null;
                target = (ViewcvsUrlMapperType)get_store().find_element_user(VIEWCVSURLMAPPER$24, 0);
                if (target == null)
                {
                    target = (ViewcvsUrlMapperType)get_store().add_element_user(VIEWCVSURLMAPPER$24);
                }
                target.set(viewcvsUrlMapper);
            }
        }

        /**
         * Appends and returns a new empty "viewcvs-url-mapper" element
         */
        public ViewcvsUrlMapperType addNewViewcvsUrlMapper()
        {
            synchronized (monitor())
            {
                check_orphaned();
                ViewcvsUrlMapperType target = null;
                target = (ViewcvsUrlMapperType)get_store().add_element_user(VIEWCVSURLMAPPER$24);
                return target;
            }
        }

        /**
         * Unsets the "viewcvs-url-mapper" element
         */
        public void unsetViewcvsUrlMapper()
        {
            synchronized (monitor())
            {
                check_orphaned();
                // Removes the first viewcvs-url-mapper only. If duplicates were appended, the next
                // one becomes the element that getViewcvsUrlMapper returns.
                get_store().remove_element(VIEWCVSURLMAPPER$24, 0);
            }
        }

        /**
         * Gets the "content" element
         */
        public ContentType getContent()
        {
            synchronized (monitor())
            {
                check_orphaned();
                ContentType target = null;
                // The name matched here is content in the config namespace. It is a child element
                // of config, not the element's text.
                target = (ContentType)get_store().find_element_user(CONTENT$26, 0);
                if (target == null)
                {
                    return null;
                }
                return target;
            }
        }

        /**
         * True if has "content" element
         */
        public boolean isSetContent()
        {
            synchronized (monitor())
            {
                check_orphaned();
                return get_store().count_elements(CONTENT$26) != 0;
            }
        }

        /**
         * Sets the "content" element
         */
        public void setContent(ContentType content)
        {
            synchronized (monitor())
            {
                check_orphaned();
                ContentType target = null;
                target = (ContentType)get_store().find_element_user(CONTENT$26, 0);
                if (target == null)
                {
                    target = (ContentType)get_store().add_element_user(CONTENT$26);
                }
                target.set(content);
            }
        }

        /**
         * Appends and returns a new empty "content" element
         */
        public ContentType addNewContent()
        {
            synchronized (monitor())
            {
                check_orphaned();
                ContentType target = null;
                // Returns the new empty content element, live in the tree, for in-place filling.
                target = (ContentType)get_store().add_element_user(CONTENT$26);
                return target;
            }
        }

        /**
         * Unsets the "content" element
         */
        public void unsetContent()
        {
            synchronized (monitor())
            {
                check_orphaned();
                get_store().remove_element(CONTENT$26, 0);
            }
        }

        /**
         * Gets the "currentApplication" element
         */
        public CurrentApplicationType getCurrentApplication()
        {
            synchronized (monitor())
            {
                check_orphaned();
                CurrentApplicationType target = null;
                // This local name is the camel-case currentApplication, unlike the hyphenated
                // names earlier. Matching is exact and case-sensitive, so current-application
                // would not match.
                target = (CurrentApplicationType)get_store().find_element_user(CURRENTAPPLICATION$28, 0);
                if (target == null)
                {
                    return null;
                }
                return target;
            }
        }

        /**
         * True if has "currentApplication" element
         */
        public boolean isSetCurrentApplication()
        {
            synchronized (monitor())
            {
                check_orphaned();
                return get_store().count_elements(CURRENTAPPLICATION$28) != 0;
            }
        }

        /**
         * Sets the "currentApplication" element
         */
        public void setCurrentApplication(CurrentApplicationType currentApplication)
        {
            synchronized (monitor())
            {
                check_orphaned();
                CurrentApplicationType target = null;
                target = (CurrentApplicationType)get_store().find_element_user(CURRENTAPPLICATION$28, 0);
                if (target == null)
                {
                    target = (CurrentApplicationType)get_store().add_element_user(CURRENTAPPLICATION$28);
                }
                target.set(currentApplication);
            }
        }

        /**
         * Appends and returns a new empty "currentApplication" element
         */
        public CurrentApplicationType addNewCurrentApplication()
        {
            synchronized (monitor())
            {
                check_orphaned();
                CurrentApplicationType target = null;
                target = (CurrentApplicationType)get_store().add_element_user(CURRENTAPPLICATION$28);
                return target;
            }
        }

        /**
         * Unsets the "currentApplication" element
         */
        public void unsetCurrentApplication()
        {
            synchronized (monitor())
            {
                check_orphaned();
                // After this call, getCurrentApplication returns null and isSetCurrentApplication
                // returns false, provided only one such element existed.
                get_store().remove_element(CURRENTAPPLICATION$28, 0);
            }
        }

        /**
         * Gets array of all "trustedApplication" elements
         */
        public TrustedApplicationType[] getTrustedApplicationArray()
        {
            synchronized (monitor())
            {
                check_orphaned();
                java.util.List targetList = new java.util.ArrayList();
                // Collects every trustedApplication child in document order. The resulting array
                // has length zero when there are none.
                get_store().find_all_element_users(TRUSTEDAPPLICATION$30, targetList);
                TrustedApplicationType[] result = new TrustedApplicationType[targetList.size()];
                targetList.toArray(result);
                return result;
            }
        }

        /**
         * Gets ith "trustedApplication" element
         */
        public TrustedApplicationType getTrustedApplicationArray(int i)
        {
            synchronized (monitor())
            {
                check_orphaned();
                TrustedApplicationType target = null;
                target = (TrustedApplicationType)get_store().find_element_user(TRUSTEDAPPLICATION$30, i);
                if (target == null)
                {
                    // As with repositories, an index at or beyond the count finds null and becomes
                    // an IndexOutOfBoundsException.
                    throw new IndexOutOfBoundsException();
                }
                return target;
            }
        }

        /**
         * Returns number of "trustedApplication" element
         */
        public int sizeOfTrustedApplicationArray()
        {
            synchronized (monitor())
            {
                check_orphaned();
                // The count of trustedApplication children. It bounds the indexes accepted by the
                // get and set accessors.
                return get_store().count_elements(TRUSTEDAPPLICATION$30);
            }
        }

        /**
         * Sets array of all "trustedApplication" element
         */
        public void setTrustedApplicationArray(TrustedApplicationType[] trustedApplicationArray)
        {
            synchronized (monitor())
            {
                check_orphaned();
                // Replaces the whole trustedApplication list with the array's contents, so the
                // count afterwards equals the array length.
                arraySetterHelper(trustedApplicationArray, TRUSTEDAPPLICATION$30);
            }
        }

        /**
         * Sets ith "trustedApplication" element
         */
        public void setTrustedApplicationArray(int i, TrustedApplicationType trustedApplication)
        {
            synchronized (monitor())
            {
                check_orphaned();
                TrustedApplicationType target = null;
                target = (TrustedApplicationType)get_store().find_element_user(TRUSTEDAPPLICATION$30, i);
                if (target == null)
                {
                    // Replaces in place only. This never grows the list, so use
                    // insertNewTrustedApplication or addNewTrustedApplication to add entries.
                    throw new IndexOutOfBoundsException();
                }
                target.set(trustedApplication);
            }
        }

        /**
         * Inserts and returns a new empty value (as xml) as the ith "trustedApplication" element
         */
        public TrustedApplicationType insertNewTrustedApplication(int i)
        {
            synchronized (monitor())
            {
                check_orphaned();
                TrustedApplicationType target = null;
                // Inserts at position i and shifts the entries from i onwards up by one. Existing
                // indexes held by callers become stale from i upwards.
                target = (TrustedApplicationType)get_store().insert_element_user(TRUSTEDAPPLICATION$30, i);
                return target;
            }
        }

        /**
         * Appends and returns a new empty value (as xml) as the last "trustedApplication" element
         */
        public TrustedApplicationType addNewTrustedApplication()
        {
            synchronized (monitor())
            {
                check_orphaned();
                TrustedApplicationType target = null;
                // Appends after the last trustedApplication and returns the empty new element for
                // filling.
                target = (TrustedApplicationType)get_store().add_element_user(TRUSTEDAPPLICATION$30);
                return target;
            }
        }

        /**
         * Removes the ith "trustedApplication" element
         */
        public void removeTrustedApplication(int i)
        {
            synchronized (monitor())
            {
                check_orphaned();
                // Entries after i move down by one, so an index obtained before this call may now
                // point at a different element.
                get_store().remove_element(TRUSTEDAPPLICATION$30, i);
            }
        }

        /**
         * Gets the "version" attribute
         */
        public java.lang.String getVersion()
        {
            synchronized (monitor())
            {
                check_orphaned();
                SimpleValue target = null;
                // An attribute appears at most once per element, so find_attribute_user takes no
                // index and returns the single attribute or null.
                target = (SimpleValue)get_store().find_attribute_user(VERSION$32);
                if (target == null)
                {
                    // When the attribute is not written, the schema's declared default for
                    // version, if any, is used. getVersion can then return text although the
                    // document has no version attribute, and this class has no isSetVersion to
                    // tell the two cases apart.
                    target = (SimpleValue)get_default_attribute_value(VERSION$32);
                }
                if (target == null)
                {
                    // Reached only when the attribute is absent and the schema supplies no
                    // default.
                    return null;
                }
                // getStringValue yields the attribute's text as a plain String. Later edits to the
                // document do not change a String already returned.
                return target.getStringValue();
            }
        }

        /**
         * Gets (as xml) the "version" attribute
         */
        public XmlString xgetVersion()
        {
            synchronized (monitor())
            {
                check_orphaned();
                XmlString target = null;
                target = (XmlString)get_store().find_attribute_user(VERSION$32);
                if (target == null)
                {
                    // Falls back to the same default as getVersion, so the two agree when the
                    // attribute is absent. The returned XmlString may then be the default value
                    // rather than a node of this document.
                    target = (XmlString)get_default_attribute_value(VERSION$32);
                }
                return target;
            }
        }

        /**
         * Sets the "version" attribute
         */
        public void setVersion(java.lang.String version)
        {
            synchronized (monitor())
            {
                check_orphaned();
                SimpleValue target = null;
                target = (SimpleValue)get_store().find_attribute_user(VERSION$32);
                if (target == null)
                {
                    // Creates the attribute when absent. After setVersion, the explicit value
                    // takes precedence over any schema default in later reads.
                    target = (SimpleValue)get_store().add_attribute_user(VERSION$32);
                }
                target.setStringValue(version);
            }
        }

        /**
         * Sets (as xml) the "version" attribute
         */
        public void xsetVersion(XmlString version)
        {
            synchronized (monitor())
            {
                check_orphaned();
                XmlString target = null;
                target = (XmlString)get_store().find_attribute_user(VERSION$32);
                if (target == null)
                {
                    target = (XmlString)get_store().add_attribute_user(VERSION$32);
                }
                // set copies the typed value into this element's attribute, so the XmlString
                // passed in is not attached here.
                target.set(version);
            }
        }

        /**
         * Gets the "control-bind" attribute
         */
        public java.lang.String getControlBind()
        {
            synchronized (monitor())
            {
                check_orphaned();
                SimpleValue target = null;
                // Unlike version, no default is consulted, so an absent control-bind always reads
                // as null.
                target = (SimpleValue)get_store().find_attribute_user(CONTROLBIND$34);
                if (target == null)
                {
                    return null;
                }
                return target.getStringValue();
            }
        }

        /**
         * Gets (as xml) the "control-bind" attribute
         */
        public XmlString xgetControlBind()
        {
            synchronized (monitor())
            {
                check_orphaned();
                XmlString target = null;
                // Returns null directly when the attribute is absent, with no default fallback.
                // Callers must check for null before using the XmlString.
                target = (XmlString)get_store().find_attribute_user(CONTROLBIND$34);
                return target;
            }
        }

        /**
         * Sets the "control-bind" attribute
         */
        public void setControlBind(java.lang.String controlBind)
        {
            synchronized (monitor())
            {
                check_orphaned();
                SimpleValue target = null;
                target = (SimpleValue)get_store().find_attribute_user(CONTROLBIND$34);
                if (target == null)
                {
                    // control-bind has no unset accessor in this class. Once this creates the
                    // attribute, it can be overwritten through ConfigImpl but not removed.
                    target = (SimpleValue)get_store().add_attribute_user(CONTROLBIND$34);
                }
                target.setStringValue(controlBind);
            }
        }

        /**
         * Sets (as xml) the "control-bind" attribute
         */
        public void xsetControlBind(XmlString controlBind)
        {
            synchronized (monitor())
            {
                check_orphaned();
                XmlString target = null;
                target = (XmlString)get_store().find_attribute_user(CONTROLBIND$34);
                if (target == null)
                {
                    target = (XmlString)get_store().add_attribute_user(CONTROLBIND$34);
                }
                // Copies the typed value into an attribute that is created on first use, matching
                // what setControlBind does with plain text.
                target.set(controlBind);
            }
        }

        /**
         * Gets the "admin-hash" attribute
         */
        public java.lang.String getAdminHash()
        {
            synchronized (monitor())
            {
                check_orphaned();
                SimpleValue target = null;
                target = (SimpleValue)get_store().find_attribute_user(ADMINHASH$36);
                if (target == null)
                {
                    return null;
                }
                return target.getStringValue();
            }
        }

        /**
         * Gets (as xml) the "admin-hash" attribute
         */
        public XmlString xgetAdminHash()
        {
            synchronized (monitor())
            {
                check_orphaned();
                XmlString target = null;
                target = (XmlString)get_store().find_attribute_user(ADMINHASH$36);
                return target;
            }
        }

        /**
         * True if has "admin-hash" attribute
         */
        public boolean isSetAdminHash()
        {
            synchronized (monitor())
            {
                check_orphaned();
                // Uses find rather than count, because an attribute cannot repeat. The result is
                // true whenever admin-hash is written, whatever its text.
                return get_store().find_attribute_user(ADMINHASH$36) != null;
            }
        }

        /**
         * Sets the "admin-hash" attribute
         */
        public void setAdminHash(java.lang.String adminHash)
        {
            synchronized (monitor())
            {
                check_orphaned();
                SimpleValue target = null;
                target = (SimpleValue)get_store().find_attribute_user(ADMINHASH$36);
                if (target == null)
                {
                    target = (SimpleValue)get_store().add_attribute_user(ADMINHASH$36);
                }
                target.setStringValue(adminHash);
            }
        }

        /**
         * Sets (as xml) the "admin-hash" attribute
         */
        public void xsetAdminHash(XmlString adminHash)
        {
            synchronized (monitor())
            {
                check_orphaned();
                XmlString target = null;
                target = (XmlString)get_store().find_attribute_user(ADMINHASH$36);
                if (target == null)
                {
                    target = (XmlString)get_store().add_attribute_user(ADMINHASH$36);
                }
                target.set(adminHash);
            }
        }

        /**
         * Unsets the "admin-hash" attribute
         */
        public void unsetAdminHash()
        {
            synchronized (monitor())
            {
                check_orphaned();
                // After removal, getAdminHash and xgetAdminHash return null and isSetAdminHash
                // returns false, since no default is consulted for this attribute.
                get_store().remove_attribute(ADMINHASH$36);
            }
        }

        /**
         * Gets the "timezone" attribute
         */
        public java.lang.String getTimezone()
        {
            synchronized (monitor())
            {
                check_orphaned();
                SimpleValue target = null;
                // No default is consulted here either, so null means the timezone attribute is not
                // written.
                target = (SimpleValue)get_store().find_attribute_user(TIMEZONE$38);
                if (target == null)
                {
                    return null;
                }
                return target.getStringValue();
            }
        }

        /**
         * Gets (as xml) the "timezone" attribute
         */
        public XmlString xgetTimezone()
        {
            synchronized (monitor())
            {
                check_orphaned();
                XmlString target = null;
                // Returns the attribute's typed wrapper, or null when it is absent. The wrapper
                // reflects later changes to the attribute because it is the attribute itself.
                target = (XmlString)get_store().find_attribute_user(TIMEZONE$38);
                return target;
            }
        }

        /**
         * True if has "timezone" attribute
         */
        public boolean isSetTimezone()
        {
            synchronized (monitor())
            {
                check_orphaned();
                // Answers the same question as a null check on getTimezone, without converting the
                // value to a String.
                return get_store().find_attribute_user(TIMEZONE$38) != null;
            }
        }

        /**
         * Sets the "timezone" attribute
         */
        public void setTimezone(java.lang.String timezone)
        {
            synchronized (monitor())
            {
                check_orphaned();
                SimpleValue target = null;
                target = (SimpleValue)get_store().find_attribute_user(TIMEZONE$38);
                if (target == null)
                {
                    target = (SimpleValue)get_store().add_attribute_user(TIMEZONE$38);
                }
                // Overwrites the text of an existing attribute, or of the one just created, so at
                // most one timezone attribute ever exists.
                target.setStringValue(timezone);
            }
        }

        /**
         * Sets (as xml) the "timezone" attribute
         */
        public void xsetTimezone(XmlString timezone)
        {
            synchronized (monitor())
            {
                check_orphaned();
                XmlString target = null;
                target = (XmlString)get_store().find_attribute_user(TIMEZONE$38);
                if (target == null)
                {
                    target = (XmlString)get_store().add_attribute_user(TIMEZONE$38);
                }
                // Copies the typed value's content. The XmlString argument stays independent of
                // this element.
                target.set(timezone);
            }
        }

        /**
         * Unsets the "timezone" attribute
         */
        public void unsetTimezone()
        {
            synchronized (monitor())
            {
                check_orphaned();
                // After this call, getTimezone and xgetTimezone both return null and isSetTimezone
                // returns false.
                get_store().remove_attribute(TIMEZONE$38);
            }
        }
    }
}
