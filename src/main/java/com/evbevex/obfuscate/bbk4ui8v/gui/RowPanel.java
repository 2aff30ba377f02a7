/*
 * A Panel preset with a RowLayout; the shorter constructors default the gap, then the margin, to
 * zero.
 */
package com.evbevex.obfuscate.bbk4ui8v.gui;

import java.awt.Panel;

/**
 A Panel that uses RowLayout.
**/

public class RowPanel extends Panel {
public RowPanel () {
  this (0);
  }


public RowPanel (int horzGap) {
  this (horzGap, 0);
  }


public RowPanel (int horzGap, int margin) {
  super();
  setLayout (new RowLayout (horzGap, margin));
  }
}
