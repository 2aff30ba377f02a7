/*
 * Implements the Config element of the configuration document so that nearly every query answers
 * with nothing: object getters return null, list getters return empty arrays, and every setter,
 * unsetter, remover and XML write discards its input. The one piece of held state is the
 * SecurityType passed to the constructor, which getSecurity returns and isSetSecurity reports as
 * present. isSetLicense also reports true, and every other isSet check reports false. Because no
 * call changes anything, call order does not matter: a value read after any mix of set, add,
 * insert or remove calls equals the value read before them.
 */
package com.evbevex.crucible.util;

import com.evbevex.fisheye.config1.ApiType;
import com.evbevex.fisheye.config1.AppHomeType;
import com.evbevex.fisheye.config1.BackupType;
import com.evbevex.fisheye.config1.CheckForUpdatesType;
import com.evbevex.fisheye.config1.ConfigDocument;
import com.evbevex.fisheye.config1.ContentType;
import com.evbevex.fisheye.config1.CurrentApplicationType;
import com.evbevex.fisheye.config1.DatabaseType;
import com.evbevex.fisheye.config1.GitConfigType;
import com.evbevex.fisheye.config1.HgConfigType;
import com.evbevex.fisheye.config1.IndexingOptions;
import com.evbevex.fisheye.config1.JiraServerType;
import com.evbevex.fisheye.config1.JiraServersType;
import com.evbevex.fisheye.config1.LicenseType;
import com.evbevex.fisheye.config1.P4ConfigType;
import com.evbevex.fisheye.config1.PropertiesType;
import com.evbevex.fisheye.config1.QuicksearchWeights;
import com.evbevex.fisheye.config1.RepositoryDefaultsType;
import com.evbevex.fisheye.config1.RepositoryManagement;
import com.evbevex.fisheye.config1.RepositoryType;
import com.evbevex.fisheye.config1.ResourcesType;
import com.evbevex.fisheye.config1.ReviewType;
import com.evbevex.fisheye.config1.SecurityType;
import com.evbevex.fisheye.config1.SmtpType;
import com.evbevex.fisheye.config1.SnippetType;
import com.evbevex.fisheye.config1.SvnConfigType;
import com.evbevex.fisheye.config1.TrustedApplicationType;
import com.evbevex.fisheye.config1.ViewcvsUrlMapperType;
import com.evbevex.fisheye.config1.WebServerType;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;

import javax.xml.namespace.QName;
import javax.xml.stream.XMLStreamReader;

import org.apache.xmlbeans.QNameSet;
import org.apache.xmlbeans.SchemaType;
import org.apache.xmlbeans.XmlCursor;
import org.apache.xmlbeans.XmlDocumentProperties;
import org.apache.xmlbeans.XmlObject;
import org.apache.xmlbeans.XmlOptions;
import org.apache.xmlbeans.XmlString;
import org.apache.xmlbeans.xml.stream.XMLInputStream;
import org.w3c.dom.Node;
import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;
import org.xml.sax.ext.LexicalHandler;

public class DummyConfig implements ConfigDocument.Config {
    /**
     * Fixed at construction and never replaced, since setSecurity ignores its argument; this is
     * the only field, so it is the only value any getter here returns that is not a constant.
     */
    private final SecurityType security;

    /**
     * Null is accepted without a check; with null, getSecurity returns null while isSetSecurity
     * still returns true.
     */
    public DummyConfig(SecurityType security) {
        this.security = security;
    }

	/**
	 * Each optional section follows the same fixed pattern: get returns null, isSet returns false,
	 * set and unset do nothing, and addNew returns null instead of a fresh element.
	 */
	public BackupType getBackup() {
        return null;
    }

	public boolean isSetBackup() {
        return false;
    }

	public void setBackup(BackupType backupType) {
    }

	public BackupType addNewBackup() {
        return null;
    }

	public void unsetBackup() {
    }

    /**
     * Database access therefore looks absent to callers: isSetDatabase is false, and
     * addNewDatabase returns null, so a caller that chains a setter onto its result gets a
     * NullPointerException.
     */
    @Override
	public DatabaseType getDatabase() {
        return null;
    }

    @Override
	public boolean isSetDatabase() {
        return false;
    }

	public void setDatabase(DatabaseType databaseType) {
    }

    @Override
	public DatabaseType addNewDatabase() {
        return null;
    }

	public void unsetDatabase() {
    }

	public SnippetType getSnippet() {
        return null;
    }

