/*
 * Compares characters and strings for file-name ordering, with CJK ideographs in U+4E00..U+9FA5
 * remapped through the PinyinBlock lookup tables before comparison. compareNames walks two strings
 * to their first differing character and passes that pair to compareChars. compareNumericNames
 * does the same, but also reads a digit run at the start of both names as a number. Both put blank
 * or null names after non-blank ones.
 */
package app.sort;

public class FileNameCollator {
  // CJK ideographs are mapped to their collation order through the block tables;
  // other symbols sort before letters and digits, and CJK sorts before the rest.
  static int compareChars(char a, char b) {
    boolean isSymbolC1 = true;
    boolean isSymbolC2 = true;

    if (a >= '\u4e00' && a <= '\u9fa5') {
      // Each block table is indexed from the previous block's END, and its entry is an offset
      // added back onto U+4E00. A character in the CJK range that falls past PinyinBlock5.END
      // keeps its own value but is still treated as CJK.
      if (a >= '\u4e00' && a < PinyinBlock1.END) {
        a = PinyinBlock1.table[a - '\u4e00'];
        a += '\u4e00';
      } else if (a >= PinyinBlock1.END && a < PinyinBlock2.END) {
        a = PinyinBlock2.table[a - PinyinBlock1.END];
        a += '\u4e00';
      } else if (a >= PinyinBlock2.END && a < PinyinBlock3.END) {
        a = PinyinBlock3.table[a - PinyinBlock2.END];
        a += '\u4e00';
      } else if (a >= PinyinBlock3.END && a < PinyinBlock4.END) {
        a = PinyinBlock4.table[a - PinyinBlock3.END];
        a += '\u4e00';
      } else if (a >= PinyinBlock4.END && a < PinyinBlock5.END) {
        a = PinyinBlock5.table[a - PinyinBlock4.END];
        a += '\u4e00';
      }
      isSymbolC1 = false;
    }

    if (b >= '\u4e00' && b <= '\u9fa5') {
      if (b >= '\u4e00' && b < PinyinBlock1.END) {
        b = PinyinBlock1.table[b - '\u4e00'];
        b += '\u4e00';
      } else if (b >= PinyinBlock1.END && b < PinyinBlock2.END) {
        b = PinyinBlock2.table[b - PinyinBlock1.END];
        b += '\u4e00';
      } else if (b >= PinyinBlock2.END && b < PinyinBlock3.END) {
        b = PinyinBlock3.table[b - PinyinBlock2.END];
        b += '\u4e00';
      } else if (b >= PinyinBlock3.END && b < PinyinBlock4.END) {
        b = PinyinBlock4.table[b - PinyinBlock3.END];
        b += '\u4e00';
      } else if (b >= PinyinBlock4.END && b < PinyinBlock5.END) {
        b = PinyinBlock5.table[b - PinyinBlock4.END];
        b += '\u4e00';
      }
      isSymbolC2 = false;
    }

    if (isSymbolC1 && isSymbolC2) {
      // Both characters are outside the CJK range here: punctuation and other non-alphanumeric
      // characters come before letters and digits.
      if( (!Character.isDigit(a) && !Character.isLetter(a)) && (Character.isDigit(b) || Character.isLetter(b)) ) {
        return -1;
      } else if( (Character.isDigit(a) || Character.isLetter(a)) && (!Character.isDigit(b) && !Character.isLetter(b)) ) {
        return 1;
      }
    }

    if( isSymbolC1 && !isSymbolC2 ) {
      return 1;
    } else if( !isSymbolC1 && isSymbolC2 ) {
      return -1;
    }

    // Subtracting two chars cannot overflow an int. Mapped CJK characters compare by their table
    // positions, and everything else compares by raw code unit.
    return a - b;
  }

  public static int compareNames(String str1, String str2, boolean ignoreCase) {
    // Null and empty strings are treated alike; two blanks tie, and a single blank sorts after the
    // other string.
    boolean blank1 = (str1 == null || str1.length() <= 0);
    boolean blank2 = (str2 == null || str2.length() <= 0);

    if(blank1 && blank2) return 0;
    if(!blank1 && blank2) return -1;
    if(blank1 && !blank2) return 1;

    int length1 = str1.length();
    int length2 = str2.length();

    int len_min = (length1 < length2 ? length1 : length2);
    int i;

    char char1 = 0;
    char char2 = 0;
    // When the loop ends without a break, the shorter string is a prefix of the other.
    for (i = 0; i < len_min; i++) {
      if(ignoreCase) {
        char1 = Character.toLowerCase(str1.charAt(i));
        char2 = Character.toLowerCase(str2.charAt(i));
      } else {
        char1 = str1.charAt(i);
        char2 = str2.charAt(i);
      }

      if (char1 != char2)
        break;
    }

    if (i >= len_min) {
      // A prefix sorts first by its length difference: "ab" against "abc" gives -1.
      return length1 - length2;
    } else {
      // With ignoreCase the lowercased characters are compared, so "A" and "a" never count as the
      // first difference.
      return compareChars(char1, char2);
    }
  }

