package com.evbevex.obfuscate.idbk4ui8v.sort;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.nio.channels.OverlappingFileLockException;

/**
 * Creates the temporary files in the temp directory with the prefix specified in the
 * constructor, guards them with a lock file and handles file cleanup.
 */
public class SimpleDiskBasedMergeSorterTempFileManager extends DiskBasedMergeSorterTempFileManager {

  public static final String LOCK_FILE_NAME = ".lock";
  public static final String DEFAULT_FILE_NAME_PREFIX = "InfinityDBSortMergeTemp";

  private File tempDir;
  private String filePrefix;
  private File lockFile;
  private RandomAccessFile lockAccess;
  private boolean lockRequired;


  /**
   * Use the temp dir for temporary files.
   * @param tempDir
   * @throws IOException
   */
  public SimpleDiskBasedMergeSorterTempFileManager(File tempDir) throws IOException {
    // An empty prefix makes the names start with the default marker alone.
    this(tempDir, "", true);
  }
  /**
   * Constructor.
   * @param tempDir specifies a directory for temporary files.
   * @param uniquePrefix specifies a prefix for temporary file names
   */
  public SimpleDiskBasedMergeSorterTempFileManager(File tempDir, String uniquePrefix) throws IOException {
    this(tempDir, uniquePrefix, true);
  }

  /**
   * Constructor.
   * @param tempDir specifies a directory for temporary files.
   * @param uniquePrefix specifies a prefix for temporary file names
   * @param lockFiles if true, fail at once when the lock file is already locked; otherwise wait for the lock.
   */
  public SimpleDiskBasedMergeSorterTempFileManager(File tempDir, String uniquePrefix, boolean lockFiles) {
    this.tempDir = tempDir;
    this.filePrefix = uniquePrefix;
    if (tempDir == null)
      throw new IllegalArgumentException("tempDir is null");
    if (filePrefix == null)
      filePrefix = "";
    this.lockRequired = lockFiles;
  }

  public void createTemporaryFileSpaceAndLock() throws IOException {
    if (tempDir.isFile())
      throw new RuntimeException("tempDir exists and is a file: "+tempDir);
    if (!tempDir.isDirectory())
      tempDir.mkdirs();
    // create and lock the lock file, then delete leftover temporary files
    lockFile = new File(tempDir, filePrefix+DEFAULT_FILE_NAME_PREFIX+LOCK_FILE_NAME);
    lockAccess = null;
    try {
      // "rws" writes content and metadata synchronously, so the explanatory text reaches the disk
      // as soon as it is written.
      lockAccess = new RandomAccessFile(lockFile, "rws");
      FileChannel fc = lockAccess.getChannel();
      if (lockRequired) {
        // A null result means another process holds the lock. Locks held in this JVM come out as
        // OverlappingFileLockException instead.
        if (fc.tryLock() == null)
          reportLocked(null);
      } else {
        // This lock blocks until the other holder releases it.
        fc.lock();
      }
      lockAccess.writeChars("This is an InfinityDB lock file for the temporary data files used during sorting.\r\n" +
          "For this sort space, the files all have prefix " + filePrefix + "\r\n" +
          "Deleting or modifying any of the temporary files while this " +
          "lockfile is locked will\r\n" +
          "cause the sort to fail in undefined ways, such as by losing or corrupting data.\r\n" +
          "The individual temporary files are not locked.\r\n");
    } catch (OverlappingFileLockException e) {
      reportLocked(e);
    }
    // Stale files are deleted only after the lock is held, so no files in use by a concurrent sort
    // on the same prefix are removed.
    deleteStaleTempFiles();
  }

  private void reportLocked(Exception cause) throws IOException {
    IOException ioe = new IOException("The lockfile "+lockFile+" is already locked by another Thread or process, "+
        "so another InfinityDB DiskFileSortMerge must already be in progress in directory "+tempDir);
    if (cause != null)
      ioe.initCause(cause);
    // be polite and close local resources
    if (lockAccess != null)
      lockAccess.close();
    throw ioe;
  }
  public File generateTemporaryFile(int passNum, int pieceNum) {
    // For example pass 3, piece 12 with prefix "p" gives "pInfinityDBSortMergeTemp_000003_000012".
    return new File(tempDir, passPrefix(passNum) + "_" + padNumber(pieceNum, 6));
  }
  private String passPrefix(int passNum) {
    return filePrefix + DEFAULT_FILE_NAME_PREFIX + '_' + padNumber(passNum, 6);
  }
  public void deleteTemporaryFilesForPass(int passNum) throws IOException {
    // Matching is done in lower case, so names match on case-insensitive file systems too.
    String prefix = passPrefix(passNum).toLowerCase();
    // listFiles returns null if tempDir is not a readable directory, and the loop then throws
    // NullPointerException.
    File[] files = tempDir.listFiles();
    for (int i=0; i<files.length; i++) {
      String fileName = files[i].getName().toLowerCase();
      // Compliant temporary file names 
      if (isTempFileName(fileName) && fileName.startsWith(prefix)) {
        files[i].delete();
      }
    }
  }
  public void deleteAllTemporaryFilesAndUnlock() throws IOException {
    // The files are deleted while the lock is still held. The lock file is deleted even if closing
    // fails.
    deleteStaleTempFiles();
    try {
      if (lockAccess != null) 
        lockAccess.close();
    } finally {
      lockFile.delete();
    }
  }
  private void deleteStaleTempFiles() {
    File[] files = tempDir.listFiles();
    for (int i=0; i<files.length; i++) {
      if (isTempFileName(files[i].getName()))
        files[i].delete();
    }
  }
  /**
   * Detects the temporary file names: the prefix and marker, then '_' and at least
   * two digits, then '_' and at least two digits.
   * @return true if the name matches the temporary file name format
   */
  private boolean isTempFileName(String fileName) {
    String sortMergeMarker = filePrefix+DEFAULT_FILE_NAME_PREFIX;
    if (! fileName.toLowerCase().startsWith(sortMergeMarker.toLowerCase()))
      return false;
    int i = sortMergeMarker.length();
    // Past the end of the name, lowerCharAt returns 0, which fails every digit and '_' test, so
    // short names are rejected rather than throwing.
    char c = lowerCharAt(fileName, i++);
    if (c != '_')
      return false;
    if (!Character.isDigit(lowerCharAt(fileName, i++)))
      return false;
    if (!Character.isDigit(lowerCharAt(fileName, i++)))
      return false;
    while (Character.isDigit(lowerCharAt(fileName, i)))
      i++;
    if (lowerCharAt(fileName, i++) != '_')
      return false;
    if (!Character.isDigit(lowerCharAt(fileName, i++)))
      return false;
    if (!Character.isDigit(lowerCharAt(fileName, i++)))
      return false;
    while (Character.isDigit(lowerCharAt(fileName, i)))
      i++;
    // Rejects trailing text, so the lock file and unrelated names sharing the marker are never
    // deleted.
    if (fileName.length() != i)
      return false;
    return true;
  }
  private char lowerCharAt(String s, int i) {
    return i >= s.length() ? 0 : Character.toLowerCase(s.charAt(i));
  }

  /**
   * Left-pads the decimal form of i with zeros to at least pad characters.
   */
  private static String padNumber(int i, int pad) {
    String s = Integer.toString(i);
    StringBuffer sb = new StringBuffer();
    // Numbers longer than pad are left as they are, for example 1234567 with a pad of 6 stays
    // "1234567". Such names still match isTempFileName.
    for (int j=0; j<pad-s.length(); j++)
      sb.append('0');
    sb.append(s);
    return sb.toString();
  }
}
