package com.evbevex.obfuscate.bbk4ui8v.parsing;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.StringReader;
import java.io.Writer;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import java.util.Vector;

/**
 * A parser for character and byte based input data.
 *
 * Does not tokenize input. Rather, the grammar rules operate directly on the
 * input.
 */
public class Parser
{
  /**
   * Constructs a Parser instance for processing character input from a
   * Reader. A buffer size of 10000 is used.
   * @param reader The input Reader.
   */
  public Parser( Reader reader )
  {
    this( reader, 10000 );
  }

  /**
   * Constructs a Parser instance for processing character input from a
   * Reader. A buffer size is given explicitly.
   * @param reader The input Reader.
   * @param size The buffer size of the parser.
   */
  public Parser( Reader reader, int size )
  {
    this.reader = reader;
    chars = new char[ size ];

    if( reader == null )
      throw new RuntimeException( "reader is null" );
  }

  /**
   * Constructs a Parser instance for processing byte input from an InputStream.
   * A buffer size of 10000 is used.
   * @param in The input InputStream.
   */
  public Parser( InputStream in )
  {
    this( in, 10000 );
  }

  /**
   * Constructs a Parser instance for processing byte input from an InputStream.
   * A buffer size is given explicitly.
   * @param in The input InputStream.
   * @param size The buffer size of the parser.
   */
  public Parser( InputStream in, int size )
  {
    inputStream = in;
    bytes = new byte[ size ];

    if( in == null )
      throw new RuntimeException( "InputStream 'in' is null" );
  }

  /**
   * Constructs a Parser instance for processing character input from a char
   * array.
   * @param cbuf character input buffer
   */
  public Parser( char[] cbuf )
  {
    chars = cbuf;
    limit = cbuf.length;

    if( cbuf == null )
      throw new RuntimeException( "cbuf is null" );
  }

  /**
   * Constructs a Parser instance for processing from a String.
   * The parser is equivalent to one created for a character based reader.
   *
   * @param s The String embedding the text to be parsed.
   */
  public Parser( String s )
  {
    if( s == null )
      throw new RuntimeException( "String parameter is null" );

    if( s.length() < 10000 )
    {
      chars = s.toCharArray();
      limit = chars.length;
    }
    else
    {
      reader = new StringReader( s );
      chars = new char[ 10000 ];
    }
  }

  /**
   * Constructs a Parser instance for processing byte input from a byte
   * array.
   * @param bbuf byte input buffer
   */
  public Parser( byte[] bbuf )
  {
    bytes = bbuf;
    limit = bbuf.length;

    if( bbuf == null )
      throw new RuntimeException( "bbuf is null" );
  }

  /**
   * Matches the given String literal exactly at the current
   * parse positition. The match is case sensitive.
   *
   * @param s The String literal to match.
   * @return If the match is successful, returns true (with the
   * parse position moved past the matched text); otherwise, returns
   * false (with the parse position unchanged).
   * @throws IOException If a read from an input Reader/InputStream
   * yields an error.
   */
  public boolean match( String s )
    throws IOException
  {
    // Marks nest: -1 means this call owns the mark and must clear it, otherwise the offset from an
    // outer mark is saved. An outer mark must survive a failed match, because fill() may move
    // markPos to 0 while reading.
    int backupSave = markPos == -1 ? -1 : pos - markPos;

    if( markPos == -1 )
      markPos = pos;

    int n = s.length();

    for( int i = 0; i < n; i++ )
    {
      // The position is restored relative to markPos rather than to a saved pos, because fill()
      // may have shifted the buffer during the match.
      if( pos == limit && !fill() )
      {
        if( backupSave == -1 )
        {
          pos = markPos;
          markPos = -1;
        }
        else
        {
          // An outer mark is left in place; only pos is rewound to where this call began.
          pos = markPos + backupSave;
        }

        return false;
      }

      // Bytes are widened unsigned, so 0x80 to 0xFF compare as chars 128 to 255 and never as
      // negative values.
      int b = chars != null ? chars[ pos ] : (char)bytes[ pos ] & 0xff;

      if( b != s.charAt( i ) )
      {
        if( backupSave == -1 )
        {
          pos = markPos;
          markPos = -1;
        }
        else
        {
          pos = markPos + backupSave;
        }

        return false;
      }

      pos++;
    }

    if( backupSave == -1 )
      markPos = -1;

    return true;
  }

  /**
   * Matches the given String literal at the current
   * parse positition. The match is not case sensitive.
   *
   * @param s The String literal to match.
   * @return If the match is successful, returns true (with the
   * parse position moved past the matched text); otherwise, returns
   * false (with the parse position unchanged).
   * @throws IOException If a read from an input Reader/InputStream
   * yields an error.
   */
  public boolean matchIgnoreCase( String s )
    throws IOException
  {
    // Uses the same nested-mark bookkeeping as match(String). Case folding covers ASCII A to Z
    // only; other letters compare exactly.
    int backupSave = markPos == -1 ? -1 : pos - markPos;

    if( markPos == -1 )
      markPos = pos;

    int n = s.length();

    for( int i = 0; i < n; i++ )
    {
      if( pos == limit && !fill() )
      {
        if( backupSave == -1 )
        {
          pos = markPos;
          markPos = -1;
        }
        else
        {
          pos = markPos + backupSave;
        }

        return false;
      }

      char b = (char)( chars != null ? chars[ pos ] : (char)bytes[ pos ] & 0xff );

      if( b >= 'A' && b <= 'Z' )
        b += ( 'a' - 'A' );

      char c = s.charAt( i );

      if( c >= 'A' && c <= 'Z' )
        c += ( 'a' - 'A' );

      if( b != c )
      {
        if( backupSave == -1 )
        {
          pos = markPos;
          markPos = -1;
        }
        else
        {
          pos = markPos + backupSave;
        }

        return false;
      }

      pos++;
    }

    if( backupSave == -1 )
      markPos = -1;

    return true;
  }

  /**
   * Attempts to match a long integer.
   *
   * @return If a long is matched, returns true and
   * advances the parse position past the long; otherwise,
   * returns false (and leaves the parse position unchanged).
   * @throws IOException
   */
  public boolean matchLong()
    throws IOException
  {
    // A lone '-' is accepted and returns true with matchedLong 0, having consumed the '-'. The
    // position is then not unchanged even though no digits followed.
    if( pos == limit && !fill() )
      return false;

    char ch = (char)( chars != null ? chars[ pos ] : (char)bytes[ pos ] & 0xff );

    if( ch < '0' || ch > '9' )
    {
      // a '-' is accepted even without digits following
      if( ch != '-' )
        return false;
    }

    boolean isPositive = ch != '-';

    if( !isPositive )
      ch = (char)nextChar();

    matchedLong = 0L;
    // Set from the first digit, so "0" alone also counts as an initial zero. For a negative number
    // the flag looks at the char after the '-'.
    matchedInitialZero = ch == '0';

    while( ch >= '0' && ch <= '9' )
    {
      // There is no overflow check: more than 19 digits wrap silently.
      matchedLong *= 10L;
      matchedLong += (long)( ch - '0' );

      pos++;

      if( pos == limit && !fill() )
        break;

      ch = (char)( chars != null ? chars[ pos ] : (char)bytes[ pos ] & 0xff );
    }

    if( !isPositive )
      matchedLong = -matchedLong;

    return true;
  }

  /**
   * Matches a positive long integer.
   *
   * @return If the match is successful, returns true (with the
   * parse position moved past the matched text); otherwise, returns
   * false (with the parse position unchanged).
   * @throws IOException
   */
  public boolean matchPositiveLong()
    throws IOException
  {
    // Unlike matchLong(), no sign is accepted, so "-5" fails here without consuming anything.
    if( pos == limit && !fill() )
      return false;

    char ch = (char)( chars != null ? chars[ pos ] : (char)bytes[ pos ] & 0xff );

    if( ch < '0' || ch > '9' )
      return false;

    matchedLong = 0L;
    matchedInitialZero = ch == '0';

    while( ch >= '0' && ch <= '9' )
    {
      matchedLong *= 10L;
      matchedLong += (long)( ch - '0' );

      pos++;

      if( pos == limit && !fill() )
        break;

      ch = (char)( chars != null ? chars[ pos ] : (char)bytes[ pos ] & 0xff );
    }

    return true;
  }