	public boolean isSetSnippet() {
        return false;
    }

	public void setSnippet(SnippetType snippetType) {
    }

	public SnippetType addNewSnippet() {
        return null;
    }

	public void unsetSnippet() {
    }

	public ReviewType getReview() {
        return null;
    }

	public boolean isSetReview() {
        return false;
    }

	public void setReview(ReviewType reviewType) {
    }

	public ReviewType addNewReview() {
        return null;
    }

	public void unsetReview() {
    }

	public IndexingOptions getIndexingOptions() {
        return null;
    }

	public boolean isSetIndexingOptions() {
        return false;
    }

	public void setIndexingOptions(IndexingOptions indexingOptions) {
    }

	public IndexingOptions addNewIndexingOptions() {
        return null;
    }

	public void unsetIndexingOptions() {
    }

	public CheckForUpdatesType getCheckForUpdates() {
        return null;
    }

	public boolean isSetCheckForUpdates() {
        return false;
    }

	public void setCheckForUpdates(CheckForUpdatesType checkForUpdatesType) {
    }

	public CheckForUpdatesType addNewCheckForUpdates() {
        return null;
    }

	public void unsetCheckForUpdates() {
    }

	public QuicksearchWeights getQuicksearchWeights() {
        return null;
    }

	public boolean isSetQuicksearchWeights() {
        return false;
    }

	public void setQuicksearchWeights(QuicksearchWeights quicksearchWeights) {
    }

	public QuicksearchWeights addNewQuicksearchWeights() {
        return null;
    }

	public void unsetQuicksearchWeights() {
    }

    /**
     * Unlike the other sections, the license reads as present through isSetLicense, yet this
     * getter still returns null; code that checks presence and then reads the license receives
     * null and must handle it.
     */
    @Override
	public LicenseType getLicense() {
        return null;
    }

    /**
     * One of only two isSet checks that return true, the other being isSetSecurity.
     */
    @Override
	public boolean isSetLicense() {
        return true;
    }

	public void setLicense(LicenseType licenseType) {
    }

    /**
     * Returns null even though the license is reported as set, so no license element can be
     * created through this object.
     */
    @Override
	public LicenseType addNewLicense() {
        return null;
    }

	public void unsetLicense() {
    }

	public AppHomeType getAppHome() {
        return null;
    }

	public boolean isSetAppHome() {
        return false;
    }

	public void setAppHome(AppHomeType appHomeType) {
    }

	public AppHomeType addNewAppHome() {
        return null;
    }

	public void unsetAppHome() {
    }

    /**
     * Every repository backend section (Subversion, Perforce, Git, Mercurial) reads as absent, and
     * none can be added, because each addNew method returns null.
     */
    @Override
	public SvnConfigType getSvnConfig() {
        return null;
    }

	public boolean isSetSvnConfig() {
        return false;
    }

	public void setSvnConfig(SvnConfigType svnConfigType) {
    }

    @Override
	public SvnConfigType addNewSvnConfig() {
        return null;
    }

	public void unsetSvnConfig() {
    }

	public P4ConfigType getP4Config() {
        return null;
    }

	public boolean isSetP4Config() {
        return false;
    }

	public void setP4Config(P4ConfigType p4ConfigType) {
    }

	public P4ConfigType addNewP4Config() {
        return null;
    }

	public void unsetP4Config() {
    }

    @Override
	public GitConfigType getGitConfig() {
        return null;
    }

    @Override
	public boolean isSetGitConfig() {
        return false;
    }

    /**
     * The supplied Git config is dropped; a later getGitConfig still returns null.
     */
    @Override
	public void setGitConfig(GitConfigType gitConfigType) {
    }

	public GitConfigType addNewGitConfig() {
        return null;
    }

	public void unsetGitConfig() {
    }

    @Override
	public HgConfigType getHgConfig() {
        return null;
    }

    @Override
	public boolean isSetHgConfig() {
        return false;
    }

    @Override
	public void setHgConfig(HgConfigType hgConfigType) {
    }

	public HgConfigType addNewHgConfig() {
        return null;
    }

	public void unsetHgConfig() {
    }

    /**
     * No isSet method exists for the web server, so callers can only learn that it is absent from
     * this null result.
     */
    @Override
	public WebServerType getWebServer() {
        return null;
    }

	public void setWebServer(WebServerType webServerType) {
    }

    @Override
	public WebServerType addNewWebServer() {
        return null;
    }

