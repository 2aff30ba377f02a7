package evbevex_com_licensing.atlassian.license;

import java.security.SecureRandom;

/**
 * Stand-in for the licensing library's default server-ID manager: makes a random server ID of
 * four groups of four letters and digits, e.g. "B3KQ-7ZPM-A2XD-9WLE".
 */
public class DefaultSIDManager implements SIDManager {

    private static final String CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
    private final SecureRandom random = new SecureRandom();

    public String generateSID() {
        StringBuilder sb = new StringBuilder(19);
        for (int i = 0; i < 16; i++) {
            if (i > 0 && i % 4 == 0) sb.append('-');
            sb.append(CHARS.charAt(random.nextInt(CHARS.length())));
        }
        return sb.toString();
    }
}
