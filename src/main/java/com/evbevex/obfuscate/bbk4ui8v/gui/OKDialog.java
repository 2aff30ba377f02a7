package com.evbevex.obfuscate.bbk4ui8v.gui;

import java.awt.Button;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Label;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 A modal Dialog showing a message until OK is pressed.
 It is shown when constructed.
**/

public class OKDialog extends Dialog implements ActionListener {
Button okButton = new Button ("OK");

public OKDialog (Frame owner, String title, String message) {
  // The four-argument constructor does not show the dialog, so each public constructor shows it
  // once its own setup is done.
  this (owner, title, message, null);
  show();
  }


OKDialog (Frame owner, String title, String message, Button cancelButton) {
  // true makes the dialog modal.
  super (owner, title, true);
  setLayout (new ColumnLayout (3, 6));
  add ("Squishy", new Label (message));
  RowPanel buttons = new RowPanel (6);
  buttons.add (okButton);
  okButton.addActionListener (this);
  if (cancelButton != null) {
    buttons.add (cancelButton);
    cancelButton.addActionListener (this);
    }
  add (buttons);
  addWindowListener (
    new WindowAdapter() {
      public void windowClosing (WindowEvent event) {
        // Closing the window disposes the dialog without calling actionPerformed.
        dispose();
        }
      }
    );
  pack();
  // Runs after pack so the dialog is placed using its final size.
  setLocationRelativeTo (owner);
  }


public void actionPerformed (ActionEvent event) {
  dispose();
  }
}
