/*
 * A frame that browses and edits the items of an _ItemSpace, either one handed to the constructor
 * or a _k4ui8vIDB file opened or created through the File menu. The item panel shows the space,
 * and the text field below it holds the current item in token or hex form. Typed text is parsed by
 * parseText and pushed to the panel, while panel changes come back through itemStateChanged and
 * refreshText. textValueChanged parses only while suppressTextEvents is true, so that flag decides
 * which rewrites of the field feed back into the panel. The fields itemSpace, fileOpened, filePath
 * and saveNeeded track the open file, and openFile and createFile both call closeSpace first,
 * which may ask whether to keep unsaved changes.
 */
package com.evbevex.obfuscate.idbk4ui8v.itemeditor;

import com.evbevex.obfuscate.bbk4ui8v.gui.ColumnLayout;
import com.evbevex.obfuscate.bbk4ui8v.gui.OKCancelDialog;
import com.evbevex.obfuscate.bbk4ui8v.gui.OKDialog;
import com.evbevex.obfuscate.bbk4ui8v.gui.RowPanel;
import com.evbevex.obfuscate.idbk4ui8v._Cu;
import com.evbevex.obfuscate.idbk4ui8v._CursorDataTypeException;
import com.evbevex.obfuscate.idbk4ui8v._FormattedItemFormatter;
import com.evbevex.obfuscate.idbk4ui8v._FormattedItemParser;
import com.evbevex.obfuscate.idbk4ui8v._ItemSpace;
import com.evbevex.obfuscate.idbk4ui8v._k4ui8vIDB;
import com.evbevex.obfuscate.idbk4ui8v.locking.FileLockException;

import java.awt.CheckboxMenuItem;
import java.awt.FileDialog;
import java.awt.Frame;
import java.awt.Label;
import java.awt.Menu;
import java.awt.MenuBar;
import java.awt.MenuItem;
import java.awt.MenuShortcut;
import java.awt.Scrollbar;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.TextEvent;
import java.awt.event.TextListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.EOFException;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 ItemEditor is a program for editing (a view of) an ItemSpace.

 <p> If ItemEditor is started with an argument, it is taken as the
 path name of an IdbDatabase, which is opened. Otherwise, no file
 is opened and the user is expected to open one with File.Open.

 <p> ItemEditor's ItemPanel is shown on the top of the frame and an Entry
 widget is below it. Text typed into the Entry is parsed as an item
 and passed to the ItemPanel.

 <p> Hitting the up or down arrow key while the Entry has the keyboard focus
 scrolls the visible portion of the ItemSpace by one row.
 Page Up and Page Down scroll by a whole page.

 <p> If shift-up arrow or shift-down arrow is hit, the item being edited in the
 Entry is stepped backwards or forwards and the corresponding
 item from the ItemSpace is fetched.

 <p> Control-Home and Control-End move to the start or end of the
 current subspace.
**/

