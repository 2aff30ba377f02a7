/*
 * Authenticates users against an LDAP directory through JNDI and checks per-repository access with
 * optional directory filters. Each operation opens a new InitialDirContext from the environment
 * built in the constructor, which is either anonymous or bound as a configured initial DN. It
 * searches under the base DN with a filter into which the escaped username is substituted, and
 * closes the context in a finally block. A password is checked by rebinding that context as the
 * found entry's DN and running an object-scope search, so a wrong password shows up as an
 * AuthenticationException. Results become LdapAuthTok values, and permission results are kept in
 * BaseAuth's cache under the configured TTL.
 */
package com.evbevex.fisheye.user.ldap;

import com.evbevex.fisheye.config1.LdapConfigType;
import com.evbevex.fisheye.config1.LdapRepositoryConfigType;
import com.evbevex.fisheye.logging.Logs;
import com.evbevex.fisheye.rep.RepositoryHandle;
import com.evbevex.fisheye.user.BaseAuth;
import com.evbevex.fisheye.util.VariableSubstituter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import javax.naming.AuthenticationException;
import javax.naming.Context;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.InitialDirContext;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

public class LDAPAuth extends BaseAuth
{

    /**
     * Holds what a successful lookup found: the username as typed, the entry's full DN (relative
     * search name plus base DN), and the optional email and display name. The fields are
     * package-visible and read directly by hasPermissionToAccess.
     */
    public static class LdapAuthTok extends AuthTok
    {
        final String username;
        final String email;
        final String displayName;
        final String dn;

        public LdapAuthTok(String username, String email, String displayName, String dn)
        {
            this.username = username;
            this.email = email;
            this.displayName = displayName;
            this.dn = dn;
        }

        public String getDn()
        {
            return dn;
        }

        public String getEmail()
        {
            return email;
        }

        public String getUsername()
        {
            return username;
        }

        @Override
        public String getDisplayName()
        {
            return displayName;
        }

        public int getAuthType()
        {
            // Same code as LDAPAuth.getAuthType.
            return 2;
        }
    }


    /**
     * Match types for repository constraints, compared ignoring case; a constraint with no match
     * type is treated as "user".
     */
    private static String ATTR_MATCH_TYPE_ANY = "any";
    private static String ATTR_MATCH_TYPE_USER = "user";

    /**
     * Environment for every context this class opens; it is filled once in the constructor and not
     * changed afterwards.
     */
    private final Hashtable initialEnv = new Hashtable();

    private final String baseDN;
    private final String userFilter;
    private final String emailAttr;
    private final String displayNameAttr;
    /**
     * Attributes requested in each user search: the uid attribute always comes first, and email
     * and display-name attributes follow only when configured.
     */
    private final String[] returnedAttrIDs;
    private final boolean initialBind;
    private final boolean autoAdd;

    public LDAPAuth(LdapConfigType cfg)
    {
        this(cfg, Logs.APP_LOG, Logs.PERF_LOG);
    }

    public LDAPAuth(LdapConfigType cfg, Logger appLog, Logger perfLog)
    {
        super(appLog, perfLog);
        autoAdd = cfg.getAutoAdd();

        initialEnv.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.ldap.LdapCtxFactory");
        initialEnv.put(Context.PROVIDER_URL, cfg.getUrl());
        // Anonymous by default; replaced by a simple bind below when an initial DN is configured.
        initialEnv.put(Context.SECURITY_AUTHENTICATION, "none");
        initialEnv.put(Context.REFERRAL, "follow");

        baseDN = cfg.getBaseDn();
        userFilter = cfg.getFilter();
        String uidAttr = cfg.getUidAttr();
        emailAttr = cfg.getEmailAttr();
        displayNameAttr = cfg.getDisplaynameAttr();

        // Example: uid attribute "uid", no email attribute and display attribute "cn" give ["uid",
        // "cn"].
        List attrIDs = new ArrayList();
        attrIDs.add(uidAttr);
        if (emailAttr != null) attrIDs.add(emailAttr);
        if (displayNameAttr != null) attrIDs.add(displayNameAttr);
        returnedAttrIDs = (String[]) attrIDs.toArray(new String[0]);

        // Also chooses the "authenticated" or "anonymous" wording in search log messages.
        initialBind = cfg.isSetInitialDn();
        if (initialBind)
        {
            initialEnv.put(Context.SECURITY_PRINCIPAL, cfg.getInitialDn());
            initialEnv.put(Context.SECURITY_CREDENTIALS, cfg.getInitialSecret());
            initialEnv.put(Context.SECURITY_AUTHENTICATION, "simple");
        }

        // Sets how long BaseAuth keeps permission results that checkCache and setCache read and
        // write.
        setPermCacheTTL(cfg.getPositiveCacheTtl());
    }

