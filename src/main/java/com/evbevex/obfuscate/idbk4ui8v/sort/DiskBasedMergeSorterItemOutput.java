package com.evbevex.obfuscate.idbk4ui8v.sort;

import com.evbevex.obfuscate.idbk4ui8v._InputStreamItemInput;
import com.evbevex.obfuscate.idbk4ui8v._ItemInput;
import com.evbevex.obfuscate.idbk4ui8v._ItemOutput;
import com.evbevex.obfuscate.idbk4ui8v._OutputStreamItemOutput;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * A merge sorter that keeps its intermediate data in temporary files
 * managed by a DiskBasedMergeSorterTempFileManager.
 */
public class DiskBasedMergeSorterItemOutput extends g  {
  private DiskBasedMergeSorterTempFileManager tempFileManager;


  /**
   * Constructor.
   * @param tempDir specifies a location for temporary data.
   * @param maxMemoryUsageBytes specifies the memory to use
   */
  public DiskBasedMergeSorterItemOutput(File tempDir, long maxMemoryUsageBytes) throws IOException {
    this(maxMemoryUsageBytes, new SimpleDiskBasedMergeSorterTempFileManager(tempDir));
  }
  /**
   * Constructor.
   * @param tempDir specifies a location for temporary data.
   * @param uniquePrefixForTempFiles specifies a prefix for the names of the temporary files
   * @param maxMemoryUsageBytes specifies the memory to use
   */
  public DiskBasedMergeSorterItemOutput(File tempDir, String uniquePrefixForTempFiles, long maxMemoryUsageBytes) throws IOException {
    this(maxMemoryUsageBytes, new SimpleDiskBasedMergeSorterTempFileManager(tempDir, uniquePrefixForTempFiles));
  }

  /**
   * Constructor.
   * @param maxMemoryUsageBytes specifies the memory to use
   * @param tempFileManager specifies where the temporary files are created and how they are named.
   */
  public DiskBasedMergeSorterItemOutput(long maxMemoryUsageBytes, DiskBasedMergeSorterTempFileManager tempFileManager) throws IOException {
    // The tempFileManager field must be set before a() runs, because a() may call the overridden
    // hooks below that use it.
    super(maxMemoryUsageBytes);
    this.tempFileManager = tempFileManager;
    a();
  }
  
  
  protected void createTemporaryDataSpaceAndLock() throws IOException {
    tempFileManager.createTemporaryFileSpaceAndLock();
  }

  protected _ItemOutput createItemOutput(int pass, int i, long maxMemoryUsageBytes) throws IOException {
    // The stream buffer takes the memory budget minus the item output's own size and small fixed
    // overheads. For example a budget of 65536 with SIZE 1000 gives 65536-1000-108 = 64428. A
    // budget above Integer.MAX_VALUE wraps in the int cast.
    int bufferSize = (int)maxMemoryUsageBytes - _OutputStreamItemOutput.SIZE - 56 - 52;
    return new _OutputStreamItemOutput(new BufferedOutputStream(new FileOutputStream(tempFileManager.generateTemporaryFile(pass, i)), bufferSize));
  }

  protected _ItemInput[] createItemInputs(int pass, int numInputs, long maxMemoryUsageBytes) throws IOException {
    _ItemInput[] inputs = new _ItemInput[numInputs];
    // Each of the numInputs streams gets this buffer, so total buffering is numInputs times it.
    int bufferSize = (int)maxMemoryUsageBytes - _InputStreamItemInput.DEFAULT_SIZE - 56 - 52;
    if (a) print("createItemInputs: maxMemoryUsageBytes="+maxMemoryUsageBytes+" bufferSize="+bufferSize);
    for (int i = 0; i < numInputs; i++) {
      // Input i of a pass reads the file written by createItemOutput for the same pass and i.
      File tempFile = tempFileManager.generateTemporaryFile(pass, i);
      BufferedInputStream bis = new BufferedInputStream(new FileInputStream(tempFile), bufferSize);
      inputs[i] = new _InputStreamItemInput(bis); 
    }
    return inputs;
  }

  protected void deleteTemporaryDataForPass(int pass) throws IOException {
    tempFileManager.deleteTemporaryFilesForPass(pass);
  }

  protected void deleteAllTemporaryDataAndUnlock() throws IOException {
    // Routed through close so cleanup happens once whether the sorter or the caller ends it.
    close();
  }
  public void close() throws IOException {
    // The guard makes a second close a no-op, so files are deleted and the lock released only
    // once.
    if (!super.isClosed()) {
      super.close();
      tempFileManager.deleteAllTemporaryFilesAndUnlock();
    }
  }

  private static void print(Object o) {System.out.println(o);}
}
