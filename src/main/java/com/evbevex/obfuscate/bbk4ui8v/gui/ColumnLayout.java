package com.evbevex.obfuscate.bbk4ui8v.gui;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;

/**
 Layout components in a vertical column.
 <p> Components added with the string "Stretchy" in their
 layout constraints will have their height stretched to fill the available
 vertical space. Components added with the string "Squishy" in their
 layout constraints will have their width stretched to fill the available
 horizontal space.
**/

public class ColumnLayout extends RowOrColumnLayout {
/**
 * One margin value is used for all four sides; rowGap is the vertical space between neighbouring
 * components.
 */
public ColumnLayout (int rowGap, int margin) {
  super (rowGap, margin, margin, margin, margin);
}


/**
 Overrides RowOrColumnLayout
**/

protected Dimension layoutSize (Container target, boolean preferred) {
  Component[] comps = target.getComponents();

  Insets insets = target.getInsets();
  int width = 0;
  int height = 0;

  // Width is the widest component and height the sum of heights. Example: heights 20 and 30, gap
  // 3, margin 3 give 3+20+3+30+3 = 59 plus the container insets. With no components the gap term
  // is -rowGap.
  for (int i = 0; i < comps.length; i += 1) {
    Dimension d = (preferred) ? comps[i].getPreferredSize() : comps[i].getMinimumSize();
    width = Math.max (width, d.width);
    height = height + d.height;
    }
  
  return new Dimension (insets.left + leftInset + width + rightInset + insets.right,
                        insets.top + topInset + (rowGap * (comps.length - 1)) + height + bottomInset + insets.bottom);
  }


/**
 Overrides LayoutManager.
**/

public void layoutContainer (Container target) {
  Component[] comps = target.getComponents();
  Insets insets = target.getInsets();
  int y = insets.top + topInset;
    
  for (int i = 0; i < comps.length; i += 1) {
    Dimension d = comps[i].getPreferredSize();

    // Squishy components take the full inner width, not their preferred width.
    if (squishyComponents.contains (comps[i]))
      d.width = target.getSize().width - insets.left - leftInset - rightInset - insets.right;
    // The stretchy component takes the difference between actual and preferred height. A smaller
    // container makes this negative, so it shrinks.
    if (stretchyComponent == comps[i])
      d.height = d.height + (target.getSize().height - target.getPreferredSize().height);
    
    comps[i].setBounds  (insets.left + leftInset, y, d.width, d.height);
    y = y + d.height + rowGap;
    }
  }
}
