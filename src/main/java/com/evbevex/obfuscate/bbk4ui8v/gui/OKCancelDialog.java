package com.evbevex.obfuscate.bbk4ui8v.gui;

import java.awt.Button;
import java.awt.Frame;
import java.awt.event.ActionEvent;

/**
 A modal Dialog asking OK or Cancel. It is shown when constructed;
 getResult() then tells whether OK was pressed.
**/

public class OKCancelDialog extends OKDialog {
boolean result;

public OKCancelDialog (Frame owner, String title, String message) {
  super (owner, title, message, new Button ("Cancel"));
  // The dialog is modal, so show() blocks until it is disposed. getResult is meaningful once the
  // constructor returns.
  show();
  }


public void actionPerformed (ActionEvent event) {
  // Cancel leaves result false. Closing the window also leaves it false, because that path never
  // calls this method.
  result = event.getSource() == okButton;
  dispose();
  }


public boolean getResult() {
  return result;
  }
}