  // Compares leading digit runs by numeric value, then falls back to the first differing character.
  public static int compareNumericNames(String str1, String str2) {
    boolean blank1 = (str1 == null || str1.length() <= 0);
    boolean blank2 = (str2 == null || str2.length() <= 0);

    if( blank1 && blank2 ) return 0;
    if( !blank1 && blank2 ) return -1;
    if( blank1 && !blank2 ) return 1;

    int length1 = str1.length();
    int length2 = str2.length();

    // The digit runs are compared by length and then digit by digit, never parsed, so runs of any
    // length work without overflow. Leading zeros are skipped, so "007" and "7" have the same
    // value and fall through to their first differing character.
    int minLength = length1<length2 ? length1 : length2;
    int i = 0;
    char char1 = 0;
    char char2 = 0;
    char firstChar1 = 0;
    char firstChar2 = 0;

    StringBuilder numSeq1 = new StringBuilder();
    StringBuilder numSeq2 = new StringBuilder();

    boolean isMainStringComplete1 = true;
    boolean isMainStringComplete2 = true;

    boolean isDigit1 = false;
    boolean isDigit2 = false;
    boolean hasDigit = false;
    for( i = 0; i < minLength; i++ ) {
      char1 = Character.toLowerCase(str1.charAt(i));
      char2 = Character.toLowerCase(str2.charAt(i));

      // Records only the first position where the lowercased strings differ; later differences
      // leave it unchanged.
      if( (char1 != char2) && firstChar1==firstChar2 ) {
        firstChar1 = char1;
        firstChar2 = char2;
      }

      // The complete flags stay true only while each string is still inside its leading digit run.
      // Once both have left it, the loop only waits for the first difference.
      if( ( isMainStringComplete1 || isMainStringComplete2 ) ) {
        if( isMainStringComplete1 ) isDigit1 = Character.isDigit(char1);
        if( isMainStringComplete2 ) isDigit2 = Character.isDigit(char2);

        if( isDigit1 && isDigit2 ) {
          if( numSeq1.length()!=0 || char1 != '0' ) {
            numSeq1.append(char1);
          }

          if( numSeq2.length()!=0 || char2 != '0' ) {
            numSeq2.append(char2);
          }

          hasDigit = true;
        } else if( isDigit1 ) {
          if( numSeq1.length()!=0 || char1 != '0' ) {
            numSeq1.append(char1);
          }

          isMainStringComplete2 = false;
        } else if( isDigit2 ) {
          if( numSeq2.length()!=0 || char2 != '0' ) {
            numSeq2.append(char2);
          }

          isMainStringComplete1 = false;
        } else {
          isMainStringComplete1 = false;
          isMainStringComplete2 = false;

          // Stops as soon as both strings have left their digit runs and a difference has already
          // been recorded.
          if( firstChar1 != firstChar2 ) {
            break;
          }
        }
      } else {
        if( firstChar1 != firstChar2 ) {
          break;
        }
      }
    }

    // The longer string may continue its digit run past the shorter one's end; those digits are
    // added to its number as well.
    if( isMainStringComplete1 && (length1 > length2) ) {
      for(i = length2; i<length1; i++) {
        char tmpChar = Character.toLowerCase(str1.charAt(i));
        if( !Character.isDigit(tmpChar) ) {
          break;
        } else {
          if( numSeq1.length() != 0 || tmpChar != '0' ) {
            numSeq1.append(tmpChar);
          }
        }
      }
    }

    if( isMainStringComplete2 && (length1 < length2) ) {
      for(i = length1; i<length2; i++) {
        char tmpChar = Character.toLowerCase(str2.charAt(i));
        if( !Character.isDigit(tmpChar) ) {
          break;
        } else {
          if( numSeq2.length() != 0 || tmpChar != '0' ) {
            numSeq2.append(tmpChar);
          }
        }
      }
    }

    // hasDigit is set only if both strings had a digit at some common position. Tracing "9a"
    // against "10a" gives the numbers 9 and 10; the shorter run is smaller, so the result is -1.
    if( hasDigit ) {
      int numlen1 = numSeq1.length();
      int numlen2 = numSeq2.length();

      if (numlen1 > numlen2) {
        return 1;
      } else if (numlen1 < numlen2) {
        return -1;
      } else {
        int result = 0;
        for(i=0; i<numlen1; i++) {
          result = numSeq1.charAt(i)-numSeq2.charAt(i);
          if( result > 0 ) {
            return 1;
          } else if( result < 0 ) {
            return -1;
          }
        }

      }
    }

    // Equal numbers, or no shared digits, fall back to the first differing character. With no
    // difference the lengths decide, so "file9" against "file10" compares '9' with '1' and sorts
    // after it.
    if( firstChar1 != firstChar2 ) {
      return compareChars(firstChar1, firstChar2);
    } else
      return length1 - length2;
  }
}
