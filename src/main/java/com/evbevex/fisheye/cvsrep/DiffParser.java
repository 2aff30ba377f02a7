package com.evbevex.fisheye.cvsrep;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads an RCS edit script: "dL C" deletes C lines from line L on, "aL C" adds the C lines that
 * follow after line L. Line numbers refer to the text the script is applied to.
 */
public class DiffParser {

	public interface DiffListener {
		void delete(int line, int count);

		void startAdd(int line, int count);

		/** one added line, without its '\n', bytes read as ISO-8859-1 */
		void addLine(String line);
	}

	/**
	 * The whole line must match: a letter, a start line and a count, separated by one space.
	 * Example: "d12 3".
	 */
	private static final Pattern COMMAND = Pattern.compile("([ad])(\\d+) (\\d+)");

	private final InputStream mIn;

	public DiffParser(InputStream in) {
		mIn = in;
	}

	public void parseHunks(DiffListener listener) throws IOException {
		byte[] line;
		while ((line = readLine(mIn)) != null) {
			// ISO-8859-1 maps each byte to one char, so any byte sequence decodes without loss.
			// trim drops the '\n' and any '\r'.
			String command = new String(line, "ISO-8859-1").trim();
			// Blank lines between commands are skipped.
			if (command.length() == 0) continue;
			Matcher m = COMMAND.matcher(command);
			if (!m.matches()) {
				throw new IOException("bad RCS edit command: " + command);
			}
			// A number beyond int range throws NumberFormatException, not IOException.
			int l = Integer.parseInt(m.group(2));
			int count = Integer.parseInt(m.group(3));
			if (m.group(1).equals("d")) {
				listener.delete(l, count);
			} else {
				listener.startAdd(l, count);
				// Example: after "a5 2" the next two lines are taken as text, even if they look
				// like commands.
				for (int i = 0; i < count; i++) {
					byte[] added = readLine(mIn);
					if (added == null) throw new IOException("RCS edit script ends inside an add");
					int len = added.length;
					// Only '\n' is stripped, so a '\r' before it stays in the added line.
					if (len > 0 && added[len - 1] == '\n') len--;
					listener.addLine(new String(added, 0, len, "ISO-8859-1"));
				}
			}
		}
	}

	/**
	 * @return the next line with its '\n' (the last one may have none), or null at the end
	 */
	static byte[] readLine(InputStream in) throws IOException {
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		int c;
		// Reads one byte at a time, so nothing past the line is taken from the stream and the next
		// read starts right after it.
		while ((c = in.read()) != -1) {
			buf.write(c);
			if (c == '\n') break;
		}
		// Null only when no byte was read. A last line without '\n' is still returned.
		if (c == -1 && buf.size() == 0) return null;
		return buf.toByteArray();
	}
}