  /**
   * Returns the long matched by matchLong().
   * @return matched long.
   */
  public long getMatchedLong()
  {
    return matchedLong;
  }

  /**
   * Allows someone else to set a matched long
   * for the case when a long is formed in some
   * indirect or nonstandard way.
   *
   * @param l The long.
   */
  public void setMatchedLong( long l )
  {
    matchedLong = l;
  }

  /**
   * Returns whether a long integer that was matched
   * began with a zero. Such an integer is a signal
   * that is (or may be) an octal number rather than
   * a decimal number.
   *
   * @return Whether a matched long integer began
   * with a zero.
   */
  public boolean getMatchedInitialZero()
  {
    return matchedInitialZero;
  }

  /**
   * Matches a hex long integer. Consumes as many digits
   * as possible.
   *
   * @return If the match is successful, returns true (with the
   * parse position moved past the matched text); otherwise, returns
   * false (with the parse position unchanged).
   * @throws IOException
   */
  public boolean matchHexLong()
    throws IOException
  {
    matchedLong = 0L;

    if( !matchHexDigit() )
      return false;

    // The first digit seeds the value, and each further digit shifts it left by 4 bits. Example:
    // "1aF" gives 0x1AF = 431. More than 16 digits drop the high bits.
    matchedLong = (long)matchedDigit;

    while( matchHexDigit() )
    {
      matchedLong <<= 4;
      matchedLong += (long)matchedDigit;
    }

    return true;
  }

  /**
   * Matches a single hex digit. Case insensitive.
   *
   * @return If the match is successful, returns true (with the
   * parse position moved past the matched text); otherwise, returns
   * false (with the parse position unchanged).
   * @throws IOException
   */
  public boolean matchHexDigit()
    throws IOException
  {
    if( matchDigit() )
      return true;

    if( matchRange( 'A', 'F' ) )
    {
      // matchRange has already consumed the letter and set matchedChar, so the digit value is
      // taken from matchedChar. Example: 'C' gives 12.
      setMatchedDigit( 10 + getMatchedChar() - 'A' );
    }
    else
    {
      if( matchRange( 'a', 'f' ) )
        setMatchedDigit( 10 + getMatchedChar() - 'a' );
      else
        return false;
    }

    return true;
  }

  /**
   * Matches a literal matching the usual syntax for a Java
   * float or double. In addition, allows NaN,
   * Infinity, and -Infinity.
   *
   * @return If the match is successful, returns true (with the
   * parse position moved past the matched text); otherwise, returns
   * false (with the parse position unchanged).
   * @throws IOException
   */
  public boolean matchFloatOrDoubleWithNaNAndInfinities()
    throws IOException
  {
    // "Infinity" is tried before "-Infinity"; the two cannot overlap because of the leading '-'. A
    // trailing 'f' or 'F' marks the value as a float, otherwise it is treated as a double.
    if( matchIgnoreCase( "Infinity" ) )
    {
      matchedDoubleNotFloat = !matchIgnoreCase( 'f' );
      matchedDouble = Double.POSITIVE_INFINITY;
      return true;
    }

    if( matchIgnoreCase( "-Infinity" ) )
    {
      matchedDoubleNotFloat = !matchIgnoreCase( 'f' );
      matchedDouble = Double.NEGATIVE_INFINITY;
      return true;
    }

    if( matchIgnoreCase( "NaN" ) )
    {
      matchedDoubleNotFloat = !matchIgnoreCase( 'f' );
      matchedDouble = Double.NaN;
      return true;
    }

    return matchFloatOrDouble();
  }

  /**
   * Matches a literal with the usual syntax for a Java
   * float or double.
   *
   * @return If the match is successful, returns true (with the
   * parse position moved past the matched text); otherwise, returns
   * false (with the parse position unchanged).
   * @throws IOException
   */
  public boolean matchFloatOrDouble()
    throws IOException
  {
    // NaN is left in place when the match fails, so a stale value is never returned from
    // getMatchedDouble().
    matchedDouble = Double.NaN;
    int mark = markForBackup();

    // -
    match( '-' );

    // int
    boolean hasDigit = false;

    while( matchDigit() )
      hasDigit = true;

    // Fraction
    boolean hasPoint = match( '.' );
    boolean hasFraction = false;

    while( matchDigit() )
      hasFraction = true;

    boolean hasExponent = false;

    // Exponent
    if( matchIgnoreCase( 'e' ) )
    {
      // An optional exponent sign. Both branches are empty on purpose; the calls only consume the
      // '+' or '-'.
      if( !match( '+' ) && match( '-' ) )
        ;

      while( matchDigit() )
        hasExponent = true;
    }

    // Type suffix
    boolean hasTypeSuffix = matchIgnoreCase( 'f' ) || matchIgnoreCase( 'd' );

    // Not a match unless some part matched: int part or fraction part.
    // And not a match (with floating point type suffix alone) unless
    // signalled by point or exponent.
    if( false | ( !hasDigit & !hasFraction ) | !( hasPoint | hasExponent | hasTypeSuffix ) )
    {
      backup( mark );

      return false;
    }

    // The text is read from the buffer before the mark is dropped. After unmarking, a later fill()
    // could overwrite it.
    String s1 = getMatchedStringFromBackupPos( mark );
    unmarkForBackup( mark );

    try
    {
      // Only a trailing f or F selects float parsing. A 'd' suffix is left in the text, and
      // Double.valueOf accepts it.
      if( s1.endsWith( "f" ) || s1.endsWith( "F" ) )
      {
        matchedDouble = Float.valueOf( s1 ).doubleValue();
        matchedDoubleNotFloat = false;
      }
      else
      {
        matchedDouble = Double.valueOf( s1 );
        matchedDoubleNotFloat = true;
      }
    }
    catch( NumberFormatException nfe )
    {
      // This failure path returns after the mark is already gone, so the consumed text is not
      // restored.
      return false;
    }

    return true;
  }

  /**
   * Returns the double matched by matchFloatOrDouble() or
   * matchFloatOrDoubleWithNaNAndInfinities().
   * @return The double.
   */
  public double getMatchedDouble()
  {
    return matchedDouble;
  }

  /**
   * Returns whether the double matched by the most recent
   * successful call to matchFloatOrDouble() or
   * matchFloatOrDoubleWithNaNAndInfinities() was
   * matched as a double or whether it was matched as a
   * float.
   *
   * @return The whether the match is a double.
   */
  public boolean getMatchedDoubleNotFloat()
  {
    return matchedDoubleNotFloat;
  }

  /**
   * Looks ahead to determine if a literal matching the usual
   * syntax of a float or double follows. The parse position
   * is left unchanged.
   *
   * @return Whether such a literal follows.
   * @throws IOException
   */
  public boolean lookaheadFloatOrDouble()
    throws IOException
  {
    // The finally block always restores the position, whether the result is true or false.
    // Example: "-.x" returns true because it sees only '-' and '.'.
    int mark = markForBackup();

    try
    {
      match( '-' );

      if( !matchDigit() )
      {
        if( match( '.' ) )
          return true;

        return false;
      }

      while( matchDigit() )
        ;

      if( match( '.' ) || matchIgnoreCase( 'e' ) || matchIgnoreCase( 'f' ) ||
        matchIgnoreCase( 'd' ) )
      {
        return true;
      }

      return false;
    }
    finally
    {
      backup( mark );
    }
  }

  private StringBuffer javaQuotedBuffer = new StringBuffer( 1 );

  /**
   * Matches a literal format for a "Java" double-quoted
   * string. The quoted string may not cross a line end.
   *
   * If the quoted string matches, returns true and
   * sets the matched string obtainable via getMatchedJavaQuotedString().
   *
   * @return Returns whether the matched string begins properly with
   * a double-quote. Sometimes of interest when processing arbitrary multi-format
   * language text.
   * @throws IOException
   * @throws SyntaxException
   */
  public boolean matchJavaQuotedString()
    throws IOException
  {
    return matchJavaQuotedString( true );
  }

