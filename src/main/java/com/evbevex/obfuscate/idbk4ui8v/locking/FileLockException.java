package com.evbevex.obfuscate.idbk4ui8v.locking;

import java.io.IOException;

/**
 * Thrown when a file region cannot be locked. Records the parameters
 * of the failed lock attempt.
 */
public class FileLockException extends IOException {
  /**
   * Fields record the arguments of the failed attempt so callers can report or retry it.
   */
  boolean tryLock;
  boolean exclusive;
  long position;
  long size;
  public FileLockException(boolean tryLock, boolean exclusive, long position, long size, String message) {
    super(message);
    this.tryLock = tryLock;
    this.exclusive = exclusive;
    this.position = position;
    this.size = size;
  }
  public boolean isExclusive() { return exclusive; }
  public boolean isTryLock() {return tryLock; }
  public long getPosition() {return position; }
  public long getSize() {return size; }
}
