package com.evbevex.obfuscate.bbk4ui8v.gui;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.LayoutManager;
import java.util.Vector;

/**
 Base for layouts of components in a horizontal row or vertical column.
 <p> A component added with the string "Stretchy" in its
 layout constraints is stretched along the layout direction to take up the
 extra space. Components added with the string "Squishy" in their
 layout constraints are stretched across the layout direction to fill the
 available space. "StretchyAndSquishy" or "SquishyAndStretchy" does both.
**/

public abstract class RowOrColumnLayout implements LayoutManager {
  /**
   * Gap along the layout direction, for rows and columns alike.
   */
  int rowGap;
  int leftInset, topInset, rightInset, bottomInset;
  /**
   * Only one stretchy component is kept, and a later "Stretchy" add replaces it. Any number may be
   * squishy.
   */
  Component stretchyComponent;
  Vector squishyComponents = new Vector (10);

public RowOrColumnLayout (int horzGap, int leftInset, int topInset, int rightInset, int bottomInset) {
  rowGap = horzGap;
  this.leftInset = leftInset;
  this.topInset = topInset;
  this.rightInset = rightInset;
  this.bottomInset = bottomInset;
  }


/**
 Overrides LayoutManager.
**/

public void addLayoutComponent (String position, Component comp) {
  // Null or empty constraints add a plain component with no stretching.
  if ((position == null) || position.equals (""))
    return;

  // An unknown constraint string is only reported. The component is still laid out, at its
  // preferred size.
  if (position.equals ("Stretchy"))
    stretchyComponent = comp;
  else if (position.equals ("Squishy"))
    squishyComponents.addElement (comp);
  else if (position.equals ("StretchyAndSquishy") || position.equals ("SquishyAndStretchy")) {
    stretchyComponent = comp;
    squishyComponents.addElement (comp);
    }
  else
    logError ("RowOrColumnLayout: bad position: '" + position + "'");
  }


/**
 Overrides LayoutManager.
**/

public void removeLayoutComponent (Component comp) {
  // The stretchy slot is cleared only if this component held it. removeElement drops one
  // occurrence, so a component added as squishy twice stays squishy.
  if (stretchyComponent == comp)
    stretchyComponent = null;
  squishyComponents.removeElement (comp);
  }


/**
 Overrides LayoutManager.
**/

public Dimension preferredLayoutSize (Container target) {
  return layoutSize (target, true);
  }


/**
 Overrides LayoutManager.
**/

public Dimension minimumLayoutSize (Container target) {
  return layoutSize (target, false);
  }


/**
 Computes the preferred or minimum size of the target. Implemented in a subclass.
**/

protected abstract Dimension layoutSize (Container target, boolean preferred);



/**
 * Errors go to standard output and nothing is thrown, so a bad constraint never stops the add.
 */
private final static void logError (Object object) {
  System.out.println (object);
  }
}