  /**
   * Matches a literal format for a "Java" double-quoted
   * string.
   *
   * If the quoted string matches, returns true and
   * sets the matched string obtainable via getMatchedJavaQuotedString().
   *
   * @param eolThrow If true, the String may not cross a line end.
   * @return Returns whether the matched string begins properly with
   * a double-quote. Sometimes of interest when processing arbitrary multi-format
   * language text.
   * @throws IOException
   * @throws SyntaxException
   */
  public boolean matchJavaQuotedString( boolean eolThrow )
    throws IOException
  {
    // The result buffer is reused by every call, so the string from getMatchedJavaQuotedString()
    // is valid only until the next quoted match.
    if( !match( '"' ) )
      return false;

    StringBuffer sb = javaQuotedBuffer;
    sb.setLength( 0 );

    while( true )
    {
      // matchEOL() is also true at EOF. Without eolThrow, an unterminated string ends at the line
      // end or EOF and still returns true, keeping the text collected so far.
      if( matchEOL() )
      {
        if( eolThrow )
          throw new SyntaxException( "Unterminated quoted String" );

        return true;
      }

      if( match( '"' ) )
        break;

      boolean interpreted = false;

      if( match( '\\' ) )
      {
        if( match( '"' ) )
        {
          sb.append( '"' );
          interpreted = true;
        }
        else
          if( match( 'r' ) )
        {
          sb.append( '\r' );
          interpreted = true;
        }
        else
          if( match( 'n' ) )
        {
          sb.append( '\n' );
          interpreted = true;
        }
        else
          if( match( 't' ) )
        {
          sb.append( '\t' );
          interpreted = true;
        }
        else
          if( match( '\\' ) )
        {
          sb.append( '\\' );
          interpreted = true;
        }
        else
          if( match( 'u' ) )
        {
          while( match( 'u' ) )
            ;

          matchFixedHexDigits( 0, 4 );
          sb.append( (char)matchedLong );

          interpreted = true;
        }
        else
        {
          // A backslash before a line end is dropped. At the next loop pass, matchEOL() then
          // handles that line end.
          if( lookaheadEOL() )
            interpreted = true;
        }
      }

      // A backslash followed by any other char drops the backslash and keeps the char, so \x gives
      // x.
      if( !interpreted )
        sb.append( (char)matchAnyChar() );
    }

    return true;
  }

  /**
   * Returns the string matched by the most recent
   * successful call to matchJavaQuotedString().
   * @return The matched String.
   */
  public String getMatchedJavaQuotedString()
  {
    return javaQuotedBuffer.toString();
  }

  /**
   * Reads at most maxDigits hex digits into matchedLong. It fails only when fewer than minDigits
   * are found, and digits already consumed are not restored on failure.
   */
  private boolean matchFixedHexDigits( int minDigits, int maxDigits )
    throws IOException
  {
    matchedLong = 0L;
    int i = 0;

    while( i < maxDigits )
    {
      if( !matchHexDigit() )
      {
        if( i < minDigits )
          return false;

        break;
      }

      matchedLong <<= 4;
      matchedLong |= (long)( matchedDigit & 0xf );

      i++;
    }

    return true;
  }

  /**
   * Formats a String as a double-quoted "Java" string. This
   * includes \n, \", etc.
   *
   * @param s The String to be quoted.
   * @return The quoted String.
   */
  public static String formatJavaQuotedString( String s )
  {
    // The capacity allows for two quotes plus one spare char. Escapes may still grow the buffer.
    StringBuffer sb = new StringBuffer( s.length() + 3 );
    sb.append( '"' );

    for( int i = 0; i < s.length(); i++ )
    {
      char c = s.charAt( i );

      if( c == '"' )
        sb.append( "\\\"" );
      else
        if( c == '\\' )
        sb.append( "\\\\" );
      else
        if( c == '\r' )
        sb.append( "\\r" );
      else
        if( c == '\n' )
        sb.append( "\\n" );
      else
        if( c == '\t' )
        sb.append( "\\t" );
      else
        if( c > 0x7f )
        {
        sb.append( "\\u" );
        appendHex( (long)c, 4, sb );
      }
      else
        {
        sb.append( c );
      }
    }

    sb.append( '"' );

    return sb.toString();
  }

  /**
   * Writes the lowest nbrDigits nibbles, most significant first. Example: 0xE9 with 4 digits gives
   * "00e9".
   */
  private static void appendHex( long d, int nbrDigits, StringBuffer sb )
  {
    for( int i = nbrDigits - 1; i >= 0; i-- )
    {
      sb.append( hexDigit( d >> i * 4 & 0xfL ) );
    }
  }

  private static char hexDigit( long digit )
  {
    digit &= 0xfL;

    if( digit < 10L )
      return (char)( digit + (long)'0' );
    else
      return (char)( digit + (long)'a' - 10L );
  }

  private StringBuffer javaIdentifierBuffer = new StringBuffer();

  /**
   * Matches a lexically valid Java identifier (without any qualifiers).
   */
  public boolean matchJavaIdentifier( Parser parser )
    throws IOException
  {
    // The parser argument is not used; matching is done on this instance. Only ASCII letters count
    // as letters.
    if( !( matchLetter() || match( '_' ) || match( '$' ) ) )
      return false;

    StringBuffer sb = javaIdentifierBuffer;
    sb.setLength( 0 );
    sb.append( getMatchedChar() );

    while( matchLetter() || matchDigit() || match( '_' ) || match( '$' ) )
    {
      sb.append( getMatchedChar() );
    }

    return true;
  }

  /**
   * Returns the String matched by the most recent
   * successful call to matchJavaIdentifier().
   * @return The matched String.
   */
  public String getMatchedJavaIdentifier()
  {
    return javaIdentifierBuffer.toString();
  }

  private StringBuffer upToWhiteSpaceBuffer = new StringBuffer();

  /**
   * Matches a series of chars up to but not including the next white space (char <= ' ').
   */
  public boolean matchUpToWhiteSpace()
    throws IOException
  {
    // EOF gives -1, which also counts as white space here, so the loop stops at the end of input.
    if( getCurrentChar() <= 32 )
      return false;

    StringBuffer sb = upToWhiteSpaceBuffer;
    sb.setLength( 0 );

    while( getCurrentChar() > 32 )
      sb.append( (char)matchAnyChar() );

    return true;
  }

  /**
   * Returns the String matched by the most recent
   * successful call to {@link #matchUpToWhiteSpace()}.
   * @return The matched String.
   */
  public String getMatchedStringUpToWhiteSpace()
  {
    return upToWhiteSpaceBuffer.toString();
  }