public class ItemEditor extends Frame implements ActionListener, TextListener, KeyListener, AdjustmentListener, ItemListener {
  /**
   * Menus and items are static, so every ItemEditor instance shares the same objects; addMenuItem
   * registers the current frame as their listener.
   */
  static final Menu fileMenu = new Menu ("File");
  static final MenuItem createItem = new MenuItem ("Create"), openItem = new MenuItem ("Open"), commitItem = new MenuItem ("Commit"),
                        rollbackItem = new MenuItem ("Rollback"), closeItem = new MenuItem ("Close"), exitItem = new MenuItem ("Exit");
  static final Menu editMenu = new Menu ("Edit");
  static final MenuItem deleteItem = new MenuItem ("Delete Item"), insertItem = new MenuItem ("Insert Item"), setPrefixItem = new MenuItem ("Set Subspace Prefix");
  static final Menu viewMenu = new Menu ("View");
  /**
   * Toggling this checkbox reaches itemStateChanged through the item listener added by
   * addMenuItem, and switches both parsing and display between hex and tokens.
   */
  static final CheckboxMenuItem hexItem = new CheckboxMenuItem ("As Hex");
  ItemPanel itemPanel;
  TextField inputField = new TextField();
  Label statusLabel = new Label();
  Scrollbar scrollbar = new Scrollbar (Scrollbar.HORIZONTAL, 0, 10, 0, 5098);
  /**
   * closeSpace does not null this, so after a close it still holds the closed space; the Insert
   * and Delete handlers therefore check isClosed() as well as null.
   */
  _ItemSpace itemSpace;
  boolean hexMode = false;
  /**
   * keyPressed sets suppressTextEvents on every key, and the arrow-key path and panel changes
   * clear it before the field is rewritten; fileOpened is true only after openFile or createFile
   * succeeds with a non-null path, and gates closeSpace's prompt and close.
   */
  boolean suppressTextEvents = false, fileOpened = false;
  String filePath = null;
  /**
   * Set whenever Insert or Delete is chosen and cleared by closeSpace, which asks about saving
   * only while it is true.
   */
  boolean saveNeeded;
  
/**
 * The first argument, if any, is a file path to open; with none the window starts with no space.
 */
public static void main (String[] args) {
  String filePath = (args.length > 0) ? args[0] : null;
  new ItemEditor (filePath);
  }


public ItemEditor (String filePath) {
  // The window is built through the _ItemSpace constructor with no space, so a failure to open the
  // file only shows in the status label.
  this ((_ItemSpace )null);
  if (filePath != null)
    openFile (filePath);
  }


public ItemEditor (_ItemSpace itemSpace) {
  this.itemSpace = itemSpace;
  MenuBar menuBar = new MenuBar();
  setMenuBar (menuBar);
  menuBar.add (fileMenu);
  addMenuItem (fileMenu, this.createItem, -1, false);
  addMenuItem (fileMenu, this.openItem, -1, false);
  addMenuItem (fileMenu, this.commitItem, -1, false);
  addMenuItem (fileMenu, this.rollbackItem, -1, false);
  addMenuItem (fileMenu, this.closeItem, -1, false);
  addMenuItem (fileMenu, this.exitItem, -1, false);
  // Commit, Rollback and Close cast the space to _k4ui8vIDB, so they are enabled only for that
  // type; a null space also gives false.
  boolean fileOpen = (itemSpace == null) ? false : itemSpace instanceof _k4ui8vIDB;
  this.createItem.setEnabled (true);
  this.commitItem.setEnabled (fileOpen);
  this.rollbackItem.setEnabled (fileOpen);
  this.closeItem.setEnabled (fileOpen);

  menuBar.add (editMenu);
  // Insert and Delete get menu shortcuts on the Insert and Delete keys with Shift held.
  addMenuItem (editMenu, insertItem, KeyEvent.VK_INSERT, true);
  addMenuItem (editMenu, deleteItem, KeyEvent.VK_DELETE, true);
  addMenuItem (editMenu, setPrefixItem, -1, false);
  menuBar.add (viewMenu);

  addMenuItem (viewMenu, hexItem, -1, false);
  // A column with a gap and margin of 3; the item panel is StretchyAndSquishy, so it spans the
  // full width and takes all height beyond the preferred size, e.g. a frame 100 pixels taller than
  // preferred gives those 100 pixels to the panel.
  setLayout (new ColumnLayout (3, 3));
  itemPanel = new ItemPanel();

  add ("StretchyAndSquishy", itemPanel);
  add ("Squishy", scrollbar);
  RowPanel p1 = new RowPanel();
  p1.add (new Label ("Item:"));
  // Stretchy within its row, so the field takes the width left over after the label once the row
  // is stretched across the frame.
  p1.add ("Stretchy", inputField);
  add ("Squishy", p1);
  RowPanel p2 = new RowPanel();
  p2.add (new Label ("Status:"));
  p2.add ("Stretchy", statusLabel);
  add ("Squishy", p2);
  inputField.addTextListener (this);
  inputField.addKeyListener (this);
  // Closing the window runs closeSpace before dispose, so an open file still gets the save prompt
  // and is closed.
  addWindowListener (
    new WindowAdapter() {
      private final ItemEditor thisFrame = ItemEditor.this;
      
      public void windowClosing (WindowEvent event) {
        thisFrame.closeSpace();
        thisFrame.dispose();
        }
      }
    );

  scrollbar.addAdjustmentListener (this);
  itemPanel.addItemListener (this);
  // A null space is not passed on; the panel stays empty until a file is opened.
  if (itemSpace != null)
    itemPanel.setItemSpace (itemSpace);
  setTitle ("InfinityDB ItemEditor");
  setSize (600, 500);
  setLocation (100, 100);
  show();
  }


/**
 Overrides ActionListener.
**/

public void actionPerformed (ActionEvent event) {
  Object source = event.getSource();

  if (source == createItem) {
    // FileDialog is modal, so show returns after the choice; getFile is null on cancel, and then
    // nothing is created.
    FileDialog f = new FileDialog (this);
    f.show();
    String dir = f.getDirectory();
    String file = f.getFile();
    if (file != null)
      createFile (dir + File.separator + file);
    }

  else if (source == openItem) {
    FileDialog f = new FileDialog (this);
    f.show();
    String dir = f.getDirectory();
    String file = f.getFile();
    if (file != null)
      openFile (dir + File.separator + file);
    }

  else if (source == commitItem)
     commit2();
  
  else if (source == rollbackItem)
    rollback();
  
  else if (source == closeItem)
    closeSpace();

  else if (source == exitItem) {
    // Exit closes the space, which may prompt for saving, before disposing the frame.
    closeSpace();
    dispose();
    }

  else if (source == insertItem) {
    try {
      saveNeeded = true;
      // A closed space can remain in itemSpace after closeSpace, hence the isClosed check besides
      // null.
      if (itemSpace == null || itemSpace.isClosed()) {
        new OKDialog (this, "","No ItemSpace is open");
        return;
        }
      if (itemSpace.isWriteable ()) {
        // The panel's current item is inserted and the panel repainted to show it.
        itemSpace.insert (itemPanel.getCurrentItem());
		itemPanel.repaint();
        }
      else {
        new OKDialog (this,"", "This ItemSpace is not writeable");
        return;
        }
      }
    catch (IOException e) {
      // Storage errors go to the status label rather than a dialog.
      statusLabel.setText (e.getMessage());
      e.printStackTrace();
      }
		}
    
  else if (source == deleteItem) {
    try {
      saveNeeded = true;
      if (itemSpace == null || itemSpace.isClosed()) {
        new OKDialog (this,"", "No ItemSpace is open");
        return;
        }
      if (itemSpace.isWriteable ()) {
        // Deletes the panel's current item from the space.
        itemSpace.delete ( itemPanel.getCurrentItem());
        itemPanel.repaint();
        }
      else {
        new OKDialog (this,"", "This ItemSpace is not writeable");
        return;
        }
      }
    catch (IOException e) {
      statusLabel.setText (e.getMessage());
      e.printStackTrace();
      }
    }
  
  else if (source == setPrefixItem)
    itemPanel.setPrefix (parseText (inputField.getText()));
  }


/**
 Overrides KeyListener.
**/

public void keyPressed (KeyEvent event) {
  boolean isUp = event.getKeyCode() == KeyEvent.VK_UP;
  boolean isDown = event.getKeyCode() == KeyEvent.VK_DOWN;
  boolean isPageUp = event.getKeyCode() == KeyEvent.VK_PAGE_UP;
  boolean isPageDown = event.getKeyCode() == KeyEvent.VK_PAGE_DOWN;
  boolean isHome = event.getKeyCode() == KeyEvent.VK_HOME;
  boolean isEnd = event.getKeyCode() == KeyEvent.VK_END;
  boolean shift = event.isShiftDown();
  boolean control = event.isControlDown();

  // Any key press marks following text changes as edits to be parsed; the arrow and page branch
  // clears this again.
  suppressTextEvents = true;
  if (isUp | isDown | isPageUp | isPageDown) {
    // Consumed so that the field does not also handle these keys.
    event.consume();
    suppressTextEvents = false;
    // Page keys move by the visible rows minus two, so two rows stay in view: with 20 rows the
    // step is 18; arrow keys move by one.
    int amount = (isPageUp | isPageDown) ? itemPanel.getRowCount() - 2 : 1;
    // With Shift the entry's item is stepped through the space instead of the view being scrolled.
    if (shift) {
    String str = inputField.getText();
    // Only the text before the caret is parsed, so the step starts from that leading part of the
    // item.
    str = str.substring (0, inputField.getCaretPosition());
    _FormattedItemParser parser = new _FormattedItemParser (str);
    try {
    _Cu itemCursor = _Cu.alloc();
    if (hexMode)
      parser.matchItemFormattedWithHex (itemCursor);
    else
      parser.matchItemFormattedWithTokens (itemCursor);
    itemCursor.length();

    // Up asks for the previous item within the current prefix length; with no space or no previous
    // item the cursor is cleared.
    if (isUp) {
      try {
        if (itemSpace == null || !itemSpace.previous (itemCursor, itemPanel.getPrefixLength()))
          itemCursor.clear();
        }
      catch (IOException e) {}
      }
    else if (isDown) {
      // Down increments the suffix beyond the prefix before next searches from it.
      itemCursor.incrementSuffix (itemPanel.getPrefixLength());
      try {
        if (itemSpace != null && !itemSpace.next (itemCursor, itemPanel.getPrefixLength()))
          ;
        }
      catch (IOException e) {}
      }
    itemPanel.setCurrentItem (itemCursor);
    }
    catch (IOException e) {
    // A parse error in the Shift path is reported in the status label and the current item is left
    // unchanged.
    statusLabel.setText (e.getMessage());
    }
		}
		else
			{
      // Without Shift the view scrolls, negative amounts moving up, and the field is then
      // rewritten from the panel's current item.
      itemPanel.scroll (((isUp | isPageUp) ? -amount : amount));
      refreshText();
  		}
    }

  else if ((isHome | isEnd) & control) {
    // Control-Home cuts the current item back to the subspace prefix; Control-End also appends
    // infinity to reach the subspace end.
    int limit = itemPanel.getPrefixLength();
    _Cu cur = itemPanel.getCurrentItem().setLength (limit);
    if (isEnd)
      cur.appendInfinity();
    itemPanel.setCurrentItem (cur);
    _Cu.dispose (cur);
    refreshText();
    }
  }


/**
 Overrides KeyListener.
**/

public void keyReleased (KeyEvent event) {}


/**
 Overrides KeyListener.
**/

public void keyTyped (KeyEvent event) {}


/**
 Overrides AdjustmentListener.
**/

public void adjustmentValueChanged (AdjustmentEvent event) {
  // Only the scrollbar's value is forwarded, as the panel's scroll position.
  if (event.getSource() == scrollbar) {
    int value = event.getValue();
    itemPanel.setScrollPosition (value);
    }
  }


/**
 Replaces the text of the entry field with the
 item panel's current item, keeping the caret position.
**/

void refreshText() {
  // The caret is saved before setText and restored after, so rewriting the field keeps the typing
  // position.
  int caretPosition = inputField.getCaretPosition();
  // Hex mode shows the item's toString form; token mode uses the formatter and falls back to
  // toString with an error prefix when it throws _CursorDataTypeException.
  if (hexMode)
    inputField.setText (itemPanel.getCurrentItem().toString());
  else
    try {
      inputField.setText (_FormattedItemFormatter.formatItemWithTokens (itemPanel.getCurrentItem()));
      }
    catch (_CursorDataTypeException e) {
      inputField.setText ("CursorDataTypeException: " + itemPanel.getCurrentItem().toString());
      }
  inputField.setCaretPosition (caretPosition);
  }



/**
 Overrides ItemListener.
**/

public void itemStateChanged (ItemEvent event) {
  Object source = event.getSource();

  if (source == hexItem) {
    // The hex toggle updates both this frame's parsing mode and the panel's display, then
    // re-renders the entry in the new form.
    hexMode = hexItem.getState();
    itemPanel.setHexMode (hexMode);
    refreshText();
    }

  else if (source == itemPanel) {
    // A change from the panel clears suppressTextEvents, so the text that refreshText writes is
    // not parsed back into the panel.
    suppressTextEvents = false;
    refreshText();
    }
  }




/**
 Parses the modified text as a Cursor and passes
 the Cursor to the ItemPanel as its new current item.
 Overrides TextListener.
**/

public void textValueChanged (TextEvent event) {
  if (event.getSource() != inputField)
    return;

  // Only changes made while the flag is true, that is after a key press that is not an arrow or
  // page key, are parsed.
  if (!suppressTextEvents)
    return;
  _Cu newItem = parseText (inputField.getText());
  itemPanel.setCurrentItem (newItem);
  // parseText allocates a fresh _Cu on every call, and it is disposed here once setCurrentItem
  // returns.
  _Cu.dispose (newItem);
  }


/**
 Parses a text string as an item and returns
 the parsed item as a Cursor.
 The text is parsed as hex if hex mode is turned on,
 otherwise as tokens. Parse errors are ignored.
**/

_Cu parseText (String text) {
  _FormattedItemParser parser = new _FormattedItemParser (text);
  // Each call allocates a new _Cu; textValueChanged disposes the result after use.
  _Cu newItem = _Cu.alloc();
  try {
    if (hexMode)
      parser.matchItemFormattedWithHex (newItem);
    else
      parser.matchItemFormattedWithTokens (newItem);
    }
  catch (IOException e) {
    }
  return newItem;
  }



/**
 * Adds the item and makes this frame its action listener, and for checkbox items also its item
 * listener; a keycode of -1 means no shortcut, otherwise the shortcut uses shiftKey.
 */
void addMenuItem (Menu menu, MenuItem item, int keycode, boolean shiftKey) {
  menu.add (item);
  item.addActionListener (this);
  if (item instanceof CheckboxMenuItem)
    ((CheckboxMenuItem )item).addItemListener (this);
  if (keycode != -1) {
    MenuShortcut shortcut = new MenuShortcut (keycode, shiftKey);
    item.setShortcut (shortcut);
    }
  }


void openFile (String filePath) {
  try {
    statusLabel.setText ("");
    // The current space is closed first, possibly with a save prompt, and filePath is cleared so
    // that a failed open leaves no stale path.
    closeSpace();
    this.filePath = null;
    // itemSpace is reassigned only if open returns; on an exception it keeps its previous value.
    itemSpace = _k4ui8vIDB.open (filePath, true, 100000L, true, true, true);
    // fileOpened becomes true only when a path was given, and closeSpace acts only then.
    fileOpened = (filePath != null);
    this.filePath = filePath;
    itemPanel.setItemSpace (itemSpace);
    commitItem.setEnabled (true);
    rollbackItem.setEnabled (true);
    closeItem.setEnabled (true);
    insertItem.setEnabled (true);
    deleteItem.setEnabled (true);
    setTitle ("InfinityDB ItemEditor - " + filePath);
    }
  catch (FileLockException e) {
    statusLabel.setText ("file locked or in use by another process: " + filePath);
    }
  catch (FileNotFoundException e) {
    statusLabel.setText ("file not found: " + filePath);
    }
  catch (EOFException e) {
    statusLabel.setText ("EOF: " + filePath);
    }
  catch (IOException e) {
    statusLabel.setText ("IOException: " + filePath);
    }
  catch (Throwable t) {
    t.printStackTrace();
    statusLabel.setText (t.getMessage());
    }  
  }


void createFile (String filePath) {
  try {
    statusLabel.setText ("");
    closeSpace();
    this.filePath = null;
    // Same sequence as openFile, but the file is made through _k4ui8vIDB.create instead of being
    // opened.
    itemSpace = _k4ui8vIDB.create (filePath, false, 100000L, true, true);
    fileOpened = (filePath != null);
    this.filePath = filePath;
    itemPanel.setItemSpace (itemSpace);
    commitItem.setEnabled (true);
    rollbackItem.setEnabled (true);
    closeItem.setEnabled (true);
    insertItem.setEnabled (true);
    deleteItem.setEnabled (true);
    setTitle ("InfinityDB ItemEditor - " + filePath);
    }
  catch (FileLockException e) {
    statusLabel.setText ("file locked or in use by another process: " + filePath);
    }
  catch (FileNotFoundException e) {
    statusLabel.setText ("file not found: " + filePath);
    }
  catch (EOFException e) {
    statusLabel.setText ("EOF: " + filePath);
    }
  catch (IOException e) {
    statusLabel.setText ("IOException: " + filePath);
    }
  catch (Throwable t) {
    t.printStackTrace();
    statusLabel.setText (t.getMessage());
    }  
  }



void closeSpace() {
  try {
    // Only a space opened from a file by this frame is closed here; one passed to the constructor
    // is left open.
    if (fileOpened){
      if (itemSpace != null && itemSpace instanceof _k4ui8vIDB) {
				// With unsaved changes the user is asked, and cancelling rolls back before the
				// close.
				if (saveNeeded) {
					OKCancelDialog dlg = new OKCancelDialog (this, "Save Changes", "Save changes?");
					if (!dlg.getResult ())
						((_k4ui8vIDB )itemSpace).rollBack();
						}
        saveNeeded = false;
        ((_k4ui8vIDB )itemSpace).close();
    		}
			}
    }
  catch (FileNotFoundException e) {
    statusLabel.setText ("file not found: " + filePath);
    }
  catch (EOFException e) {
    statusLabel.setText ("EOF: " + filePath);
    }
  catch (IOException e) {
    statusLabel.setText ("IOException: " + filePath);
    }
  catch (Throwable t) {
    t.printStackTrace();
    statusLabel.setText (t.getMessage());
    }  
  // The reset runs even when closing failed, so the menus are disabled and the panel detached in
  // every case.
  fileOpened = false;
  filePath = filePath;
  commitItem.setEnabled (false);
  rollbackItem.setEnabled (false);
  closeItem.setEnabled (false);
  insertItem.setEnabled (false);
  deleteItem.setEnabled (false);
  setTitle ("InfinityDB ItemEditor");
  itemPanel.setItemSpace ((_ItemSpace )null);
  }


void commit2() {
  // Commit applies only to a _k4ui8vIDB space; for any other space nothing happens.
  try {
    if (itemSpace != null && itemSpace instanceof _k4ui8vIDB)
      ((_k4ui8vIDB )itemSpace).commit();
    }
  catch (FileNotFoundException e) {
    statusLabel.setText ("file not found: " + filePath);
    }
  catch (EOFException e) {
    statusLabel.setText ("EOF: " + filePath);
    }
  catch (IOException e) {
    statusLabel.setText ("IOException: " + filePath);
    }
  catch (Throwable t) {
    t.printStackTrace();
    statusLabel.setText (t.getMessage());
    }  
  }


void rollback() {
  try {
    if (itemSpace != null && itemSpace instanceof _k4ui8vIDB)
      ((_k4ui8vIDB )itemSpace).rollBack();
    // Repainted so the panel shows the rolled-back contents.
    itemPanel.repaint();
    }
  catch (FileNotFoundException e) {
    statusLabel.setText ("file not found: " + filePath);
    }
  catch (EOFException e) {
    statusLabel.setText ("EOF: " + filePath);
    }
  catch (IOException e) {
    statusLabel.setText ("IOException: " + filePath);
    }
  catch (Throwable t) {
    t.printStackTrace();
    statusLabel.setText (t.getMessage());
    }  
  }
}