	public ApiType getApi() {
        return null;
    }

	public boolean isSetApi() {
        return false;
    }

	public void setApi(ApiType apiType) {
    }

	public ApiType addNewApi() {
        return null;
    }

	public void unsetApi() {
    }

    @Override
	public SmtpType getSmtp() {
        return null;
    }

	public boolean isSetSmtp() {
        return false;
    }

	public void setSmtp(SmtpType smtpType) {
    }

	public SmtpType addNewSmtp() {
        return null;
    }

	public void unsetSmtp() {
    }

    /**
     * Returns exactly the reference given to the constructor, with no copy made here, so changes
     * made to that object elsewhere are seen through this getter.
     */
    @Override
	public SecurityType getSecurity() {
        return security;
    }

    /**
     * Returns true whatever the constructor received, including null, so presence here says
     * nothing about whether getSecurity is non-null.
     */
    @Override
	public boolean isSetSecurity() {
        return true;
    }

	/**
	 * Ignored; the security value cannot be changed after construction, so a test needing
	 * different security must build a new instance.
	 */
	public void setSecurity(SecurityType securityType) {
    }

    @Override
	public SecurityType addNewSecurity() {
        return null;
    }

	public void unsetSecurity() {
    }

	public ResourcesType getResources() {
        return null;
    }

	public boolean isSetResources() {
        return false;
    }

	public void setResources(ResourcesType resourcesType) {
    }

    @Override
	public ResourcesType addNewResources() {
        return null;
    }

	public void unsetResources() {
    }

	public PropertiesType getProperties() {
        return null;
    }

	public boolean isSetProperties() {
        return false;
    }

	public void setProperties(PropertiesType propertiesType) {
    }

	public PropertiesType addNewProperties() {
        return null;
    }

	public void unsetProperties() {
    }

    /**
     * Like the web server, repository defaults have no isSet method; getter and addNew both return
     * null.
     */
    @Override
	public RepositoryDefaultsType getRepositoryDefaults() {
        return null;
    }

    @Override
	public void setRepositoryDefaults(RepositoryDefaultsType repositoryDefaultsType) {
    }

    @Override
	public RepositoryDefaultsType addNewRepositoryDefaults() {
        return null;
    }

    /**
     * A new zero-length array is built on each call, so loops over repositories run zero times and
     * never see null.
     */
    @Override
	public RepositoryType[] getRepositoryArray() {
        return new RepositoryType[0];
    }

    /**
     * Returns null for every index instead of throwing, e.g. getRepositoryArray(0) yields null
     * even though sizeOfRepositoryArray reports 0 entries.
     */
    @Override
	public RepositoryType getRepositoryArray(int i) {
        return null;
    }

	/**
	 * Agrees with the empty array above, so index-based loops bounded by this size never call the
	 * indexed getter.
	 */
	public int sizeOfRepositoryArray() {
        return 0;
    }

    @Override
	public void setRepositoryArray(RepositoryType[] repositoryTypes) {
    }

	public void setRepositoryArray(int i, RepositoryType repositoryType) {
    }

	/**
	 * Inserting or removing at any index neither throws nor changes the size, which stays 0.
	 */
	public RepositoryType insertNewRepository(int i) {
        return null;
    }

    @Override
	public RepositoryType addNewRepository() {
        return null;
    }

	public void removeRepository(int i) {
    }

	public ViewcvsUrlMapperType getViewcvsUrlMapper() {
        return null;
    }

	public boolean isSetViewcvsUrlMapper() {
        return false;
    }

	public void setViewcvsUrlMapper(ViewcvsUrlMapperType viewcvsUrlMapperType) {
        //do nothing
    }

	public ViewcvsUrlMapperType addNewViewcvsUrlMapper() {
        return null;
    }

	public void unsetViewcvsUrlMapper() {
        //do nothing
    }

	public ContentType getContent() {
        return null;
    }

	public boolean isSetContent() {
        return false;
    }

	public void setContent(ContentType contentType) {
    }

	public ContentType addNewContent() {
        return null;
    }

	public void unsetContent() {
    }

	public CurrentApplicationType getCurrentApplication() {
        return null;
    }

	public boolean isSetCurrentApplication() {
        return false;
    }

	public void setCurrentApplication(CurrentApplicationType currentApplicationType) {
    }

	public CurrentApplicationType addNewCurrentApplication() {
        return null;
    }

	public void unsetCurrentApplication() {
    }