  /**
   * Matches a date formatted as y/m or y/m/d, optionally followed by
   * " H:M", " H:M:S" or " H:M:S.F" (F being a fraction of seconds),
   * optionally followed by "am", "pm", "a" or "p" (not case sensitive),
   * optionally followed by a time zone name or letter and/or a signed
   * hour or hhmm offset from GMT. A year up to 99 gets 1900 added, or
   * 2000 if written with a leading zero.
   * If a sign or letter follows the time, the date is built in GMT and
   * shifted by the matched offset; otherwise the platform's default
   * time zone is used.
   *
   * @return true if a date was matched; the date is then available
   * from {@link #getMatchedDate()}.
   */
  public boolean matchSimpleNumericDate()
    throws IOException
  {
    matchedDate = null;
    long year = 0L;
    long month = 1L;
    long day = 1L;
    long hour = 0L;
    long min = 0L;
    long sec = 0L;
    long msec = 0L;
    int nbrSave1 = markForBackup();

    if( !matchPositiveLong() )
    {
      backup( nbrSave1 );
      return false;
    }

    year = matchedLong;

    // Two-digit years are expanded: "05" becomes 2005 and "99" becomes 1999. The initial-zero flag
    // comes from the year's own match.
    if( year <= 99L )
    {
      if( matchedInitialZero )
        year += 2000L;
      else
        year += 1900L;
    }

    // The '/' after the year is what commits to a date. Without it, "2024" alone fails and is not
    // consumed.
    if( match( '/' ) )
    {
      unmarkForBackup( nbrSave1 );

      if( matchPositiveLong() )
      {
        month = matchedLong;

        if( match( '/' ) && matchPositiveLong() )
          day = matchedLong;
      }

      // match a number in the form y?/m?/d? hour:min etc if following.
      int nbrSave = markForBackup();
      boolean hadTime = true;
      hadTime = hadTime && match( ' ' );
      hadTime = hadTime && matchPositiveLong();
      hadTime = hadTime && match( ':' );
      backup( nbrSave );

      if( hadTime )
      {
        match( ' ' );
        matchPositiveLong();
        hour = matchedLong;

        match( ':' );

        if( matchPositiveLong() )
          min = matchedLong;

        // matchLong is used here, so a negative seconds value is accepted as it stands.
        if( match( ':' ) && matchLong() )
        {
          sec = matchedLong;

          if( match( '.' ) )
          {
            double frac = 0.0;
            double place = 0.1;

            while( matchDigit() )
            {
              frac += (double)getMatchedDigit() * place;
              place /= 10.0;
            }

            // Example: ".25" gives frac 0.25 and msec 250. Digits beyond milliseconds are
            // truncated.
            msec = (long)( frac * 1000.0 );
          }
        }
      }

      // special case: use am / pm to modulate hour.
      int nbrSave2 = markForBackup();
      matchWhiteSpace();

      // Hours are converted from 12-hour form: 12am becomes 0, 3pm becomes 15, and 12pm stays 12.
      // A word such as "apple" does not match, because matchWordIgnoreCase rejects a following
      // letter. "3:00 pm" and, without a space, "3:00pm" match; the space stays when no marker follows.
      if( ( matchWordIgnoreCase( "am" ) || matchWordIgnoreCase( "a" ) ) && hour == 12 )
      {
        hour = 0;
        unmarkForBackup( nbrSave2 );
      }
      else
        if( ( matchWordIgnoreCase( "pm" ) || matchWordIgnoreCase( "p" ) ) && hour != 12 )
      {
        hour += 12;
        unmarkForBackup( nbrSave2 );
      }
      else
        backup( nbrSave2 );

      // if time zone id follows, adjust.
      boolean gmtTime = false;
      zoneOffsetMinutes = 0;
      int nbrSave3 = markForBackup();
      int ch = getCurrentChar();

      // The non-short-circuit | is harmless here because each operand is a plain test. A zone is
      // tried only when a sign or letter follows; a space before the zone prevents it from being
      // recognised.
      if( ( ch == '+' ) | ( ch == '-' ) | isLetter( ch ) )
      {
        unmarkForBackup( nbrSave3 );
        // matchTimeZone() always returns true, so any sign or letter here switches to GMT, even
        // one that matches no zone.
        gmtTime = matchTimeZone();
      }
      else
        backup( nbrSave3 );

      // construct the date and return it.
      Calendar cal;

      if( gmtTime )
        cal = Calendar.getInstance( TimeZone.getTimeZone( "GMT" ) );
      else
        cal = Calendar.getInstance();

      // Calendar months are 0-based, hence month - 1. Out-of-range fields are normalised leniently
      // by Calendar, so 13/32 rolls over rather than failing.
      cal.set( (int)year,
          (int)month - 1,
          (int)day,
          (int)hour,
          (int)min,
          (int)sec );
      cal.set( Calendar.MILLISECOND, (int)msec );

      matchedDate = cal.getTime();

      // shift by the matched zone offset.
      long millis = matchedDate.getTime();
      // The local time is read as GMT and the zone offset is then subtracted. Example: 10:00 -0500
      // gives 15:00 GMT.
      matchedDate.setTime( millis - zoneOffsetMinutes * 60L * 1000L );
    }
    else
    {
      backup( nbrSave1 );
      return false;
    }

    return true;
  }

  /**
   * Returns the date matched by a successful call to {@link #matchSimpleNumericDate()}.
   * @return the date matched by a successful call to {@link #matchSimpleNumericDate()}.
   */
  public Date getMatchedDate()
  {
    return matchedDate;
  }

  private Date matchedDate;

  /**
   * Returns whether the char is an ASCII letter.
   */
  public static boolean isLetter( int ch )
  {
    return ( ch >= 'a' && ch <= 'z' ) || ( ch >= 'A' && ch <= 'Z' );
  }

  /**
   * Matches the given word, ignoring case, if no letter follows it.
   */
  public boolean matchWordIgnoreCase( String word )
    throws IOException
  {
    int save1 = markForBackup();

    if( matchIgnoreCase( word ) && !matchLetter() )
    {
      unmarkForBackup( save1 );
      return true;
    }

    backup( save1 );

    return false;
  }

