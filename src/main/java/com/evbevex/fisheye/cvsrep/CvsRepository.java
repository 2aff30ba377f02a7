/*
 * Maps repository paths onto RCS ,v files under a root directory, including files kept in Attic
 * subdirectories, and filters every lookup through the allow rules. Listing methods return sorted
 * Path arrays with the ,v suffix removed. File lookups try the path's own directory first and then
 * its Attic. History and revision methods open the resolved file, pass the stream to the RCS
 * parser or revision extractor with the configured charset, and close it in a finally block.
 */
package com.evbevex.fisheye.cvsrep;

import com.evbevex.fisheye.AllowRules;
import com.evbevex.fisheye.Path;
import com.evbevex.fisheye.io.BufferedRandomAccessInputStream;
import com.evbevex.fisheye.io.IOHelper;
import com.evbevex.fisheye.logging.Logs;

import java.io.File;
import java.io.FileFilter;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;

public class CvsRepository {

	private final static Path[] EMPTY_PATH_ARRAY = new Path[0];


	private final File mRootDir;
	private final String mName;
	private final AllowRules allowRules;
	private final Charset mCharset;

	public CvsRepository(File rootDir, String name, Charset cs, AllowRules allowRules) {
		mRootDir = rootDir;
		mName = name;
		this.allowRules = allowRules;
		mCharset = cs;
	}

	public CvsRepository(CvsRepositoryConfig cfg) {
		this(cfg.getCvsRoot(), cfg.getName(), cfg.getCharset(), cfg.getAllowRules());
	}

	public String getName() {
		return mName;
	}

	/**
	 * Ignored directories yield an empty array. A directory that cannot be listed contributes
	 * nothing, so a missing directory also yields an empty array.
	 */
	public Path[] listFiles(Path dir) {
		if (allowRules.isIgnored(dir)) return EMPTY_PATH_ARRAY;
    	LinkedHashSet<Path> list = new LinkedHashSet<Path>();
    	File d = new File(mRootDir, dir.getPath());
		File[] files = d.listFiles(new FileFilter() {
			public boolean accept(File pathname) {
				return pathname.isFile() && pathname.getName().endsWith(",v");
			}
		});
		if (files != null) {
			for (File file : files) {
				String name = file.getName();
				// Drops the two-character ,v suffix, so foo.c,v becomes foo.c.
				Path path = new Path(dir, name.substring(0, name.length() - 2));
        if (!allowRules.isIgnored(path)) {
          list.add(path);
        }
			}
		}

		// list of files also in the Attic
		File attic = new File(d, "Attic");
		// Attic files are listed as if they lived in dir itself.
		files = attic.listFiles(new FileFilter() {
			public boolean accept(File pathname) {
				return pathname.isFile() && pathname.getName().endsWith(",v");
			}
		});
		if (files != null) {
			for (File file : files) {
				String name = file.getName();
				Path path = new Path(dir, name.substring(0, name.length() - 2));
        if (!allowRules.isIgnored(path)) {
          if (list.contains(path)) {
            // files in root override files in attic
            warnDuplicateInAttic(path);
          } else {
         		// but if not in root put them in..
            list.add(path);
          }
				}
			}
		}

		Path[] paths = new Path[list.size()];
		list.toArray(paths);

		// The result is sorted, so callers see Path order rather than insertion order.
		Arrays.sort(paths);
		return paths;
	}

	/**
	 * Warning switches are static and shared by every repository. In just-once mode, the first
	 * duplicate turns the warning off for the whole process.
	 */
	private static void warnDuplicateInAttic(Path path) {
	  if (Logs.Warnings.warnOnDupicatesInAttic) {
		Logs.APP_LOG.warn("File appeared both in directory and Attic, ignoring version in Attic: " + path);
		if (Logs.Warnings.warnOnDupicatesInAtticJustOnce) {
		  Logs.APP_LOG.warn("This warning about duplicated Attic files will not appear again.");
		  Logs.Warnings.warnOnDupicatesInAttic = false;
		}
	  }
	}