	/**
	 * Trusted applications follow the same list pattern as repositories: an empty array, size 0,
	 * null for indexed reads and ignored writes.
	 */
	public TrustedApplicationType[] getTrustedApplicationArray() {
        return new TrustedApplicationType[0];
    }

	public TrustedApplicationType getTrustedApplicationArray(int i) {
        return null;
    }

	public int sizeOfTrustedApplicationArray() {
        return 0;
    }

	public void setTrustedApplicationArray(TrustedApplicationType[] trustedApplicationTypes) {
    }

	public void setTrustedApplicationArray(int i, TrustedApplicationType trustedApplicationType) {
    }

	public TrustedApplicationType insertNewTrustedApplication(int i) {
        return null;
    }

	public TrustedApplicationType addNewTrustedApplication() {
        return null;
    }

	public void removeTrustedApplication(int i) {
    }

	public JiraServersType getJiraServers() {
        return null;
    }

	public boolean isSetJiraServers() {
        return false;
    }

	public void setJiraServers(JiraServersType jiraServersType) {
    }

	public JiraServersType addNewJiraServers() {
        return null;
    }

	public void unsetJiraServers() {
    }

	public JiraServersType getJiraServersDefaults() {
        return null;
    }

	public boolean isSetJiraServersDefaults() {
        return false;
    }

	public void setJiraServersDefaults(JiraServersType jiraServersType) {
    }

	public JiraServersType addNewJiraServersDefaults() {
        return null;
    }

	public void unsetJiraServersDefaults() {
    }

	/**
	 * The Jira server list behaves like the other lists: always empty, with insert, add and remove
	 * having no effect.
	 */
	public JiraServerType[] getJiraServerArray() {
        return new JiraServerType[0];
    }

	public JiraServerType getJiraServerArray(int i) {
        return null;
    }

	public int sizeOfJiraServerArray() {
        return 0;
    }

	public void setJiraServerArray(JiraServerType[] jiraServerTypes) {
    }

	public void setJiraServerArray(int i, JiraServerType jiraServerType) {
    }

	public JiraServerType insertNewJiraServer(int i) {
        return null;
    }

	public JiraServerType addNewJiraServer() {
        return null;
    }

	public void removeJiraServer(int i) {
    }

	/**
	 * Presence check for Jira server defaults, separate from isSetJiraServersDefaults above; both
	 * report false.
	 */
	public boolean isSetJiraServerDefaults() {
        return false;
    }

	public void unsetJiraServerDefaults() {
    }

	/**
	 * Attribute-style values (version, control bind, admin hash, timezone) return null both as
	 * plain strings and as XmlString through the x-prefixed getters.
	 */
	public String getVersion() {
        return null;
    }

	public XmlString xgetVersion() {
        return null;
    }

	public void setVersion(String s) {
    }

	public void xsetVersion(XmlString xmlString) {
    }

	public String getControlBind() {
        return null;
    }

	public XmlString xgetControlBind() {
        return null;
    }

	public void setControlBind(String s) {
    }

	public void xsetControlBind(XmlString xmlString) {
    }

    /**
     * The admin hash reads as absent: null here and false from isSetAdminHash, and setAdminHash
     * stores nothing.
     */
    @Override
	public String getAdminHash() {
        return null;
    }

	public XmlString xgetAdminHash() {
        return null;
    }

    @Override
	public boolean isSetAdminHash() {
        return false;
    }

    @Override
	public void setAdminHash(String s) {
    }

	public void xsetAdminHash(XmlString xmlString) {
    }

	public void unsetAdminHash() {
    }

	public String getTimezone() {
        return null;
    }

	public XmlString xgetTimezone() {
        return null;
    }

	public boolean isSetTimezone() {
        return false;
    }

    @Override
	public void setTimezone(String s) {
    }

	public void xsetTimezone(XmlString xmlString) {
    }

	public void unsetTimezone() {
    }

	/**
	 * The XmlObject methods below answer with neutral constants: no schema type, no cursor, no DOM
	 * node and no text.
	 */
	public SchemaType schemaType() {
        return null;
    }

	/**
	 * Reports the document as invalid under any options, so a caller that rejects invalid config
	 * will reject this object.
	 */
	public boolean validate() {
        return false;
    }

	public boolean validate(XmlOptions xmlOptions) {
        return false;
    }

	/**
	 * Path and query lookups ignore the expression and return a new empty array, so no expression
	 * can match anything.
	 */
	public XmlObject[] selectPath(String s) {
        return new XmlObject[0];
    }