  /**
   * Matches a symbolic and/or numeric GMT offset following the basic
   * date-time and stores it, in minutes, in zoneOffsetMinutes.
   * Always returns true.
   */
  boolean matchTimeZone()
    throws IOException
  {
    zoneOffsetMinutes = 0;
    int symbolicOffsetHours = 0;

    // Alternatives are tried in order and are not whole words. "u" is tried after "utc" and "ut",
    // so it matches only when neither longer form does.
    if( matchIgnoreCase( "gmt" ) ||
        matchIgnoreCase( "utc" ) ||
        matchIgnoreCase( "ut" ) ||
        matchIgnoreCase( "u" ) ||
        matchIgnoreCase( "greenwich mean time" ) )
    {
      symbolicOffsetHours = 0;
    }
    else
      if( matchIgnoreCase( "edt" ) )
      symbolicOffsetHours = -4;
    else
      if( matchIgnoreCase( "eastern daylight time" ) )
      symbolicOffsetHours = -4;
    else
      if( matchIgnoreCase( "est" ) )
      symbolicOffsetHours = -5;
    else
      if( matchIgnoreCase( "eastern standard time" ) )
      symbolicOffsetHours = -5;
    else
      if( matchIgnoreCase( "cdt" ) )
      symbolicOffsetHours = -5;
    else
      if( matchIgnoreCase( "central daylight time" ) )
      symbolicOffsetHours = -5;
    else
      if( matchIgnoreCase( "cst" ) )
      symbolicOffsetHours = -6;
    else
      if( matchIgnoreCase( "central standard time" ) )
      symbolicOffsetHours = -6;
    else
      if( matchIgnoreCase( "mdt" ) )
      symbolicOffsetHours = -6;
    else
      if( matchIgnoreCase( "mountain daylight time" ) )
      symbolicOffsetHours = -6;
    else
      if( matchIgnoreCase( "mst" ) )
      symbolicOffsetHours = -7;
    else
      if( matchIgnoreCase( "mountain standard time" ) )
      symbolicOffsetHours = -7;
    else
      if( matchIgnoreCase( "pdt" ) )
      symbolicOffsetHours = -7;
    else
      if( matchIgnoreCase( "pacific daylight time" ) )
      symbolicOffsetHours = -7;
    else
      if( matchIgnoreCase( "pst" ) )
      symbolicOffsetHours = -8;
    else
      if( matchIgnoreCase( "pacific standard time" ) )
      symbolicOffsetHours = -8;
    else
      if( matchIgnoreCase( "nst" ) )
      symbolicOffsetHours = 12;
    else
      if( matchIgnoreCase( "sst" ) )
      symbolicOffsetHours = 11;
    else
      if( matchIgnoreCase( "aet" ) )
      symbolicOffsetHours = 10;
    else
      if( matchIgnoreCase( "jst" ) )
      symbolicOffsetHours = 9;
    else
      if( matchIgnoreCase( "ctt" ) )
      symbolicOffsetHours = 8;
    else
      if( matchIgnoreCase( "vst" ) )
      symbolicOffsetHours = 7;
    else
      if( matchIgnoreCase( "bst" ) )
      symbolicOffsetHours = 6;
    else
      if( matchIgnoreCase( "plt" ) )
      symbolicOffsetHours = 5;
    else
      if( matchIgnoreCase( "net" ) )
      symbolicOffsetHours = 4;
    else
      if( matchIgnoreCase( "eat" ) )
      symbolicOffsetHours = 3;
    else
      if( matchIgnoreCase( "art" ) )
      symbolicOffsetHours = 2;
    else
      if( matchIgnoreCase( "eet" ) )
      symbolicOffsetHours = 1;
    else
      if( matchIgnoreCase( "ect" ) )
      symbolicOffsetHours = 1;
    else
      if( matchIgnoreCase( "cat" ) )
      symbolicOffsetHours = -1;
    else
      if( matchIgnoreCase( "bet" ) )
      symbolicOffsetHours = -3;
    else
      if( matchIgnoreCase( "agt" ) )
      symbolicOffsetHours = -3;
    else
      if( matchIgnoreCase( "prt" ) )
      symbolicOffsetHours = -4;
    else
      if( matchIgnoreCase( "ast" ) )
      symbolicOffsetHours = -9;
    else
      if( matchIgnoreCase( "hst" ) )
      symbolicOffsetHours = -10;
    else
      if( matchIgnoreCase( "mit" ) )
      symbolicOffsetHours = -11;
    else
      if( matchIgnoreCase( "pht" ) )
      symbolicOffsetHours = +0;
    else
      if( matchWordIgnoreCase( "z" ) )
      symbolicOffsetHours = 0;
    else
      if( matchWordIgnoreCase( "a" ) )
      symbolicOffsetHours = -1;
    else
      if( matchWordIgnoreCase( "m" ) )
      symbolicOffsetHours = -12;
    else
      if( matchWordIgnoreCase( "n" ) )
      symbolicOffsetHours = 1;
    else
      if( matchWordIgnoreCase( "y" ) )
      symbolicOffsetHours = 12;
    else
      {
      symbolicOffsetHours = 0;
    }

    int symbolicOffsetMinutes = symbolicOffsetHours * 60;

    // and now ... find the numeric value and possible minutes.
    // this can occur on it's own, or following any of the
    // symbolic offsets already processed.
    int offsetMinutes = 0;
    long signFlag = 0L;

    if( match( '+' ) && matchPositiveLong() )
      signFlag = matchedLong;
    else
      if( match( '-' ) && matchPositiveLong() )
      signFlag = -matchedLong;

    // A small number is read as hours and a larger one as hhmm. Example: "+5" gives 300 minutes,
    // and "-0530" gives -5*60 - 30 = -330 minutes. The symbolic offset is added to either.
    if( signFlag > -24L && signFlag < 24L )
    {
      offsetMinutes = (int)( (long)symbolicOffsetMinutes + ( (long)signFlag * 60L ) );
    }
    else
    {
      // Java division and remainder keep the sign, so a negative hhmm gives a negative hour part
      // and a negative minute part.
      offsetMinutes = (int)( (long)symbolicOffsetMinutes + ( ( (long)signFlag / 100L * 60L ) + ( (long)signFlag % 100L ) ) );
    }

    // minutes after ':' are applied with the sign of the offset.
    if( match( ':' ) && matchPositiveLong() )
    {
      if( signFlag < 0L )
      {
        offsetMinutes -= (int)matchedLong;
      }
      else
      {
        offsetMinutes += (int)matchedLong;
      }
    }

    zoneOffsetMinutes = offsetMinutes;

    return true;
  }

  int zoneOffsetMinutes;

  /**
   * Formats a date as year/month[/day] [hour:min[:sec[.msec]]] followed by
   * the offset of the default time zone in effect at that date as +hhmm or -hhmm.
   * The day appears only if other than 1; the time parts appear only if nonzero.
   * @param date is the date to be formatted
   * @return a String containing the formatted date.
   */
  public static String formatSimpleNumericDate( Date date )
  {
    StringBuffer result = new StringBuffer();
    // This uses the default time zone, and the appended offset includes any daylight saving in
    // effect. Output is "2024/3" for midnight on the 1st.
    Calendar cal = Calendar.getInstance();
    cal.setTime( date );

    int year = cal.get( Calendar.YEAR );
    int month = cal.get( Calendar.MONTH ) + 1;
    int day = cal.get( Calendar.DATE );

    result.append( year );

    result.append( '/' );
    result.append( month );

    if( day != 1 )
    {
      result.append( '/' );
      result.append( day );
    }

    int hour = cal.get( Calendar.HOUR_OF_DAY );
    int min = cal.get( Calendar.MINUTE );
    int sec = cal.get( Calendar.SECOND );
    int msec = cal.get( Calendar.MILLISECOND );

    if( hour != 0 || min != 0 || sec != 0 || msec != 0 )
    {
      if( result.length() > 0 )
        result.append( ' ' );

      result.append( hour );
      result.append( ':' );
      result.append( min );
    }

    if( sec != 0 || msec != 0 )
    {
      result.append( ':' );
      result.append( sec );
    }

    if( msec != 0 )
    {
      result.append( '.' );
      // Milliseconds are zero-padded to 3 digits. Example: 5 gives ".005".
      int hide = msec % 1000;

      if( hide < 10 )
        result.append( "00" );
      else
        if( hide < 100 )
          result.append( '0' );

      result.append( hide );
    }

    appendOffset( result, cal.get( Calendar.ZONE_OFFSET ) + cal.get( Calendar.DST_OFFSET ) );

    return result.toString();
  }

  /**
   * Appends a millisecond offset as +hhmm or -hhmm.
   */
  private static void appendOffset( StringBuffer buff, long millis )
  {
    boolean isNeg = millis < 0;

    if( isNeg )
      millis = -millis;

    // At this point hours still holds total minutes; the division to hours comes later. Example:
    // -19800000 ms gives 330 minutes, written as "-0530".
    long hours = millis / MILLIS_PER_MINUTE;
    long mins = ( hours % MINUTES_PER_HOUR );

    // hours is now total hours.
    hours /= MINUTES_PER_HOUR;
    buff.append( isNeg ? "-" : "+" );
    appendPadded( buff, (int)hours, 2 );
    appendPadded( buff, (int)mins, 2 );
  }

  /**
   * Appends the number, zero padded to the given length.
   */
  private static void appendPadded( StringBuffer buff, int i, int nbrLen )
  {
    // The padding width includes a minus sign. Only non-negative values occur here from
    // appendOffset.
    int len0 = countDigits( i );
    boolean isNeg = i < 0;

    if( isNeg )
    {
      buff.append( '-' );
      i = -i;
    }

    for( int j = len0; j < nbrLen; j++ )
    {
      buff.append( "0" );
    }

    appendSigned( buff, i );
  }

  /**
   * Returns the number of chars of the number, including a minus sign.
   */
  private static int countDigits( int nbr )
  {
    int ans = 0;

    if( nbr == 0 )
      return 1;

    if( nbr < 0 )
    {
      ans++;
      nbr = -nbr;
    }

    while( nbr > 0 )
    {
      ans++;
      nbr /= 10;
    }

    return ans;
  }

  /**
   * Appends the number with a minus sign if negative.
   */
  private static void appendSigned( StringBuffer buff, int i )
  {
    if( i == 0 )
      buff.append( '0' );
    else
      if( i < 0 )
    {
      buff.append( '-' );
      appendDigits( buff, -i );
    }
    else
    {
      appendDigits( buff, i );
    }
  }

  private static void appendDigits( StringBuffer buff, int i )
  {
    if( i < 10 )
    {
      buff.append( (char)( '0' + i % 10 ) );
    }
    else
    {
      appendDigits( buff, i / 10 );
      buff.append( (char)( '0' + i % 10 ) );
    }
  }

  /**
   * Matches one or more white space chars (char <= ' ').
   *
   * @return If the match is successful, returns true (with the
   * parse position moved past the matched text); otherwise, returns
   * false (with the parse position unchanged).
   * @throws IOException If a read from an input Reader/InputStream
   * yields an error.
   */
  public boolean matchWhiteSpace()
    throws IOException
  {
    if( pos == limit && !fill() )
      return false;

    char ch = (char)( chars != null ? chars[ pos ] : (char)bytes[ pos ] & 0xff );

    if( ch > ' ' )
      return false;

    // This consumes chars up to and including space, control chars and line ends, and stops at
    // EOF.
    while( pos != limit || fill() )
    {
      ch = (char)( chars != null ? chars[ pos ] : (char)bytes[ pos ] & 0xff );

      if( ch > ' ' )
        break;

      pos++;
    }

    return true;
  }