	/**
	 * @param aPath
	 * @throws FileNotFoundException if the file does not exist
	 */
	public File getFilesystemFileForPath(Path aPath) throws FileNotFoundException {
		// Ignored paths look absent, the same as paths with no ,v file.
		if (allowRules.isIgnored(aPath)) throw new FileNotFoundException("not found");
		File file = new File(mRootDir, aPath.getPath() + ",v");
		if (file.isFile()) return file;

		// also look in the Attic
		File dir = new File(mRootDir, aPath.getParent().getPath());
		File attic = new File(dir, "Attic");
		file = new File(attic, aPath.getName() + ",v");
		if (file.isFile()) return file;
		throw new FileNotFoundException("could not find " + aPath + " (even tried Attic)");
	}

	public RcsFileHistory getFileHistoryInfo(Path path)
	        throws IOException, RCSParser.ParseException {
		RcsFileHistoryFactory.Result res = getFileHistory(path);
		return res == null ? null : res.getHistory();
	}

	public RcsFileHistoryFactory.Result getFileHistory(Path path)
	        throws IOException, RCSParser.ParseException {
		// Ignored paths return null rather than throwing, but a missing file still throws
		// FileNotFoundException.
		if (allowRules.isIgnored(path)) return null;
		BufferedRandomAccessInputStream in = null;
		try {
			File file = getFilesystemFileForPath(path);
			in = new BufferedRandomAccessInputStream(file);
			return RcsFileHistoryFactory.createHistory(in, getCharset(), path);
		}
		finally {
			IOHelper.close(in);
		}
	}

	public Path[] listDirs(Path dir) {
		if (allowRules.isIgnored(dir)) return EMPTY_PATH_ARRAY;
    	List<Path> list = new ArrayList<Path>();
    	File d = new File(mRootDir, dir.getPath());
		File[] files = d.listFiles(new FileFilter() {
			public boolean accept(File pathname) {
				// Attic is hidden from directory listings; its files appear through listFiles
				// instead.
				return pathname.isDirectory() && !pathname.getName().equals("Attic");
			}
		});
		if (files == null) return EMPTY_PATH_ARRAY;
		for (File file : files) {
			Path path = new Path(dir, file.getName());
      if (!allowRules.isIgnored(path)) {
        list.add(path);
      }
		}

		Path[] paths = list.toArray(new Path[list.size()]);
		Arrays.sort(paths);
		return paths;
	}

	public boolean isDir(Path aPath) {
		if (allowRules.isIgnored(aPath)) return false;
		File path = new File(mRootDir, aPath.getPath());
		// Here an Attic name matches regardless of case.
		return path.isDirectory() && !path.getName().equalsIgnoreCase("Attic");
	}

	public boolean isFile(Path aPath) {
		if (allowRules.isIgnored(aPath)) return false;
  	try {
  		File file = getFilesystemFileForPath(aPath);
  		return file.isFile();
  	}
  	catch (FileNotFoundException ex) {
  		return false;
  	}
	}

	public void getTextRevision(Path path, Revision rev, KeywordExpansion.KeywordExpansionInfo aInfo, OutputStream aOut, KeywordExpansion kopt)
			throws IOException, RCSParser.ParseException {

		if (allowRules.isIgnored(path)) throw new FileNotFoundException("not found");
		BufferedRandomAccessInputStream stream = null;
		try {
			File file = getFilesystemFileForPath(path);
			stream = new BufferedRandomAccessInputStream(file);
			// Text output passes through keyword expansion for the given mode and file before
			// reaching aOut.
			LineWriter kout = new KeywordExpandingLineWriter(kopt, file, aInfo, new OutputStreamLineWriter(aOut));
			RevisionExtractor.extractRevision(stream, mCharset, rev, kout);
		}
        finally {
            IOHelper.close(stream);
        }
	}

	public void getBinaryRevision(Path aPath, Revision aRev, OutputStream aOut) throws IOException, RCSParser.ParseException {
		if (allowRules.isIgnored(aPath)) throw new FileNotFoundException("not found");
		BufferedRandomAccessInputStream stream = null;
		try {
            File file = getFilesystemFileForPath(aPath);
			stream = new BufferedRandomAccessInputStream(file);
			// Binary output skips keyword expansion and writes lines as extracted.
			RevisionExtractor.extractRevision(stream, mCharset, aRev, new OutputStreamLineWriter(aOut));
        }
        finally {
            IOHelper.close(stream);
        }
	}

	public Charset getCharset() {
		return mCharset;
	}
}