    public void close()
    {
    }

    public boolean getAutoAdd()
    {
        return autoAdd;
    }

    public int getAuthType()
    {
        return 2;
    }

    public AuthTok checkPassword(String username, String password, HttpServletRequest request, HttpServletResponse response)
    {
        // Empty input is rejected before any connection. An LDAP simple bind with an empty
        // password counts as an unauthenticated bind, so it would prove nothing about the
        // password.
        if (username == null || "".equals(username))
        {
            appLog.debug("LDAP: can't check an empty username");
            return null;
        }
        else if (password == null || "".equals(password))
        {
            appLog.debug("LDAP: can't check an empty password");
            return null;
        }
        InitialDirContext ctx = null;
        try
        {
            ctx = makeContext();
            // makeContext has already logged the failure; no connection means no login.
            if (ctx == null)
            {
                return null;
            }
            // Timing starts after the connection is made, so it covers the search and the bind
            // only.
            long t0 = System.currentTimeMillis();

            Map filterVars = new HashMap();
            // The username is escaped before substitution, so characters such as '*' or '(' cannot
            // change the filter's meaning.
            filterVars.put("USERNAME", escapeFilterValue(username));
            String filter = VariableSubstituter.substituteRefs(userFilter, filterVars);

            SearchResult sr = doSearch(ctx, filter);
            LdapAuthTok result = null;
            if (sr != null)
            {
                // The search ran under baseDN, so the result name is relative to it. Example:
                // "uid=jo,ou=people" with base "dc=ex,dc=com" gives
                // "uid=jo,ou=people,dc=ex,dc=com".
                String dn = sr.getName() + "," + baseDN;
                // This rebinds ctx as the user; from here on the context is only closed, never
                // used for another lookup.
                if (checkPassword(ctx, filter, dn, password))
                {
                    // build this auth tok
                    String email = extractEmailAddress(sr);
                    // Email and display name come from the attributes of the first search, not
                    // from a second query made as the user.
                    String displayName = extractDisplayName(sr);
                    result = new LdapAuthTok(username, email, displayName, dn);
                }
            }
            long t1 = System.currentTimeMillis();
            if (perfLog.isInfoEnabled())
            {
                perfLog.info("LDAP password check for " + username + " in " + (t1 - t0) + "ms");
            }
            return result;
        }
        finally
        {
            // Runs on every exit, including the early returns and exceptions; close accepts a null
            // context.
            close(ctx);
        }
    }

    /**
     * Looks the user up without any password check, rebuilding the same kind of token
     * checkPassword makes. It returns null when no connection can be made or no entry matches.
     */
    public AuthTok recreateAuth(String username)
    {
        InitialDirContext ctx = null;
        try
        {
            ctx = makeContext();
            if (ctx == null)
            {
                return null;
            }
            Map filterVars = new HashMap();
            filterVars.put("USERNAME", escapeFilterValue(username));
            String filter = VariableSubstituter.substituteRefs(userFilter, filterVars);

            SearchResult sr = doSearch(ctx, filter);
            if (sr == null)
            {
                return null;
            }
            String dn = sr.getName() + "," + baseDN;
            String email = extractEmailAddress(sr);
            String displayName = extractDisplayName(sr);
            return new LdapAuthTok(username, email, displayName, dn);
        }
        finally
        {
            close(ctx);
        }
    }