  /**
   * Matches an end of line ("\n", "\r" or "\r\n") at the current
   * parse positition, or the end of input.
   *
   * @return If the match is successful, returns true (with the
   * parse position moved past the matched text); otherwise, returns
   * false (with the parse position unchanged).
   * @throws IOException If a read from an input Reader/InputStream
   * yields an error.
   */
  public boolean matchEOL()
    throws IOException
  {
    // EOF counts as an end of line, but nothing is consumed.
    if( pos == limit && !fill() )
      return true;

    char ch = (char)( chars != null ? chars[ pos ] : (char)bytes[ pos ] & 0xff );

    if( ch == '\n' )
    {
      pos++;
      return true;
    }

    // The '\n' of "\r\n" is consumed along with the '\r' as a single line end, and a lone '\r' is
    // also accepted.
    if( ch == '\r' )
    {
      pos++;
      match( '\n' );
      return true;
    }

    return false;
  }

  /**
   * Skips one char unless it ends a line.
   * @return the skipped char, or -1 at a line end or EOF.
   * @throws IOException
   */
  public int skipNonEOL()
    throws IOException
  {
    if( pos == limit && !fill() )
      return -1;

    char ch = (char)( chars != null ? chars[ pos ] : (char)bytes[ pos ] & 0xff );

    if( ch == '\r' || ch == '\n' )
      return -1;

    pos++;

    return ch;
  }

  /**
   * Tests whether the current parse position indicates an EOL.
   * @return true if a line end or EOF is reached.
   * @throws IOException
   */
  public boolean lookaheadEOL()
    throws IOException
  {
    if( pos == limit && !fill() )
      return true;

    char ch = (char)( chars != null ? chars[ pos ] : (char)bytes[ pos ] & 0xff );

    if( ch == '\n' || ch == '\r' )
      return true;

    return false;
  }

  /**
   * Skips to the end of the line, leaving the end of line characters and parse
   * position unconsumed.
   * @return true if EOF is not reached.
   * @throws IOException
   */
  public boolean skipUpToEOL()
    throws IOException
  {
    if( pos == limit && !fill() )
      return false;

    while( pos != limit || fill() )
    {
      char ch = (char)( chars != null ? chars[ pos ] : (char)bytes[ pos ] & 0xff );

      if( ch == '\r' || ch == '\n' )
        return true;

      pos++;
    }

    // EOF reached after at least one char still returns true, so the final unterminated line is
    // reported. Only an empty remaining input returns false.
    return true;
  }

  /**
   * Skips past the next line end.
   * @return true if EOF is not reached.
   * @throws IOException
   */
  public boolean skipLine()
    throws IOException
  {
    if( skipUpToEOL() )
    {
      matchEOL();

      return true;
    }

    return false;
  }

  /**
   * Combines skipUpToEOL and a Writer's write.
   */
  public boolean writeUpToEOL( Writer w )
    throws IOException
  {
    // A mark is held so that the skipped text stays in the buffer while fill() runs. nbrSave2 is
    // the start offset relative to markPos, because markPos may be shifted to 0.
    int nbrSave = markPos == -1 ? -1 : pos - markPos;

    if( markPos == -1 )
      markPos = pos;

    int nbrSave2 = pos - markPos;

    if( skipUpToEOL() )
    {
      int start = markPos + nbrSave2;
      int count = ( pos - markPos ) - nbrSave2;

      if( chars != null )
      {
        w.write( chars, start, count );
      }
      else
      {
        for( int i = 0; i < count; i++ )
        {
          w.write( bytes[ start + i ] & 0xff );
        }
      }

      if( nbrSave == -1 )
        markPos = -1;

      return true;
    }

    if( nbrSave == -1 )
      markPos = -1;

    return false;
  }

  /**
   * Combines skipLine and a Writer's write.
   */
  public boolean writeLine( Writer w )
    throws IOException
  {
    int nbrSave = markPos == -1 ? -1 : pos - markPos;

    if( markPos == -1 )
      markPos = pos;

    int nbrSave2 = pos - markPos;

    if( skipUpToEOL() )
    {
      matchEOL();

      int start = markPos + nbrSave2;
      int count = ( pos - markPos ) - nbrSave2;

      if( chars != null )
      {
        w.write( chars, start, count );
      }
      else
      {
        for( int i = 0; i < count; i++ )
        {
          w.write( bytes[ start + i ] & 0xff );
        }
      }

      if( nbrSave == -1 )
        markPos = -1;

      return true;
    }

    if( nbrSave == -1 )
      markPos = -1;

    return false;
  }

  /**
   * Combines skipUpToEOL and an OutputStream's write.
   */
  public boolean writeUpToEOL( OutputStream out )
    throws IOException
  {
    int nbrSave = markPos == -1 ? -1 : pos - markPos;

    if( markPos == -1 )
      markPos = pos;

    int nbrSave2 = pos - markPos;

    if( skipUpToEOL() )
    {
      int start = markPos + nbrSave2;
      int count = ( pos - markPos ) - nbrSave2;

      if( chars != null )
      {
        for( int i = 0; i < count; i++ )
        {
          // Each char is narrowed to its low 8 bits; chars above 0xFF lose their high byte.
          out.write( (byte)chars[ start + i ] );
        }
      }
      else
      {
        out.write( bytes, start, count );
      }

      if( nbrSave == -1 )
        markPos = -1;

      return true;
    }

    if( nbrSave == -1 )
      markPos = -1;

    return false;
  }

  /**
   * Combines skipLine and an OutputStream's write.
   */
  public boolean writeLine( OutputStream out )
    throws IOException
  {
    // A char-based parser is rejected before any input is consumed, so the chars branch below is
    // never reached.
    if( bytes == null )
      throw new RuntimeException( "cannot write from char buf to OutputStream in this version" );

    int nbrSave = markPos == -1 ? -1 : pos - markPos;

    if( markPos == -1 )
      markPos = pos;

    int nbrSave2 = pos - markPos;

    if( skipUpToEOL() )
    {
      matchEOL();

      int start = markPos + nbrSave2;
      int count = ( pos - markPos ) - nbrSave2;

      if( chars != null )
      {
        for( int i = 0; i < count; i++ )
        {
          out.write( (byte)chars[ start + i ] );
        }
      }
      else
      {
        out.write( bytes, start, count );
      }

      if( nbrSave == -1 )
        markPos = -1;

      return true;
    }

    if( nbrSave == -1 )
      markPos = -1;

    return false;
  }

  /**
   * Returns the next line of string from the current
   * parse position to the end of the line.
   *
   * @return Returns the line string, or null if one
   * cannot be formed.
   * @throws IOException
   */
  public String readLine()
    throws IOException
  {
    String ans = null;
    int nbrSave = markForBackup();

    if( skipUpToEOL() )
    {
      // The text is read before matchEOL(), so the line end is excluded. At EOF with nothing left,
      // the result is null.
      ans = getMatchedStringFromBackupPos( nbrSave );
      matchEOL();
    }

    unmarkForBackup( nbrSave );

    return ans;
  }

  /**
   * Returns the string from the given parse position to the
   * current parse position.
   *
   * @param nbrSave The backup position.
   * @return Returns the String.
   * @throws IOException
   */
  public String getMatchedStringFromBackupPos( int nbrSave )
    throws IOException
  {
    int start = markPos + ( nbrSave == -1 ? 0 : nbrSave );
    int count = ( pos - markPos ) - ( nbrSave == -1 ? 0 : nbrSave );

    // Bytes are decoded with the platform default charset, unlike match(), which reads each byte
    // as one char.
    return chars != null ? new String( chars, start, count ) : new String( bytes,
        start,
        count );
  }

