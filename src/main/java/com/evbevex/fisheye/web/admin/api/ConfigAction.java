/*
 * Serves the repository part of the application's config document, dispatching on the action path
 * info after cleanSelect makes it start with a slash. GET serialises the whole document, the
 * repository defaults, their security, a named repository or its security as XML. PUT parses the
 * request body into the matching XmlBeans type and replaces that part, and DELETE removes a
 * repository. Each change is written with saveConfig, and adding or deleting also reloads the
 * repository manager's list. Handlers return "success" with contentType and resultBody set, or
 * "notfound" for an unknown path, a missing repository, a name mismatch or a repository that is
 * not stopped.
 */
package com.evbevex.fisheye.web.admin.api;

import com.evbevex.fisheye.AppConfig;
import com.evbevex.fisheye.config.ConfigException;
import com.evbevex.fisheye.config.ParseUtil;
import com.evbevex.fisheye.config.RepositoryManager;
import com.evbevex.fisheye.config.RootConfig;
import com.evbevex.fisheye.config1.ConfigDocument;
import com.evbevex.fisheye.config1.RepSecurityType;
import com.evbevex.fisheye.config1.RepositoryDefaultsType;
import com.evbevex.fisheye.config1.RepositoryType;
import com.evbevex.fisheye.logging.Logs;
import com.evbevex.fisheye.rep.RepositoryHandle;
import com.evbevex.fisheye.util.StringUtil;

import java.io.IOException;
import java.io.StringWriter;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.xmlbeans.XmlObject;
import org.apache.xmlbeans.XmlOptions;

/**
 * GET
 * /
 * /repository-defaults
 * /repository-defaults/security
 * /repository/{name}
 * /repository/{name}/security
 * <p/>
 * PUT
 * /repository/{name}
 * /repository/{name}/security
 * /repository-defaults
 * /repository-defaults/security
 * <p/>
 * DELETE
 * /repository/{name}
 */
public class ConfigAction extends BaseRepositoryAction {
    private final String ROOT_PATH = "/";
    private final String REP_DEFAULTS_PATH = "/repository-defaults";
    private final String REP_DEFAULTS_SECURITY_PATH = "/repository-defaults/security";
    /**
     * Anchored at both ends with one slash-free segment, so "/repository/a" gives group(1) "a"
     * while "/repository/a/security" does not match.
     */
    private final Pattern REP_PROG = Pattern.compile("^/repository/([^/]+)$");
    /**
     * There is no end anchor, but matches() needs the whole string, so "/repository/a/security/x"
     * still fails.
     */
    private final Pattern REP_SECURITY_PROG = Pattern.compile("^/repository/([^/]+)/security");


    public String doGet() throws IOException {
        ConfigDocument config = AppConfig.getsConfig().getConfigDocument();
        String select = getActionPathInfo();
        select = cleanSelect(select);

        if (ROOT_PATH.equals(select)) {
            return send(config);
        }
        if (REP_DEFAULTS_PATH.equals(select)) {
            return send(config.getConfig().getRepositoryDefaults());
        }
        if (REP_DEFAULTS_SECURITY_PATH.equals(select)) {
            return send(config.getConfig().getRepositoryDefaults().getSecurity());
        }

        // If the name is not in the config, the security pattern cannot match the same path
        // either, so the request ends as notfound.
        Matcher m = REP_PROG.matcher(select);
        if (m.matches()) {
            String repname = m.group(1);
            RepositoryType rep = getRepository(config, repname);
            if (rep != null) {
                return send(rep);
            }
        }
        m = REP_SECURITY_PROG.matcher(select);
        if (m.matches()) {
            String repname = m.group(1);
            RepositoryType rep = getRepository(config, repname);
            if (rep != null) {
                return send(rep.getSecurity());
            }
        }

        return "notfound";
    }


    public String doPut() throws Exception {
        ConfigDocument config = AppConfig.getsConfig().getConfigDocument();
        String select = getActionPathInfo();
        select = cleanSelect(select);

        if (REP_DEFAULTS_PATH.equals(select)) {
            RepositoryDefaultsType defaults = ParseUtil.parseRepositoryDefaults(getBodyAsString());
            return update(config, defaults);
        }
        if (REP_DEFAULTS_SECURITY_PATH.equals(select)) {
            RepSecurityType sec = ParseUtil.parseRepositorySecurity(getBodyAsString());
            return update(config, sec);
        }
        Matcher m = REP_SECURITY_PROG.matcher(select);
        if (m.matches()) {
            String repname = m.group(1);
            RepSecurityType sec = ParseUtil.parseRepositorySecurity(getBodyAsString());
            return update(config, repname, sec);
        }


        m = REP_PROG.matcher(select);
        if (m.matches()) {
            String repname = m.group(1);
            RepositoryType body = ParseUtil.parseRepository(getBodyAsString());
            // The body's name must equal the path segment, so a PUT cannot rename a repository; a
            // known name is replaced in place and an unknown one is appended.
            if (!body.getName().equals(repname)) {
                Logs.APP_LOG.info("Repository name in url and body do not match");
                return "notfound";
            }
            RepositoryType rep = getRepository(config, repname);
            if (rep != null) {
                return update(config, rep, body);
            } else {
                return add(config, body);
            }
        }
        return "notfound";
    }


