package com.evbevex.obfuscate.idbk4ui8v.locking;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.AsynchronousCloseException;
import java.nio.channels.ClosedChannelException;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.channels.FileLockInterruptionException;
import java.nio.channels.NonReadableChannelException;
import java.nio.channels.NonWritableChannelException;
import java.nio.channels.OverlappingFileLockException;

/**
 * An exclusive or shared lock on a region of a RandomAccessFile.
 * Failures to lock are reported as FileLockException, and a region already
 * locked by another process is reported as FileLockedExternallyException.
 */
public class ChannelLock {
  /**
   * Null only before construction finishes; a constructed ChannelLock always holds a valid lock,
   * since a null result from tryLock throws.
   */
  FileLock fileLock;
  /**
   * @param tryLock - if this is true and the lock is not available immediately, throw FileLockedExternallyException - else block the Thread.
   * @param exclusive - whether lock is exclusive or shared.
   */
  public ChannelLock(RandomAccessFile raf, long position, long size, boolean tryLock, boolean exclusive) throws IOException {
    // acquire lock based on given params
    try {
      FileChannel channel = raf.getChannel();
      // FileChannel takes a "shared" flag, so the exclusive choice is inverted when passed on. An
      // exclusive lock needs a writable file, a shared lock a readable one.
      if (tryLock)
        fileLock = channel.tryLock(position, size, !exclusive);
      else
        fileLock = channel.lock(position, size, !exclusive);
    }  catch (NonReadableChannelException nrce) {
      throw new FileLockException(tryLock, exclusive, position, size, "Cannot lock file - not readable");
    } catch (NonWritableChannelException nrce) {
      throw new FileLockException(tryLock, exclusive, position, size, "Cannot lock file - not writable");
    } catch (OverlappingFileLockException ofle) {
      // Thrown when this JVM already holds an overlapping lock on the same file, even from another
      // thread or channel.
      throw new FileLockException(tryLock, exclusive, position, size, "Cannot lock file in "+(exclusive?"exclusive":"shared")+" mode - already open internally");
    } catch (IllegalStateException ise) {
      throw new FileLockException(tryLock, exclusive, position, size, "Cannot lock file - illegal state: "+ise.getMessage());
    } catch (FileLockInterruptionException flie) {
      throw new FileLockException(tryLock, exclusive, position, size, "Cannot lock file - locking was interrupted");
    } catch (AsynchronousCloseException ace) {
      throw new FileLockException(tryLock, exclusive, position, size, "Cannot lock file - asynchronous close");
    } catch (ClosedChannelException nrce) {
      // This catch must stay after its subclasses AsynchronousCloseException and
      // FileLockInterruptionException, or those would be reported as "already closed".
      throw new FileLockException(tryLock, exclusive, position, size, "Cannot lock file - already closed");
    } catch (IOException nrce) {
      throw new FileLockException(tryLock, exclusive, position, size, "Cannot lock file - IOException "+nrce.getMessage());
    } 
    // If the file lock is null, then it is just locked by another process in the normal way, so say so.
    if (fileLock == null)
      throw new FileLockedExternallyException(tryLock, exclusive, position, size, "Cannot lock file in "+(exclusive?"exclusive":"shared")+" mode - already in use");
  }
  /**
   * Safe to call more than once; release on an already released lock does nothing.
   */
  public void release() {
    try {
    if (fileLock != null)
      fileLock.release();
    }  catch (IOException ioe) {
      // ignored so that cleanup can continue
    } 
  }
}
