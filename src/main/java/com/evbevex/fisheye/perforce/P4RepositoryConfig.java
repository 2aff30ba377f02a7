/*
 * Reads the Perforce section of a repository definition into fixed settings, filling in defaults
 * for absent elements. It then turns those settings into the connection description used by the
 * engine and by the connection tester. The requested charset is validated in the constructor, so a
 * bad name fails configuration rather than a later scan.
 */
package com.evbevex.fisheye.perforce;

import com.evbevex.fisheye.RepositoryConfig;
import com.evbevex.fisheye.config.ConfigException;
import com.evbevex.fisheye.config1.P4RepType;
import com.evbevex.fisheye.config1.RepositoryDefaultsType;
import com.evbevex.fisheye.config1.RepositoryType;
import com.evbevex.fisheye.config1.UserPassAuthType;
import com.evbevex.fisheye.logging.Logs;
import com.evbevex.fisheye.perforce.client.P4Client;
import com.evbevex.fisheye.perforce.client.P4ClientException;
import com.evbevex.fisheye.rep.DbException;
import com.evbevex.fisheye.rep.NetworkRepositorySettings;
import com.evbevex.fisheye.rep.RepositoryEngine;
import com.evbevex.fisheye.rep.RepositoryTester;
import com.evbevex.fisheye.util.Interval;
import com.evbevex.fisheye.util.StringUtil;
import com.evbevex.fisheye.util.Throttle;

import java.nio.charset.Charset;

public class P4RepositoryConfig extends RepositoryConfig {

    public static final Charset DEFAULT_ENCODING;
    static {
        // Takes the JVM's default encoding; it becomes the charset when the configuration names
        // neither unicode nor a charset.
        String defaultEncoding = System.getProperty("file.encoding"); // platform and JVM default encoding
        DEFAULT_ENCODING = Charset.forName(defaultEncoding);
    }

    //repository details
    private final String server;
    private final int port; //default- 1666
    private final String path;

    // charset options
    private final boolean isUnicode; // whether to use the -C utf8 option
    private final Charset charset; // which encoding to ask the p4 server to send
        
    private final long blocksize;
    private final boolean caseSensitive;
    private final int maxFilelogs;
    private final String commandTimeout;
    private final NetworkRepositorySettings networkSettings;

    private static final int DEFAULT_P4_PORT = 1666;

    public P4RepositoryConfig(RepositoryType p4Cfg, RepositoryDefaultsType repositoryDefaultsType) throws ConfigException {
        super(p4Cfg, repositoryDefaultsType);

        P4RepType p4E = p4Cfg.getPerforce();
        server = p4E.getServer();
        if (p4E.isSetPort())
            port = p4E.getPort().intValue();
        else port = DEFAULT_P4_PORT;

        path = p4E.getPath();
        
        // The unicode element takes precedence over a charset element. When it is present, the
        // charset is always UTF-8 and isUnicode copies the element's value, so any charset element
        // is ignored.
        if (p4E.isSetUnicode()) {
            isUnicode = p4E.getUnicode();            
            charset = Charset.forName("UTF-8");
        } else if (p4E.isSetCharset()) {                    
            isUnicode = false;
            String cs = p4E.getCharset();
            try {
                // Charset.forName rejects bad or unsupported names with subclasses of
                // IllegalArgumentException, which are turned here into a ConfigException listing
                // every charset name the JVM supports.
                charset = Charset.forName(cs);
            } catch (IllegalArgumentException e) {
                throw new ConfigException("Not a valid encoding name: '" + cs + "'. Valid names are " +
                        Charset.availableCharsets().keySet(), e);
            }
        } else {
            isUnicode = false;
            charset = DEFAULT_ENCODING; // i.e. no -C option supplied to the p4 client
        }

        // Commit block size defaults to 200 when unset; the engine hands it to the scanner.
        if (p4E.isSetBlocksize())
            blocksize = p4E.getBlocksize().longValue();
        else blocksize = 200;

        // Absent updater, auth or cps elements leave null, null and 0, which the network settings
        // receive as they are; a cps of 0 leaves the engine's throttle without a rate limit.
        String pollPeriod = null;
        UserPassAuthType auth = null;
        float cpsLimit = 0;
        if (p4E.isSetUpdater()) {
            pollPeriod = p4E.getUpdater().getPollPeriod();
        }
        if (p4E.isSetAuth()) {
            auth = p4E.getAuth();
        }
        if (p4E.isSetCps()) {
            cpsLimit = p4E.getCps();
        }
        this.networkSettings = new NetworkRepositorySettings(auth, pollPeriod, cpsLimit);

        caseSensitive = p4E.isSetCasesensitive() ? p4E.getCasesensitive() : true;
        // A missing file log limit is stored as -1, the same value the repository info starts
        // with.
        if (p4E.isSetFileloglimit()) {
            maxFilelogs = p4E.getFileloglimit().intValue();
        } else
            maxFilelogs = -1;

        // Only a timeout with non-blank text is kept, and the untrimmed text is stored; it is
        // parsed later, in createRespositoryInfo.
        if (p4E.isSetCommandTimeout() && !StringUtil.nullOrEmpty(p4E.getCommandTimeout().trim())) {
            this.commandTimeout = p4E.getCommandTimeout() ;
        }
        else commandTimeout = null;

    }

    public RepositoryEngine createRepositoryEngine() throws ConfigException, DbException {
        return new P4RepositoryEngine(this);
    }

    public RepositoryTester createRepositoryTester() throws ConfigException {
        com.evbevex.fisheye.perforce.client.P4Client client;
        try {
            client = new P4Client(createRespositoryInfo(), new Throttle());
        } catch (P4ClientException e) {
            throw new ConfigException(e);
        }
        return new P4RepoTester(client);
    }

    /**
     * Builds a fresh repository info on each call from this config and the network credentials;
     * the engine and the tester each call it to get their own copy.
     */
    public P4RepositoryInfo createRespositoryInfo() {
        P4RepositoryInfo repoInfo = new P4RepositoryInfo();
        repoInfo.setAllowRules(getAllowRules());
        repoInfo.setServer(getServer());
        repoInfo.setPort(getPort());
        repoInfo.setBasePath(getPath());
        repoInfo.setContentIndexingEnabled(isContentIndexingEnabled());
        repoInfo.setUsername(networkSettings.getUsername());
        repoInfo.setPassword(networkSettings.getPassword());
        repoInfo.setUnicode(isUnicodeServer());
        repoInfo.setCaseSensitive(isCaseSensitive());
        repoInfo.setStoreDiffs(isStoreDiffs());
        repoInfo.setMaxFilelogs(maxFilelogs);
        if (commandTimeout != null) {
            try {
                // The timeout text is parsed as an Interval and passed on in milliseconds. A
                // NumberFormatException is only logged, which leaves the repository info without a
                // timeout set.
                Interval commandTimeoutInterval = new Interval(commandTimeout);
                repoInfo.setCommandTimeout(commandTimeoutInterval.getValueInMillis());
            } catch (NumberFormatException e) {
                Logs.APP_LOG.error("Command timeout interval is not valid: " + commandTimeout);
            }
        }
        return repoInfo;
    }
    
    public NetworkRepositorySettings getNetworkSettings() {
        return networkSettings;
    }

    public String getServer() {
        return server;
    }

    public int getPort() {
        return port;
    }

    public String getPath() {
        return path;
    }

    public boolean isUnicodeServer() {
        return isUnicode;
    }

    public Charset getCharset() {
        return charset;
    }

    public long getBlocksize() {
        return blocksize;
    }

    public boolean isCaseSensitive() {
        return caseSensitive;
    }

}