  /**
   * Matches a single digit.
   *
   * @return If the match is successful, returns true (with the
   * parse position moved past the matched text); otherwise, returns
   * false (with the parse position unchanged).
   * @throws IOException If a read from an input Reader/InputStream
   * yields an error.
   */
  public boolean matchDigit()
    throws IOException
  {
    // EOF gives -1, which fails the range test.
    int ch = getCurrentChar();

    if( ch < '0' || ch > '9' )
      return false;

    matchedDigit = ch - '0';
    matchedChar = (char)ch;
    pos++;

    return true;
  }

  /**
   * Returns the digit matched by matchDigit().
   * @return The digit.
   */
  public int getMatchedDigit()
  {
    return matchedDigit;
  }

  /**
   * Allows someone else to set a matched digit
   * for the case when a digit is formed in some
   * indirect or nonstandard way.
   *
   * @param digit The digit.
   */
  public void setMatchedDigit( int digit )
  {
    matchedDigit = digit;
  }

  /**
   * Matches a single letter.
   *
   * @return If the match is successful, returns true (with the
   * parse position moved past the matched text); otherwise, returns
   * false (with the parse position unchanged).
   * @throws IOException If a read from an input Reader/InputStream
   * yields an error.
   */
  public boolean matchLetter()
    throws IOException
  {
    int ch = getCurrentChar();

    if( ( ch < 'a' || ch > 'z' ) && ( ch < 'A' || ch > 'Z' ) )
      return false;

    matchedChar = (char)ch;
    pos++;

    return true;
  }

  /**
   * Matches the given character.
   *
   * @param ch The given character.
   * @return If the match is successful, returns true (with the
   * parse position moved past the matched text); otherwise, returns
   * false (with the parse position unchanged).
   * @throws IOException If a read from an input Reader/InputStream
   * yields an error.
   */
  public boolean match( char ch )
    throws IOException
  {
    if( pos == limit && !fill() )
      return false;

    char ch2 = (char)( chars != null ? chars[ pos ] : (char)bytes[ pos ] & 0xff );

    if( ch2 != ch )
      return false;

    pos++;
    matchedChar = ch;

    return true;
  }

  /**
   * Matches the given character, ignoring case.
   *
   * @param ch The given character.
   * @return If the match is successful, returns true (with the
   * parse position moved past the matched text); otherwise, returns
   * false (with the parse position unchanged).
   * @throws IOException If a read from an input Reader/InputStream
   * yields an error.
   */
  public boolean matchIgnoreCase( char ch )
    throws IOException
  {
    if( pos == limit && !fill() )
      return false;

    char ch2 = (char)( chars != null ? chars[ pos ] : (char)bytes[ pos ] & 0xff );

    if( ch2 >= 'A' && ch2 <= 'Z' )
      ch2 += ( 'a' - 'A' );

    if( ch >= 'A' && ch <= 'Z' )
      ch += ( 'a' - 'A' );

    if( ch2 != ch )
      return false;

    pos++;
    matchedChar = ch;

    return true;
  }

  /**
   * Matches a character in the given range.
   *
   * @param ch1 The first character in the range.
   * @param ch2 The caracter limiting the range.
   * @return If the match is successful, returns true (with the
   * parse position moved past the matched text); otherwise, returns
   * false (with the parse position unchanged).
   * @throws IOException If a read from an input Reader/InputStream
   * yields an error.
   */
  public boolean matchRange( char ch1, char ch2 )
    throws IOException
  {
    if( pos == limit && !fill() )
      return false;

    char ch = (char)( chars != null ? chars[ pos ] : (char)bytes[ pos ] & 0xff );

    if( ch < ch1 || ch > ch2 )
      return false;

    pos++;
    matchedChar = ch;

    return true;
  }

  /**
   * Matches one of the given characters. The chars parameter
   * represents the set of allowed characters.
   *
   * @param chars The forementioned String.
   * @return If the match is successful, returns true (with the
   * parse position moved past the matched text); otherwise, returns
   * false (with the parse position unchanged).
   * @throws IOException If a read from an input Reader/InputStream
   * yields an error.
   */
  public boolean matchCharSet( String chars )
    throws IOException
  {
    if( pos == limit && !fill() )
      return false;

    char ch = (char)( this.chars != null ? this.chars[ pos ] : (char)bytes[ pos ] & 0xff );

    int n = chars.length();

    for( int i = 0; i < n; i++ )
    {
      if( chars.charAt( i ) == ch )
      {
        pos++;
        matchedChar = ch;

        return true;
      }
    }

    return false;
  }

  /**
   * Matches one of the given characters. The chars parameter
   * represents the set of allowed characters.
   *
   * @param chars The forementioned char array.
   * @return If the match is successful, returns true (with the
   * parse position moved past the matched text); otherwise, returns
   * false (with the parse position unchanged).
   * @throws IOException If a read from an input Reader/InputStream
   * yields an error.
   */
  public boolean matchCharSet( char[] chars )
    throws IOException
  {
    if( pos == limit && !fill() )
      return false;

    char ch = (char)( this.chars != null ? this.chars[ pos ] : (char)bytes[ pos ] & 0xff );

    for( int i = 0; i < chars.length; i++ )
    {
      if( chars[ i ] == ch )
      {
        pos++;
        matchedChar = ch;

        return true;
      }
    }

    return false;
  }

  /**
   * Returns the character at the parser position without
   * advancing
   * @return the character at the parser position, as an int, or -1 at EOF
   * @throws IOException If a read from an input Reader/InputStream
   * yields an error.
   */
  public int getCurrentChar()
    throws IOException
  {
    if( pos == limit && !fill() )
      return -1;

    return chars != null ? (int)chars[ pos ] : bytes[ pos ] & 0xff;
  }

  /**
   * Skips over one character matching anything.
   *
   * @return If the match is successful, returns the character matched;
   * otherwise, returns -1.
   * @throws IOException If a read from an input Reader/InputStream
   * yields an error.
   */
  public int matchAnyChar()
    throws IOException
  {
    if( pos == limit && !fill() )
      return -1;

    // Returns a non-negative char value, so -1 only ever means EOF.
    matchedChar = (char)( chars != null ? chars[ pos++ ] : bytes[ pos++ ] & 0xff );

    return matchedChar;
  }

  /**
   * Advances one character and returns the character then current,
   * or -1 at EOF.
   */
  public int nextChar()
    throws IOException
  {
    if( pos == limit && !fill() )
      return -1;

    pos++;

    // EOF right after the advance returns -1 but keeps the advance.
    if( pos == limit && !fill() )
      return -1;

    matchedChar = (char)( chars != null ? chars[ pos ] : bytes[ pos ] & 0xff );

    return matchedChar;
  }

  /**
   * Returns the character matched by matchDigit() or
   * matchLetter().
   * @return The character.
   */
  public char getMatchedChar()
  {
    return matchedChar;
  }

  /**
   * Matches the end of file condition.
   *
   * @return Whether EOF is reached.
   * @throws IOException If a read from an input Reader/InputStream
   * yields an error.
   */
  public boolean matchEOF()
    throws IOException
  {
    return pos == limit && !fill();
  }

  /**
   * Stores a marked parse position for subsequent backup.
   * If a previous backup position was already set, that position
   * is retained. End a mark position with an appropriate
   * call to either unmarkForBackup() or backup().
   *
   * @return The mark position saved. Pass this position to
   * unmarkForBackup() to turn off the mark, or pass it
   * to backup() to move the parse position back to this
   * mark.
   */
  public int markForBackup()
  {
    // Only the outermost mark sets markPos and returns -1. Nested marks return their offset from
    // it, and those offsets stay valid when fill() shifts the buffer.
    if( markPos == -1 )
    {
      markPos = pos;
      return -1;
    }

    return pos - markPos;
  }

