/*
 * Checks that every character of a string belongs to one class chosen by type, or to the caller's
 * extra characters. validate returns null when the string passes. Otherwise it returns a list with
 * a single German message naming the first offending character, and the scan stops there. ALPHA,
 * ALPHANUM and ALPHANUM_EXT also let whitespace through; NUMERIC does not.
 */
package com.belsatro.util.validation;

import java.util.ArrayList;
import java.util.List;

public class CharacterTypeValidator implements Validator {
  public static final int ALPHA    = 1;
  public static final int ALPHANUM = 2;
  /**
   * Fixed punctuation that only ALPHANUM_EXT accepts, on top of extraChars.
   */
  static final String alphaNumExtensions = ".,:;?()\'\"/-_&+%*=<>§^";
  public static final int ALPHANUM_EXT = 4;
  public static final int NUMERIC  = 8;
  public static final int OTHER    = 16;

  private int type = OTHER;
  private String extraChars = "";

  /**
   * validate matches type exactly, so OTHER, sums such as ALPHA + NUMERIC, and any other number
   * reach the default branch, which accepts every string. A null extraChars becomes the empty
   * string so the indexOf lookups need no null check.
   */
  public CharacterTypeValidator(int type, final String extraChars) {
    this.type = type;
    if(null == extraChars) {
      this.extraChars = "";
    } else {
      this.extraChars = extraChars;
    }
  }

  public List validate(final String value) {
    ArrayList errorList = null;
    // A null value throws NullPointerException here; an empty string passes every type.
    char[] chars = value.toCharArray();

    switch(this.type) {
    case ALPHA :
      // With extraChars "-", "Anne-Marie Ott" passes, while "R2D2" stops at the first '2' and
      // yields one message.
      for(int i=0; i<chars.length; i++){
        if(!Character.isLetter(chars[i])){
          if(!Character.isWhitespace(chars[i])){
            if(extraChars.indexOf(chars[i])<0){
              if(null == errorList) {
                errorList = new ArrayList();
              }
              errorList.add("Nicht-alpha Zeichen enthalten. " + "[" + chars[i] + "]");
              break;
            }
          }
        }
      }
      break;

    case ALPHANUM :
      for(int i = 0; i < chars.length; i++) {
        if(!Character.isLetterOrDigit(chars[i])) {
          if(!Character.isWhitespace(chars[i])) {
            if(extraChars.indexOf(chars[i])<0){
              if(null == errorList) {
                errorList = new ArrayList();
              }
              errorList.add("Nicht-alphanumerisches Zeichen enthalten. " + "[" + chars[i] + "]");
              break;
            }
          }
        }
      }
      break;

    case ALPHANUM_EXT :
      for(int i = 0; i < chars.length; i++) {
        if(!Character.isLetterOrDigit(chars[i])) {
          if(!Character.isWhitespace(chars[i])) {
            if(alphaNumExtensions.indexOf(chars[i])<0
                && extraChars.indexOf(chars[i])<0) {
              if(null == errorList) {
                errorList = new ArrayList();
              }
              errorList.add("Nicht-erweitert-alphanumerisches Zeichen enthalten. " + "[" + chars[i] + "]");
              break;
            }
          }
        }
      }
      break;


    case NUMERIC :
      for(int i = 0; i < chars.length; i++) {
        if(!Character.isDigit(chars[i])) {
          if(extraChars.indexOf(chars[i])<0){
            if(null == errorList) {
              errorList = new ArrayList();
            }
            errorList.add("Nicht-numerisches Zeichen enthalten. " + "[" + chars[i] + "]");
            break;
          }
        }
      }
      break;

    default :
      return null;
    }
    return errorList;
  }
}
