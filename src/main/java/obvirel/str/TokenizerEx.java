/*
 * Splits a string into tokens on any of a set of delimiter characters, keeping a double-quoted
 * run, quote marks included, inside one token. A single cursor, mPosition, is shared by nextToken
 * and hasMoreTokens, so callers check hasMoreTokens before each nextToken. With collapsing on,
 * runs of delimiters before a token are skipped; with it off, each delimiter met at the cursor
 * yields an empty token.
 */
package obvirel.str;

import java.util.logging.Logger;

/**
 * Handle quoted string.  For example: "abc" "King Fu".
 */
public class TokenizerEx
{
  private static Logger logger = Logger.getLogger(TokenizerEx.class.getName());

  private String mStr;
  private String mDelimiter;
  private boolean mCollapseDelimiter = true; // if true, leading delimiters are skipped; if false, ,,,xyz is 4 tokens
  /**
   * Index of the next unread character; only nextToken moves it forward, and hasMoreTokens
   * compares it with the string length.
   */
  private int mPosition = 0;

  public TokenizerEx (String str, String delimiter, boolean collapseDelimiter)
  {
    mStr = str;
    mDelimiter = delimiter;
    mCollapseDelimiter = collapseDelimiter;
  }
  public TokenizerEx (String str)
  {
    // Defaults to space and tab as delimiters, with collapsing on.
    this (str, " \t");
  }
  public TokenizerEx (String str, String delimiter)
  {
    this (str, delimiter, true);
  }

  public String nextToken ()
  {
    // Reads the character at the cursor, so hasMoreTokens must have been true first.
    char ch = mStr.charAt (mPosition);
    if (mCollapseDelimiter)
    {
      // Advances past every delimiter; if the string ends inside this run, the cursor stops at the
      // length and the token below is empty, so "  " with the default delimiters yields one empty
      // token.
      while (mDelimiter.indexOf (ch) >= 0 && ++mPosition < mStr.length())
          ch = mStr.charAt (mPosition);
    }
    else if (mDelimiter.indexOf (ch) >= 0)
    {
      // Consumes exactly one delimiter, so "  " with delimiter " " and no collapsing gives two
      // empty tokens.
      mPosition++;
      return "";
    }
    int start = mPosition;

    String result;
    while (true)
    {
      if (mPosition >= mStr.length())
      {
        result = mStr.substring(start, mPosition); // we are done.  This is the last token.
        break;
      }
      ch = mStr.charAt (mPosition);
      if (ch == '"')
      {
        // Scans to the matching quote, and the outer loop then steps past it, so delimiters inside
        // quotes never end the token; This "is a" test gives a middle token "is a" with its
        // quotes.
        while (++mPosition < mStr.length())
        {
          ch = mStr.charAt (mPosition);
          if (ch == '"')
              break; // the end of quoted
        } // while
        if (mPosition >= mStr.length()) // the closing quote char was never found
        {
          result = mStr.substring(start, mPosition);
          break;
        }
      }
      if (mDelimiter.indexOf (ch) >= 0) // reached delimiter
      {
        int end = mPosition;

        mPosition ++;  // don't collapse delimiter.  This move past the current delimiter, point to next character.

        result = mStr.substring(start, end);
        break;
      }
      mPosition ++;
    } // while()

    return result;
  } // nextToken()

  public boolean hasMoreTokens()
  {
    return (mPosition < mStr.length());
  } // hasMoreTokens()

  public String getStr() { return (mStr); }

  static public void main (String[] args)
  {
    TokenizerEx tok = null;

    tok = new TokenizerEx("This is a test");
    System.out.println ("=== '" + tok.getStr() + "'");
    while (tok.hasMoreTokens())
      System.out.println ("token: '" + tok.nextToken() + "'");

    // Comma is not a default delimiter, so this whole string comes back as one token.
    tok = new TokenizerEx("This,is,,test");
    System.out.println ("=== '" + tok.getStr() + "'");
    while (tok.hasMoreTokens())
      System.out.println ("token: '" + tok.nextToken() + "'");

    tok = new TokenizerEx("This \"is a\" test");
    System.out.println ("=== '" + tok.getStr() + "'");
    while (tok.hasMoreTokens())
      System.out.println ("token: '" + tok.nextToken() + "'");

    tok = new TokenizerEx("\"This is a test\"");
    System.out.println ("=== '" + tok.getStr() + "'");
    while (tok.hasMoreTokens())
      System.out.println ("token: '" + tok.nextToken() + "'");

    tok = new TokenizerEx("");
    System.out.println ("=== '" + tok.getStr() + "'");
    while (tok.hasMoreTokens())
      System.out.println ("token: '" + tok.nextToken() + "'");

    tok = new TokenizerEx("this");
    System.out.println ("=== '" + tok.getStr() + "'");
    while (tok.hasMoreTokens())
      System.out.println ("token: '" + tok.nextToken() + "'");

    tok = new TokenizerEx("  ");
    System.out.println ("=== '" + tok.getStr() + "'");
    while (tok.hasMoreTokens())
      System.out.println ("token: '" + tok.nextToken() + "'");

    tok = new TokenizerEx("  ", " ", false);
    System.out.println ("=== '" + tok.getStr() + "'");
    while (tok.hasMoreTokens())
      System.out.println ("token: '" + tok.nextToken() + "'");
  }

}