  /**
   * Turns off the backup position set by a previous call
   * to markForBackup(), if that call set it.
   *
   * @param nbrSave The value return by a previous
   * call to markForBackup().
   */
  public void unmarkForBackup( int nbrSave )
  {
    if( nbrSave == -1 )
    {
      if( markPos == -1 )
        throw new RuntimeException(
            "unmarkForBackup() without markForBackup()." );

      markPos = -1;

      return;
    }

    // Offsets beyond the current position or below zero mean that the mark and backup calls are
    // out of order.
    if( nbrSave > pos - markPos )
      throw new RuntimeException( "backupSave > pos - backupPos" );

    if( nbrSave < 0 )
      throw new RuntimeException( "backupSave < 0" );
  }

  /**
   * Moves the current parse position back to a point
   * set by a previous call to markForBackup().
   * If that call set the mark position, this call
   * also turns it off.
   *
   * @param nbrSave The value returned by a previous
   * call to markForBackup().
   */
  public void backup( int nbrSave )
  {
    if( nbrSave == -1 )
    {
      if( markPos == -1 )
        throw new RuntimeException( "backup() without markForBackup()." );

      pos = markPos;
      markPos = -1;

      return;
    }

    if( nbrSave > pos - markPos )
      throw new RuntimeException( "backupSave > pos - backupPos" );

    if( nbrSave < 0 )
      throw new RuntimeException( "backupSave < 0" );

    pos = markPos + nbrSave;
  }

  /**
   * Returns whether a previous mark for backup position
   * has been set but not yet turned off.
   *
   * @return Whether a backup position currently exists.
   */
  public boolean isMarkedForBackup()
  {
    return markPos != -1;
  }

  /**
   * Trys to fill the buffer by reading more characters.
   * If successful, the read characters begin at the
   * current parse position. If unsuccessful, the return
   * value is false.
   *
   * @return Whether the read was successful.
   * @throws IOException If a read from an input Reader/InputStream
   * yields an error.
   */
  private boolean fill()
    throws IOException
  {
    // Every caller checks pos == limit first. Calling fill() at any other point would discard or
    // shift unread data.
    if( pos != limit )
      err( "Internal parser error: pos != len in fill" );

    if( chars != null )
    {
      if( reader == null )
        return false;
    }
    else
    {
      if( inputStream == null )
        return false;
    }

    // The buffer grows or shifts only when it is full. With no mark the whole buffer is discarded
    // and reading restarts at index 0. With a mark, everything from markPos on is kept so that
    // backup() can still return to it.
    boolean needGrow = limit == ( chars != null ? chars.length : bytes.length );

    if( needGrow )
    {
      if( markPos != -1 )
      {
        // Sliding the kept region to index 0 frees room without allocating. Example: a buffer of
        // 10 with markPos=6 and limit=10 copies 4 chars, leaving pos-=6, limit=4 and markPos=0.
        if( markPos > 0 )
        {
          if( chars != null )
          {
            System.arraycopy( chars, markPos, chars, 0, limit - markPos );
          }
          else
          {
            System.arraycopy( bytes, markPos, bytes, 0, limit - markPos );
          }

          pos -= markPos;
          limit -= markPos;
          markPos = 0;
        }
        else
        {
          // The mark is already at index 0, so nothing can be dropped and the buffer doubles
          // instead. A mark held across a long match can therefore grow memory without bound.
          if( chars != null )
          {
            char[] temp = new char[ chars.length * 2 ];
            System.arraycopy( chars, 0, temp, 0, chars.length );
            chars = temp;
          }
          else
          {
            byte[] temp = new byte[ bytes.length * 2 ];
            System.arraycopy( bytes, 0, temp, 0, bytes.length );
            bytes = temp;
          }
        }
      }
      else
      {
        // Nothing before pos is needed without a mark, so positions restart at 0. Any int
        // previously returned by markForBackup() stays relative to markPos and is not affected.
        limit = 0;
        pos = 0;
      }
    }

    int nbr = chars != null ?
              reader.read( chars, limit, chars.length - limit ) :
              inputStream.read( bytes, limit, bytes.length - limit );

    // A read that returns 0 leaves limit unchanged yet reports success. Callers then index at pos
    // == limit, which is still inside the array because the read had room.
    if( nbr == -1 )
      return false;

    limit += nbr;

    return true;
  }

  /**
   * A subclass can call this method to produce
   * an exception with the message indicated and to
   * include the input around the current parse position.
   *
   * @param message The essential exception message.
   * @throws SyntaxException The new exception
   */
  public void err( String message )
    throws SyntaxException
  {
    // Positions are clamped first, so building the message cannot index outside the buffer. It
    // shows up to 30 chars before pos, and up to 120 chars or 3 newlines after it.
    if( limit < 0 )
      limit = 0;

    int bufLen = getBufLength();

    if( limit > bufLen )
      limit = bufLen;

    if( pos < 0 )
      pos = 0;

    if( pos > limit )
      pos = limit;

    StringBuffer sb = new StringBuffer();
    int nbrBackup = 30;
    int start = pos - nbrBackup;

    if( start < 0 )
      start = 0;

    for( int i = start; i < pos; i++ )
    {
      sb.append( bufferChar( i ) );
    }

    sb.append( "@PARSE_POSITION@" );

    int nbrNLs = 0;
    int nbrOut = 0;

    for( int i = pos; i < limit; i++, nbrOut++ )
    {
      if( nbrOut >= 120 )
        break;

      char ch = bufferChar( i );

      if( ch == '\n' )
        nbrNLs++;

      if( nbrNLs > 3 )
        break;

      sb.append( ch );
    }

    throw new SyntaxException( "Syntax error: " + message + ":\r\n" + sb );
  }

  /**
   * Returns the buffered char or byte at the given index as a char.
   */
  private char bufferChar( int index )
  {
    return (char)( chars != null ? chars[ index ] : (char)bytes[ index ] & 0xff );
  }

  /**
   * Returns the size of the character or byte input
   * buffer for this parser.
   *
   * @return The buffer size of input data for this parser.
   */
  public int getBufLength()
  {
    return chars != null ? chars.length : bytes.length;
  }

  /**
   * Close this parser, releasing any memory allocated
   * for buffers and closing any I/O connected to it.
   *
   * @throws IOException Any error that occurs when
   * closing the I/O.
   */
  public void close()
    throws IOException
  {
    // This drops the buffers and closes the source. Any further match call fails on the null
    // arrays.
    chars = null;
    bytes = null;

    javaIdentifierBuffer = null;
    javaQuotedBuffer = null;
    upToWhiteSpaceBuffer = null;

    if( reader != null )
      reader.close();
    else
      if( inputStream != null )
      inputStream.close();
  }

  /**
   * Overriding subclasses can call this repeatedly
   * to allow the parser to notify any
   * registered client listeners.
   */
  public void fireParseProgress()
  {
    if( listeners == null )
      return;

    int i = 0;

    // Listeners are called in the order they were registered. The list is read without
    // synchronization, unlike add and remove.
    while( i < listeners.size() )
    {
      ( (ParseProgressListener)listeners.elementAt( i ) )
          .parseProgressOccurred( this );
      i++;
    }

    return;
  }

  /**
   * Register a ParseProgress listener with this Parser.
   *
   * @param listener The new listener.
   */
  public synchronized void addParseProgressListener(
    ParseProgressListener listener )
  {
    if( listeners == null )
      listeners = new Vector();

    listeners.addElement( listener );

    return;
  }

  /**
   * Unregister a ParseProgress listener with this Parser.
   *
   * @param listener The listener to be removed.
   */
  public synchronized void removeParseProgressListener(
    ParseProgressListener listener )
  {
    if( listeners == null )
      return;

    listeners.removeElement( listener );

    return;
  }

  public static void p( Object o )
  {
    System.out.println( o );
  }

  // PRIVATE

  private Reader reader;
  private char[] chars;

  private InputStream inputStream;
  private byte[] bytes;

  private int limit, pos;
  private int markPos = -1;
  private Vector listeners;

  private long matchedLong;
  private boolean matchedInitialZero;

  private char matchedChar;
  private int matchedDigit;
  private double matchedDouble;
  private boolean matchedDoubleNotFloat;

  private static final long MILLIS_PER_MINUTE = 60 * 1000L;
  private static final int MINUTES_PER_HOUR = 60;
}