    public String doDelete() throws Exception {
        ConfigDocument config = AppConfig.getsConfig().getConfigDocument();
        String select = getActionPathInfo();
        select = cleanSelect(select);

        Matcher m = REP_PROG.matcher(select);
        if (m.matches()) {
            String repname = m.group(1);

            return delete(config, repname);
        }
        return "notfound";
    }

    private String delete(ConfigDocument config, String repname) throws Exception {
        RepositoryManager rm = AppConfig.getsConfig().getRepositoryManager();
        RepositoryHandle rh = rm.getRepository(repname);
        // Existence is decided by the repository manager here, and a repository that is still
        // running is refused.
        if (rh == null) return "notfound";
        if (!rh.isStopped()) {
            Logs.APP_LOG.warn("Repository needs to be stopped");
            return "notfound";
        }
        RepositoryType[] reps = config.getConfig().getRepositoryArray();
        // The loop stops at the first matching name, so only one entry is removed if names repeat.
        for (int i = 0; i < reps.length; i++) {
            RepositoryType rep = reps[i];
            if (rep.getName().equals(repname)) {
                config.getConfig().removeRepository(i);
                break;
            }
        }
        AppConfig.getsConfig().saveConfig();
        rm.reloadList();
        // Delete replies with plain text and sets no XML body here.
        contentType = "text/plain";
        return "success";
    }


    private String add(ConfigDocument config, RepositoryType newRep) throws IOException, ConfigException {
        // Appends at the current size: with 3 repositories the new one goes to index 3, where
        // insertNewRepository creates an empty element that setRepositoryArray then overwrites
        // with the parsed body.
        int idx = config.getConfig().sizeOfRepositoryArray();
        config.getConfig().insertNewRepository(idx);
        config.getConfig().setRepositoryArray(idx, newRep);
        AppConfig.getsConfig().saveConfig();
        RepositoryManager rm = AppConfig.getsConfig().getRepositoryManager();
        rm.reloadList();
        // The reply echoes the element as it is now stored in the document.
        return send(config.getConfig().getRepositoryArray(idx));
    }


    private String update(ConfigDocument config, RepositoryType old, RepositoryType newRep) throws IOException {
        String repname = old.getName();
        RepositoryHandle h = AppConfig.getsConfig().getRepositoryManager().getRepository(repname);
        // A running repository cannot be replaced; the client gets notfound and the config is left
        // unchanged.
        if (!h.isStopped()) {
            Logs.APP_LOG.warn("Repository needs to be stopped");
            return "notfound";
        }
        RepositoryType[] reps = config.getConfig().getRepositoryArray();
        for (int i = 0; i < reps.length; i++) {
            RepositoryType rep = reps[i];
            if (rep.getName().equals(repname)) {
                config.getConfig().setRepositoryArray(i, newRep);
                break;
            }
        }
        AppConfig.getsConfig().saveConfig();
        return send(getRepository(config, repname));
    }

    private String update(ConfigDocument config, String repname, RepSecurityType sec) throws IOException {
        RepositoryType[] reps = config.getConfig().getRepositoryArray();
        for (RepositoryType rep : reps) {
            if (rep.getName().equals(repname)) {
                // Only the first repository with the name gets the new security block, and the
                // save happens right away inside the loop.
                rep.setSecurity(sec);
                AppConfig.getsConfig().saveConfig();
                return send(rep.getSecurity());
            }
        }
        return "notfound";
    }


    private String update(ConfigDocument config, RepositoryDefaultsType newDefaults) throws IOException {
        // Replaces the whole defaults element, including its security child.
        config.getConfig().setRepositoryDefaults(newDefaults);
        AppConfig.getsConfig().saveConfig();
        return send(config.getConfig().getRepositoryDefaults());
    }

    private String update(ConfigDocument config, RepSecurityType sec) throws IOException {
        // Only the security child of the defaults changes; other default settings keep their
        // values.
        config.getConfig().getRepositoryDefaults().setSecurity(sec);
        AppConfig.getsConfig().saveConfig();
        return send(config.getConfig().getRepositoryDefaults().getSecurity());
    }


    /**
     * Exact, case-sensitive match on name; null when no repository has it.
     */
    private RepositoryType getRepository(ConfigDocument config, String repname) {
        RepositoryType[] repositories = config.getConfig().getRepositoryArray();
        for (RepositoryType rep : repositories) {
            if (rep.getName().equals(repname)) return rep;
        }
        return null;
    }


    private String send(XmlObject xml) throws IOException {
        contentType = "text/xml";
        StringWriter out = new StringWriter();

        XmlOptions opts = new XmlOptions();
        // setSaveOuter writes the element's own tag as well as its contents, so a fragment such as
        // the defaults is sent as a complete element.
        opts.setSaveImplicitNamespaces(RootConfig.makeExplicitNamespaces());
        opts.setSaveOuter();
        xml.save(out, opts);
        resultBody = out.toString();
        return "success";
    }

    /**
     * For example, null or "" becomes "/", "repository/a" becomes "/repository/a", and a path that
     * already starts with a slash is returned unchanged.
     */
    protected static String cleanSelect(String select) {
        if (StringUtil.nullOrEmpty(select)) {
            select = "/";
        }
        if (!select.startsWith("/")) {
            select = "/" + select;
        }
        return select;
    }
}
