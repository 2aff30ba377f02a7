/*
 * Marks a FileLockException that ChannelLock throws when its lock attempt returns null because
 * another program holds the region.
 */
package com.evbevex.obfuscate.idbk4ui8v.locking;

public class FileLockedExternallyException extends FileLockException {

  public FileLockedExternallyException(boolean tryLock, boolean exclusive,
      long position, long size, String message) {
    super(tryLock, exclusive, position, size, message);
  }

}
