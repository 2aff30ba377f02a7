package com.evbevex.obfuscate.idbk4ui8v.sort;

import java.io.File;
import java.io.IOException;

/**
 * Manages the temporary files needed by DiskBasedMergeSorterItemOutput.
 */
public abstract class DiskBasedMergeSorterTempFileManager {
  /**
   * Prepares the space in which the temporary data is created, and
   * obtains locks to ensure the exclusive use of this space.
   * @throws IOException - if any problems occur creating the space, or obtaining locks.
   */
  public abstract void createTemporaryFileSpaceAndLock() throws IOException;

  /**
   * Returns the temporary file for the given pass and piece numbers.
   */
  public abstract File generateTemporaryFile(int passNum, int pieceNum);

  /**
   * Deletes all temporary files for the data created in the given pass.
   */
  public abstract void deleteTemporaryFilesForPass(int passNum) throws IOException;

  /**
   * Deletes all temporary files and removes locks.
   */
  public abstract void deleteAllTemporaryFilesAndUnlock() throws IOException;
}
