package evbevex_com_licensing.atlassian.license;

/**
 * Stand-in for the licensing library's server-ID manager (not available from any registry):
 * only what RootConfig calls.
 */
public interface SIDManager {

    String generateSID();
}
