package com.evbevex.obfuscate.bbk4ui8v.gui;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;

/**
 Layout components in a horizontal row.
 <p> Components added with the string "Stretchy" in their
 layout constraints will have their width stretched to fill the available
 horizontal space. Components added with the string "Squishy" in their
 layout constraints will have their height stretched to fill the available
 vertical space.
**/

public class RowLayout extends RowOrColumnLayout {
/**
 * One margin value is used for all four sides; the inherited rowGap is the horizontal space
 * between components.
 */
public RowLayout (int columnGap, int margin) {
  super (columnGap, margin, margin, margin, margin);
}


/**
 Overrides RowOrColumnLayout
**/

protected Dimension layoutSize (Container target, boolean preferred) {
  Component[] comps = target.getComponents();

  Insets insets = target.getInsets();
  int width = 0;
  int height = 0;

  // Height is the tallest component and width the sum of widths. Example: widths 40 and 60, gap 5,
  // margin 2 give 2+40+5+60+2 = 109 plus the container insets. With no components the gap term is
  // -rowGap.
  for (int i = 0; i < comps.length; i += 1) {
    Dimension d = (preferred) ? comps[i].getPreferredSize() : comps[i].getMinimumSize();
    height = Math.max (height, d.height);
    width = width + d.width;
    }
  
  return new Dimension (insets.left + leftInset + (rowGap * (comps.length - 1)) + width + rightInset + insets.right,
                        insets.top + topInset + height + bottomInset + insets.bottom);
  }


/**
 Overrides LayoutManager.
**/

public void layoutContainer (Container target) {
  Component[] comps = target.getComponents();
  Insets insets = target.getInsets();
  int x = insets.left + leftInset;
    
  for (int i = 0; i < comps.length; i += 1) {
    Dimension d = comps[i].getPreferredSize();

    // Squishy components take the full inner height, not their preferred height.
    if (squishyComponents.contains (comps[i]))
      d.height = target.getSize().height - insets.top - topInset - bottomInset - insets.bottom;
    // The stretchy component takes the difference between actual and preferred width. A smaller
    // container makes this negative, so it shrinks.
    if (stretchyComponent == comps[i])
      d.width = d.width + (target.getSize().width - target.getPreferredSize().width);
    
    comps[i].setBounds  (x, insets.top + topInset, d.width, d.height);
    x = x + d.width + rowGap;
    }
  }
}
