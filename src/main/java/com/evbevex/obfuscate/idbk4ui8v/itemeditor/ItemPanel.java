package com.evbevex.obfuscate.idbk4ui8v.itemeditor;

import com.evbevex.obfuscate.idbk4ui8v._Cu;
import com.evbevex.obfuscate.idbk4ui8v._CursorDataTypeException;
import com.evbevex.obfuscate.idbk4ui8v._FormattedItemFormatter;
import com.evbevex.obfuscate.idbk4ui8v._ItemSpace;

import java.awt.AWTEventMulticaster;
import java.awt.Canvas;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.ItemSelectable;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.IOException;

/**
 Shows the current item and the items after it in the ItemSpace, within the
 subspace given by the prefix, one per row. Clicking a row, or moving the
 scroll position, makes that item current and notifies the ItemListeners.
**/

public class ItemPanel extends Canvas implements ItemSelectable {
  static final int ROW_HEIGHT = 16;
  _ItemSpace itemSpace;
  _Cu currentItem = _Cu.alloc();
  _Cu prefix = _Cu.alloc();
  boolean hexMode;
  ItemListener itemListener;

public ItemPanel() {
  setBackground (Color.white);
  addMouseListener (
    new MouseAdapter() {
      public void mouseClicked (MouseEvent event) {
        // Row 0 is the current item; a lower row steps that many items forward.
        int row = event.getY() / ROW_HEIGHT;
        // Row 0 is ignored. Listeners are told only when the current item actually moved.
        if (row > 0 && scroll (row))
          changed();
        }
      }
    );
  }


public void setItemSpace (_ItemSpace itemSpace) {
  this.itemSpace = itemSpace;
  repaint();
  }


/** Returns a copy of the current item. */
public _Cu getCurrentItem() {
  return _Cu.alloc (currentItem);
  }


public void setCurrentItem (_Cu item) {
  currentItem = _Cu.alloc (item);
  repaint();
  }


public void setPrefix (_Cu prefix) {
  this.prefix = _Cu.alloc (prefix);
  repaint();
  }


public int getPrefixLength() {
  return prefix.length();
  }


public int getRowCount() {
  // At least one row, so the current item is still drawn when the panel is shorter than
  // ROW_HEIGHT. A height of 40 gives 2 rows.
  return Math.max (1, getHeight() / ROW_HEIGHT);
  }


public void setHexMode (boolean hexMode) {
  this.hexMode = hexMode;
  repaint();
  }


/** Steps the current item by amount items within the subspace; false if it did not move. */
public boolean scroll (int amount) {
  // With no item space, or a closed one, nothing moves and nothing is repainted.
  if (itemSpace == null || itemSpace.isClosed())
    return false;
  _Cu cu = startInPrefix();
  boolean moved = false;
  try {
    for (int i = 0; i < Math.abs (amount); i++) {
      // A negative amount steps backward by its absolute value. Stepping stops at the first failed
      // step, so scrolling past an end leaves the last item reached as current.
      if (!(amount > 0 ? itemSpace.next (cu, prefix.length()) : itemSpace.previous (cu, prefix.length())))
        break;
      // Updated after each successful step, so an IOException midway keeps the items reached so
      // far.
      currentItem = _Cu.alloc (cu);
      moved = true;
      }
    }
  catch (IOException e) {
    e.printStackTrace();
    }
  repaint();
  return moved;
  }


/** Makes the item at the given position in the subspace current. */
public void setScrollPosition (int position) {
  // Starts from the prefix itself. If first finds no item in the subspace, the prefix stays
  // current.
  currentItem = _Cu.alloc (prefix);
  if (itemSpace != null && !itemSpace.isClosed()) {
    try {
      if (itemSpace.first (currentItem, prefix.length()))
        scroll (position);
      }
    catch (IOException e) {
      e.printStackTrace();
      }
    }
  repaint();
  // Listeners are notified even when the item space is missing or closed, or the position did not
  // change.
  changed();
  }


/** The current item if it lies in the subspace, else the prefix. */
_Cu startInPrefix() {
  _Cu cu = _Cu.alloc (currentItem);
  // The length check comes first, so setLength is only asked to shorten. The item lies in the
  // subspace when, cut to the prefix length, it equals the prefix.
  if (cu.length() < prefix.length() || !_Cu.alloc (cu).setLength (prefix.length()).equals (prefix))
    cu = _Cu.alloc (prefix);
  return cu;
  }


String format (_Cu cu) {
  // In hex mode, and for items the formatter rejects, toString is used.
  if (hexMode)
    return cu.toString();
  try {
    return _FormattedItemFormatter.formatItemWithTokens (cu);
    }
  catch (_CursorDataTypeException e) {
    return cu.toString();
    }
  }


public void paint (Graphics g) {
  // The baseline sits 4 pixels above each row's bottom. Row n is drawn at y + n * ROW_HEIGHT, so
  // row 2 is at 44.
  int y = ROW_HEIGHT - 4;
  g.setColor (Color.blue);
  // The current item is drawn even when the item space is missing or closed.
  g.drawString (format (currentItem), 4, y);
  g.setColor (Color.black);
  if (itemSpace == null || itemSpace.isClosed())
    return;
  _Cu cu = startInPrefix();
  try {
    // Row 0 holds the current item, so listing starts at row 1. It stops at the panel height or at
    // the end of the subspace.
    for (int row = 1; row < getRowCount() && itemSpace.next (cu, prefix.length()); row++)
      g.drawString (format (cu), 4, y + row * ROW_HEIGHT);
    }
  catch (IOException e) {
    // The error text is drawn on row 1.
    g.drawString (e.toString(), 4, y + ROW_HEIGHT);
    }
  }


void changed() {
  // The event carries the currentItem field itself, while getSelectedObjects goes through
  // getCurrentItem.
  if (itemListener != null)
    itemListener.itemStateChanged (new ItemEvent (this, ItemEvent.ITEM_STATE_CHANGED, currentItem, ItemEvent.SELECTED));
  }


public void addItemListener (ItemListener listener) {
  // AWTEventMulticaster does not skip duplicates, so a listener added twice is notified twice.
  itemListener = AWTEventMulticaster.add (itemListener, listener);
  }


public void removeItemListener (ItemListener listener) {
  itemListener = AWTEventMulticaster.remove (itemListener, listener);
  }


public Object[] getSelectedObjects() {
  return new Object[] {getCurrentItem()};
  }
}