    /**
     * Escapes a value for use inside an LDAP search filter (RFC 4515).
     */
    private static String escapeFilterValue(String value)
    {
        // Null stays null and is handed to the variable substituter as-is.
        if (value == null)
        {
            return null;
        }
        StringBuilder sb = new StringBuilder(value.length());
        // Only the five characters RFC 4515 requires are replaced; all others are copied
        // unchanged. Example: "a(b)*" becomes "a\28b\29\2a".
        for (int i = 0; i < value.length(); i++)
        {
            char c = value.charAt(i);
            switch (c)
            {
                case '\\': sb.append("\\5c"); break;
                case '*': sb.append("\\2a"); break;
                case '(': sb.append("\\28"); break;
                case ')': sb.append("\\29"); break;
                case '\0': sb.append("\\00"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    private String extractEmailAddress(SearchResult sr)
    {
        try
        {
            if (emailAttr == null)
            {
                return null;
            }
            // Only the attribute's single value from get() is used; on a multi-valued attribute,
            // get() may return any one of them.
            Attribute attr = sr.getAttributes().get(emailAttr);
            if (attr == null)
            {
                return null;
            }
            Object value = attr.get();
            return value == null ? null : value.toString();

        }
        catch (NamingException e)
        {
            appLog.warn("problem extracting email", e);
            return null;
        }
    }

    /**
     * Same steps as extractEmailAddress, using the display-name attribute.
     */
    private String extractDisplayName(SearchResult sr)
    {
        try
        {
            if (displayNameAttr == null)
            {
                return null;
            }

            Attribute attr = sr.getAttributes().get(displayNameAttr);
            if (attr == null)
            {
                return null;
            }

            Object value = attr.get();
            return value == null ? null : value.toString();
        }
        catch (NamingException ne)
        {
            appLog.warn("problem extracting display name", ne);
            return null;
        }
    }

    /**
     * Never throws, so closing in a finally block cannot hide the method's own result or
     * exception.
     */
    private void close(InitialDirContext ctx)
    {
        try
        {
            if (ctx != null) ctx.close();
        }
        catch (NamingException e)
        {
            appLog.warn("problem closing LDAP connection", e);
        }
    }

    private void closeResults(NamingEnumeration results)
    {
        try
        {
            if (results != null) results.close();
        }
        catch (NamingException e)
        {
            appLog.warn("problem closing LDAP results", e);
        }
    }

    /**
     * Opens a connection with initialEnv, binding as the initial DN when one is configured;
     * connection or bind failures are logged and give null.
     */
    private InitialDirContext makeContext()
    {
        try
        {
            return new InitialDirContext(initialEnv);
        }
        catch (NamingException e)
        {
            appLog.warn("problem getting initial LDAP context", e);
            return null;
        }
    }

    /**
     * Subtree search under baseDN that returns only the first match, requesting only
     * returnedAttrIDs. It returns null if the search fails, nothing matches, or reading results
     * fails. The result enumeration is closed in every case once the search has started.
     */
    private SearchResult doSearch(InitialDirContext ctx, String filter)
    {
        SearchControls ctls = new SearchControls();
        ctls.setReturningAttributes(returnedAttrIDs);
        ctls.setSearchScope(SearchControls.SUBTREE_SCOPE);

        NamingEnumeration results;
        try
        {
            if (appLog.isDebugEnabled())
            {
                appLog.debug("performing search: " + filter + " on " + baseDN + " ("
                        + (initialBind ? "authenticated" : "anonymous")
                        + ")");
            }
            results = ctx.search(baseDN, filter, ctls);
        }
        catch (NamingException e)
        {
            appLog.warn("LDAP: could not list users using " + filter + " on " + baseDN + " ("
                    + (initialBind ? "authenticated" : "anonymous")
                    + ")", e);
            return null;
        }

        try
        {
            if (results == null || !results.hasMore())
            {
                if (appLog.isDebugEnabled())
                {
                    appLog.debug("LDAP: could not find user using " + filter + " on " + baseDN);
                }
                return null;
            }
            // If the filter matches several entries, any after the first are ignored, so which one
            // wins depends on the order the server returns them in.
            SearchResult sr = (SearchResult) results.next();
            return sr;
        }
        catch (NamingException e)
        {
            appLog.warn("LDAP: problem retrieving results", e);
            return null;
        }
        finally
        {
            closeResults(results);
        }
    }

    /**
     * Swaps the context's identity to a simple bind as dn with the given password. The old
     * principal, credentials and mechanism are removed first so no earlier values remain, and the
     * new identity takes effect on the next directory operation.
     */
    private boolean checkPassword(InitialDirContext ctx, String filter, String dn, String password)
    {
        try
        {
            ctx.removeFromEnvironment(Context.SECURITY_PRINCIPAL);
            ctx.removeFromEnvironment(Context.SECURITY_CREDENTIALS);
            ctx.removeFromEnvironment(Context.SECURITY_AUTHENTICATION);
            ctx.addToEnvironment(Context.SECURITY_AUTHENTICATION, "simple");
            ctx.addToEnvironment(Context.SECURITY_PRINCIPAL, dn);
            ctx.addToEnvironment(Context.SECURITY_CREDENTIALS, password);
        }
        catch (NamingException e)
        {
            appLog.warn("LDAP: problem authenticating user " + dn, e);
            return false;
        }

        SearchControls userSearch = new SearchControls();
        userSearch.setReturningAttributes(new String[0]);
        // Object scope on the user's own DN with no attributes requested keeps the search as small
        // as possible; it exists only to make the bind happen.
        userSearch.setSearchScope(SearchControls.OBJECT_SCOPE);

        try
        {
            // The result is closed unread; the bind alone proves the password, and any authentication
            // failure is thrown when the search runs.
            closeResults(ctx.search(dn, filter, userSearch));
            return true;
        }
        catch (AuthenticationException e)
        {
            // A rejected bind is the normal wrong-password case and is logged only at debug level;
            // other naming errors are logged as warnings, and both give false.
            appLog.debug("LDAP: password failed for " + dn + ": " + e.getMessage());
            return false;
        }
        catch (NamingException e)
        {
            appLog.warn("LDAP: failed to connect as " + dn, e);
            return false;
        }
    }

    public boolean hasPermissionToAccess(AuthTok atok, boolean defaultResult, RepositoryHandle rcfg)
    {
        // With no constraint configured on the repository, the caller's default decision is
        // returned unchanged. With one, the result comes from the cache or from a directory search
        // and does not depend on defaultResult.
        LdapRepositoryConfigType constraint = rcfg.getCfg().getLdapConstraint();
        if (constraint == null)
        {
            // no constraint configured ==> accept the default result
            return defaultResult;
        }

        // Only LDAP tokens carry the DN and username the filter needs; any other token is denied.
        if (!(atok instanceof LdapAuthTok))
        {
            return false;
        }
        LdapAuthTok tok = (LdapAuthTok) atok;
        String repname = rcfg.getName();

        Boolean cacheResult = checkCache(tok, repname);
        if (cacheResult != null)
        {
            if (appLog.isDebugEnabled())
            {
                appLog.debug("LDAP: got perm check from the cache, "
                        + tok.username + " against rep " + repname);
            }
            return cacheResult.booleanValue();
        }

        String repFilter = constraint.getFilter();
        InitialDirContext ctx = null;
        try
        {
            // A failed connection denies access and, because it returns before setCache, is not
            // cached.
            ctx = makeContext();
            if (ctx == null)
            {
                return false;
            }

            long t0 = System.currentTimeMillis();
            Map filterVars = new HashMap();
            filterVars.put("USERNAME", escapeFilterValue(tok.username));
            // USERNAME and DN are escaped for filter use; REP is substituted exactly as the
            // repository name reads.
            filterVars.put("DN", escapeFilterValue(tok.dn));
            filterVars.put("REP", repname);
            String filter = VariableSubstituter.substituteRefs(repFilter, filterVars);

            SearchResult sr = doSearch(ctx, filter);
            boolean result = false;
            if (sr != null)
            {
                String matchOn = (constraint.getMatchType() == null)
                        ? ATTR_MATCH_TYPE_USER
                        : constraint.getMatchType();
                // "any" grants access when the filter matches any entry at all; otherwise the
                // first matching entry must be the user's own entry.
                if (ATTR_MATCH_TYPE_ANY.equalsIgnoreCase(matchOn))
                {
                    result = true;
                }
                else
                {
                    String dn = sr.getName() + "," + baseDN;
                    // Exact string comparison, so the same DN written with different case or
                    // spacing counts as a mismatch and denies access.
                    if (dn.equals(tok.dn))
                    {
                        result = true;
                    }
                    else
                    {
                        appLog.warn("LDAP: for some reason, permission check returned different dn: "
                                + tok.dn + " vs " + dn
                        );
                    }
                }
            }
            long t1 = System.currentTimeMillis();
            if (perfLog.isInfoEnabled())
            {
                perfLog.info("LDAP permission check for " + tok.username + " on " + repname + " in " + (t1 - t0) + "ms");
            }

            // Both grant and denial are passed to the cache, including denials that came from a
            // failed or empty search.
            setCache(tok, repname, result);
            return result;
        }
        finally
        {
            close(ctx);
        }
    }

    public AuthTok checkRequest(HttpServletRequest request, HttpServletResponse response)
    {
        // LDAP auth doesn't do SSO; returning null makes the login ask for user credentials.
        return null;
    }

}
