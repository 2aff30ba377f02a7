package com.evbevex.obfuscate.idbk4ui8v.sort;

import com.evbevex.obfuscate.idbk4ui8v._Cu;
import com.evbevex.obfuscate.idbk4ui8v._ItemInput;
import com.evbevex.obfuscate.idbk4ui8v._ItemOutput;
import com.evbevex.obfuscate.idbk4ui8v._ItemSpace;
import com.evbevex.obfuscate.idbk4ui8v._ItemSpaceScannerItemInput;
import com.evbevex.obfuscate.idbk4ui8v._ItemSubspace;

import java.io.IOException;

/**
 * Uses an ItemSpace as intermediate storage for a merge sort.
 */
public class ItemSpaceBasedMergeSorterItemOutput extends g  {
  private _ItemSpace itemSpace;
  private _Cu sortSpace;



  /**
   * Constructor.
   * @param temporaryItemSpace specifies the ItemSpace for temporary data.
   * @param maxMemoryUsageBytes specifies the memory to use
   */
  public ItemSpaceBasedMergeSorterItemOutput(_ItemSpace temporaryItemSpace, long maxMemoryUsageBytes) throws IOException {
    this(temporaryItemSpace, null, maxMemoryUsageBytes);
  }
  /**
   * Constructor.
   * @param temporaryItemSpace specifies the ItemSpace for temporary data.
   * @param uniquePrefixAtom optional prefix under which the temporary data is stored
   * @param maxMemoryUsageBytes specifies the memory to use
   */
  public ItemSpaceBasedMergeSorterItemOutput(_ItemSpace temporaryItemSpace, Object uniquePrefixAtom, long maxMemoryUsageBytes) throws IOException {
    super(maxMemoryUsageBytes);
    itemSpace = temporaryItemSpace;
    //! provide a capacity for the creator to specify a sub space
    sortSpace = _Cu.alloc();
    if (uniquePrefixAtom != null)
      sortSpace.append(uniquePrefixAtom);
    if (itemSpace == null)
      throw new IllegalArgumentException("temporaryItemSpace == null");
    
    // The result is neither kept nor disposed.
    passSubspace(0);
    
    // a() runs only after itemSpace and sortSpace are set, since it may call the hooks below.
    a();
  }
  
  
  protected _ItemInput[] createItemInputs(int pass, int numInputs, long maxMemoryUsageBytes) throws IOException {
    _ItemInput[] inputs = new _ItemInput[numInputs];
    for (int i = 0; i < numInputs; i++) {
      _Cu intermediateItemPrefix = pieceSubspace(pass, i);
      // The scanner is given the prefix length so it reads only items under this piece's prefix.
      // The close guard prevents disposing twice.
      inputs[i] = new _ItemSpaceScannerItemInput(itemSpace, intermediateItemPrefix, intermediateItemPrefix.length()) {
        boolean closed;
        public void close() throws IOException {
          if (!closed) {
            closed = true;
            dispose();
          }
        }
      };
      // The prefix is disposed right after construction, so the scanner and subspace must not rely
      // on it afterwards.
      intermediateItemPrefix.dispose();
    }
    return inputs;
  }

  protected _ItemOutput createItemOutput(int pass, int i, long maxMemoryUsageBytes) throws IOException {
    _Cu intermediateItemPrefix = pieceSubspace(pass, i);
    _ItemSubspace r = new _ItemSubspace(itemSpace, intermediateItemPrefix) {
      public void close() {
        dispose();
      }
    };
      intermediateItemPrefix.dispose();
    return r;
  }

  protected void createTemporaryDataSpaceAndLock() throws IOException {
    // clear any leftover data under the sort prefix
    itemSpace.deleteSubspace(sortSpace);
  }

  protected void deleteTemporaryDataForPass(int pass) throws IOException {
    _Cu c = passSubspace(pass);
    itemSpace.deleteSubspace(c);
    c.dispose();
  }

  protected void deleteAllTemporaryDataAndUnlock() throws IOException {
    itemSpace.deleteSubspace(sortSpace);
  }
  /**
   * Returns a fixed small estimate, as the data is held by the ItemSpace.
   */
  public long getMemoryUsageBytes() {
    // Intermediate data lives in the ItemSpace, not in heap buffers, so memory use is reported as
    // a constant.
    return 10000;
  }


  private _Cu passSubspace(int passNum) {
    // Keys are laid out as sortSpace, then pass, then piece, so deleting a pass prefix removes all
    // of its pieces.
    return _Cu.alloc(sortSpace).append(passNum);
  }
  /**
   * Returns the prefix under which the data for the given pass and piece numbers is stored.
   */
  private _Cu pieceSubspace(int pass, int i) {
    return passSubspace(pass).append(i);
  }

  public void flush() throws IOException {
    super.flush();
  }
  public void close() throws IOException {
    if (!super.isClosed()) {
      super.close();
      // The data is deleted before sortSpace is disposed, because the delete needs the prefix.
      itemSpace.deleteSubspace(sortSpace);
      sortSpace.dispose();
    }
  }
}