	public XmlObject[] selectPath(String s, XmlOptions xmlOptions) {
        return new XmlObject[0];
    }

	public XmlObject[] execQuery(String s) {
        return new XmlObject[0];
    }

	public XmlObject[] execQuery(String s, XmlOptions xmlOptions) {
        return new XmlObject[0];
    }

	public XmlObject changeType(SchemaType schemaType) {
        return null;
    }

	public XmlObject substitute(QName qName, SchemaType schemaType) {
        return null;
    }

	public boolean isNil() {
        return false;
    }

	public void setNil() {
    }

	public boolean isImmutable() {
        return false;
    }

	public XmlObject set(XmlObject xmlObject) {
        return null;
    }

	/**
	 * Copying returns null rather than a new object, as does set.
	 */
	public XmlObject copy() {
        return null;
    }

	/**
	 * Never equal by value, even to itself, while compareTo and compareValue report 0 for any
	 * argument, so equality and ordering answers disagree.
	 */
	public boolean valueEquals(XmlObject xmlObject) {
        return false;
    }

	public int valueHashCode() {
        return 0;
    }

	public int compareTo(Object o) {
        return 0;
    }

	public int compareValue(XmlObject xmlObject) {
        return 0;
    }

	public XmlObject[] selectChildren(QName qName) {
        return new XmlObject[0];
    }

    @Override
	public XmlObject[] selectChildren(String s, String s1) {
        return new XmlObject[0];
    }

	public XmlObject[] selectChildren(QNameSet qNameSet) {
        return new XmlObject[0];
    }

	public XmlObject selectAttribute(QName qName) {
        return null;
    }

	public XmlObject selectAttribute(String s, String s1) {
        return null;
    }

	public XmlObject[] selectAttributes(QNameSet qNameSet) {
        return new XmlObject[0];
    }

	public Object monitor() {
        return null;
    }

	public XmlDocumentProperties documentProperties() {
        return null;
    }

	public XmlCursor newCursor() {
        return null;
    }

	public XMLInputStream newXMLInputStream() {
        return null;
    }

	public XMLStreamReader newXMLStreamReader() {
        return null;
    }

	/**
	 * Serialising yields null text and null streams or readers, so a caller that parses or reads
	 * the output gets null.
	 */
	public String xmlText() {
        return null;
    }

	public InputStream newInputStream() {
        return null;
    }

	public Reader newReader() {
        return null;
    }

	public Node newDomNode() {
        return null;
    }

	public Node getDomNode() {
        return null;
    }

	/**
	 * Each save overload writes nothing to the handler, file, stream or writer, and declares but
	 * never raises its checked exception.
	 */
	public void save(ContentHandler contentHandler, LexicalHandler lexicalHandler) throws SAXException {
    }

	public void save(File file) throws IOException {
    }

	public void save(OutputStream outputStream) throws IOException {
    }

	public void save(Writer writer) throws IOException {
    }

	public XMLInputStream newXMLInputStream(XmlOptions xmlOptions) {
        return null;
    }

	public XMLStreamReader newXMLStreamReader(XmlOptions xmlOptions) {
        return null;
    }

	public String xmlText(XmlOptions xmlOptions) {
        return null;
    }

	public InputStream newInputStream(XmlOptions xmlOptions) {
        return null;
    }

	public Reader newReader(XmlOptions xmlOptions) {
        return null;
    }

	public Node newDomNode(XmlOptions xmlOptions) {
        return null;
    }

	public void save(ContentHandler contentHandler, LexicalHandler lexicalHandler, XmlOptions xmlOptions) throws SAXException {
    }

	public void save(File file, XmlOptions xmlOptions) throws IOException {
    }

	public void save(OutputStream outputStream, XmlOptions xmlOptions) throws IOException {
    }

	public void save(Writer writer, XmlOptions xmlOptions) throws IOException {
    }

	public void dump() {
    }

	/**
	 * Repository management reads as absent and cannot be added, matching the other optional
	 * sections.
	 */
	public RepositoryManagement getRepositoryManagement() {
        return null;
    }

    @Override
	public boolean isSetRepositoryManagement() {
        return false;
    }

	public void setRepositoryManagement(RepositoryManagement repositoryManagement) {
    }

    @Override
	public RepositoryManagement addNewRepositoryManagement() {
        return null;
    }

	public void unsetRepositoryManagement() {
    }

}
