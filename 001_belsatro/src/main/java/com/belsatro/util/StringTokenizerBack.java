package com.belsatro.util;

import java.util.StringTokenizer;
import java.util.Vector;

/**
 * implementation, not a subclass of StringTokenizer. Only the 2 arg Constructor and
 * the countTokens, hasMoreTokens and lastToken Methods are implemented.
 * Tokens are returned from the last to the first.
 */
public class StringTokenizerBack
{

  private Vector allTokens = new Vector();
  private int actIndex=-1;
  private int countTokens = 0;

  public StringTokenizerBack()
  {
    super();
  }

  public StringTokenizerBack(String str, String delim)
  {
    // The token count is taken before reading, and each token is inserted at index 0 so the list
    // ends in reverse order: "a,b,c" with "," gives c, b, a.
    StringTokenizer st = new StringTokenizer(str,delim); 	
    countTokens = st.countTokens();
    while(st.hasMoreTokens())
      allTokens.add(0,st.nextToken());
    if (allTokens.size()>0)
      actIndex = 0;
  }

  public int countTokens()
  {
    if (actIndex == -1)
      return 0;
    // Remaining tokens equal the total minus those already handed out; e.g. 3 tokens after one
    // lastToken call gives 2.
    return Math.max(countTokens - actIndex,0);
  }

  public boolean hasMoreTokens()
  {
    return (actIndex!=-1) && (actIndex<allTokens.size());
  }

  public String lastToken()
  { String out = null;
    // Returns null once all tokens are used instead of throwing, unlike StringTokenizer.
    if ((actIndex!=-1) && (actIndex<allTokens.size()))
       out = (String) allTokens.elementAt(actIndex++);
    return out;
  }

}
