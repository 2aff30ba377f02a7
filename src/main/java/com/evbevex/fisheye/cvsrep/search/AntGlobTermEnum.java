/*
 * Lucene term enumeration that yields the terms of one field whose text matches an AntGlob
 * pattern, scanning that field from its first term until a term of another field appears.
 */
package com.evbevex.fisheye.cvsrep.search;

import com.evbevex.fisheye.util.AntGlob;

import java.io.IOException;

import org.apache.lucene.index.IndexReader;
import org.apache.lucene.index.Term;
import org.apache.lucene.search.FilteredTermEnum;

public class AntGlobTermEnum extends FilteredTermEnum {

  private final AntGlob mPattern;
  private final String field;
  private boolean endEnum = false;

  public AntGlobTermEnum(IndexReader reader, Term term) throws IOException {
    mPattern = new AntGlob(term.text());
    this.field = term.field();
    String pre = "";
    // Empty text positions the enumeration at the field's first term, since terms sort by field
    // and then text.
    setEnum(reader.terms(new Term(term.field(), pre)));
  }

  protected final boolean termCompare(Term term) {
    // field names are interned by Lucene, so identity comparison is sufficient
    if (field == term.field()) {
      String searchText = term.text();
      return mPattern.matches(searchText);
    }
    // Terms are grouped by field, so the first term of another field means this field is
    // exhausted.
    endEnum = true;
    return false;
  }

  public final float difference() {
    // Every matching term gets the same weight.
    return 1.0f;
  }

  public final boolean endEnum() {
    return endEnum;
  }
}
