/*
 * An IOException subtype that carries only a message text.
 */
package com.evbevex.obfuscate.bbk4ui8v.parsing;

import java.io.IOException;

public class SyntaxException extends IOException {
public SyntaxException (String text) {
  super (text);
  }
}
