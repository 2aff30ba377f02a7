package com.evbevex.fisheye.cvsrep;

import com.evbevex.fisheye.io.BufferedRandomAccessInputStream;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Rebuilds the text of one revision of an RCS file: starting from the head's full text, each
 * revision on the way to the wanted one is made by applying its edit script to the text of the
 * revision before it (older trunk revisions from newer ones, branch revisions from their branch
 * point).
 */
public class RevisionExtractor {

	public static void extractRevision(BufferedRandomAccessInputStream in, Charset cs, Revision rev, LineWriter out)
			throws IOException, RCSParser.ParseException {
		RCSParser parser = new RCSParser(in);
		parser.parse(true);
		String target = rev.toString();
		if (!parser.getDeltas().containsKey(target)) {
			throw new RCSParser.ParseException("no revision " + target + " in " + in.getFile());
		}
		// The path starts at the head, so its first text is full and every later one is an edit
		// script.
		List<String> path = findPath(parser, target);
		List<byte[]> lines = null;
		for (String r : path) {
			RCSParser.DeltaText dt = parser.getDeltaTexts().get(r);
			if (dt == null) {
				throw new RCSParser.ParseException("no text for revision " + r + " in " + in.getFile());
			}
			InputStream text = dt.getText().getInputStream(in);
			try {
				lines = lines == null ? readLines(text) : applyEdits(lines, text);
			} finally {
				text.close();
			}
		}
		for (byte[] line : lines) {
			out.writeLine(line);
		}
	}

	/** the revisions from the head to target, each made from the one before */
	private static List<String> findPath(RCSParser parser, String target) throws RCSParser.ParseException {
		Map<String, String> madeFrom = new HashMap<String, String>();
		LinkedList<String> todo = new LinkedList<String>();
		String head = parser.getHead();
		// Breadth-first from the head over "next" and branches. Each revision keeps the first
		// revision it was reached from.
		todo.add(head);
		madeFrom.put(head, null);
		while (!todo.isEmpty()) {
			String r = todo.removeFirst();
			if (r.equals(target)) break;
			RCSParser.Delta d = parser.getDeltas().get(r);
			// Numbers with no delta are skipped.
			if (d == null) continue;
			List<String> children = new ArrayList<String>(d.getBranches());
			if (d.getNext() != null) children.add(d.getNext());
			for (String c : children) {
				if (!madeFrom.containsKey(c)) {
					madeFrom.put(c, r);
					todo.add(c);
				}
			}
		}
		if (!madeFrom.containsKey(target)) {
			throw new RCSParser.ParseException("revision " + target + " cannot be reached from the head");
		}
		LinkedList<String> path = new LinkedList<String>();
		// Walks back from target to the head, whose entry is null.
		for (String r = target; r != null; r = madeFrom.get(r)) {
			path.addFirst(r);
		}
		return path;
	}

	private static List<byte[]> readLines(InputStream in) throws IOException {
		List<byte[]> lines = new ArrayList<byte[]>();
		byte[] line;
		while ((line = DiffParser.readLine(in)) != null) {
			lines.add(line);
		}
		return lines;
	}

	/**
	 * Applies an edit script; its commands come in increasing line order of the source text.
	 */
	static List<byte[]> applyEdits(List<byte[]> source, InputStream script) throws IOException {
		List<byte[]> result = new ArrayList<byte[]>(source.size());
		// Line numbers in commands refer to the source, not the result. For five source lines, "d2
		// 1" then "a3 2" gives 1, 3, two added lines, 4, 5.
		int pos = 0; // source lines used so far
		byte[] line;
		while ((line = DiffParser.readLine(script)) != null) {
			// trim drops the line end. A malformed number throws NumberFormatException, not
			// IOException.
			String command = new String(line, "ISO-8859-1").trim();
			if (command.length() == 0) continue;
			char op = command.charAt(0);
			int space = command.indexOf(' ');
			if ((op != 'a' && op != 'd') || space == -1) {
				throw new IOException("bad RCS edit command: " + command);
			}
			int l = Integer.parseInt(command.substring(1, space));
			int count = Integer.parseInt(command.substring(space + 1));
			if (op == 'd') {
				while (pos < l - 1 && pos < source.size()) result.add(source.get(pos++));
				pos += count;
			} else {
				while (pos < l && pos < source.size()) result.add(source.get(pos++));
				for (int i = 0; i < count; i++) {
					byte[] added = DiffParser.readLine(script);
					if (added == null) throw new IOException("RCS edit script ends inside an add");
					result.add(added);
				}
			}
		}
		while (pos < source.size()) result.add(source.get(pos++));
		return result;
	}
}
