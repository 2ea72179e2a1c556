package com.alrarix.tools.ide.dbgmalloc.internal.core.neutrino;

import java.util.NoSuchElementException;

/**
 * Splits an input string into a sequence of tokens using one or 
 * more delimiters. A set of inner and outer scoping characters
 * specifies the ranges of the input in which the delimiters are
 * ignored. 
 */
public final class ScopedTokenizer {

    /**
     * Unlike StringTokenizer, adjacent or trailing delimiters yield empty tokens and scoping
     * characters stay in the token: "a,(b,c),,d" with delims "," inner "(" outer ")" gives "a",
     * "(b,c)", "", "d".
     */
    String fData;
    String fDelims;
    String fInner;
    String fOuter;
    int fMaxPos;
    /**
     * fCurrPos of -1 marks that no tokens remain; fNextDelim is fMaxPos + 1 when no delimiter
     * remains.
     */
    int fCurrPos;
    int fNextDelim;
    static final String EMPTY_TOKEN = new String( "" ); //$NON-NLS-1$
    
    /**
     * Construct an instance of ScopedTokenizer with the given delimiters
     * and no scoping characters.
     * @param data the input string
     * @param delims the delimiters used to split the data.
     */
    public ScopedTokenizer(String data, String delims) {
       this( data, delims, null, null );
    }
    /**
     * Construct an instance of ScopedTokenizer with the given delimiters
     * and scoping characters.
     * @param data the input string
     * @param delims the delimiters used to split the data.
     * @param inner characters that open a scoped range that ends in an outer character.
     * @param outer characters that close a scoped range that starts with an inner character.
     */
    public ScopedTokenizer(String data, String delims, String inner, String outer) {
        fData = data;
        fDelims = delims;
        fInner = inner;
        fOuter = outer;
        // Empty data gives fMaxPos -1 and still yields one empty token. data and delims must not
        // be null.
        fMaxPos = data.length() - 1;
        fCurrPos = 0;
        fNextDelim = getNextDelim( fCurrPos );
    }

    /**
     * Return true if more tokens are available in the input string.
     * @return true if more tokens are available in the input string.
     */
    public boolean hasMoreTokens() {
        if ( fCurrPos != -1 ) {
            return true;
        }
        return false;
    }

    /**
     * Return the number of remaining tokens available in the iput string
     * @return the number of remaining tokens available in the iput string
     */
    public int countTokens() {
        int count = 0;
        // Works on copies of the position, so counting consumes no tokens.
        int pos = fCurrPos;
        int next = fNextDelim;
        while ( pos != -1 ) {
            ++count;
            if ( next > fMaxPos ) {
                pos = -1;
            } else {
                pos = next + 1;
                next = getNextDelim( pos );
            }
        }
        return count;
    }

    /**
     * Return the next token in the data set
     * @return the next token in the data set
     */
    public String nextToken() {
        if ( fCurrPos == -1 ) {
            throw new NoSuchElementException();
        }
        String token;
        if ( fNextDelim > fMaxPos ) {
            if ( fCurrPos <= fMaxPos ) {
                token = fData.substring( fCurrPos );
            } else {
                token = EMPTY_TOKEN;
            }
            fCurrPos = -1;
        } else {
            if ( fCurrPos >= fNextDelim ) {
                token = EMPTY_TOKEN;
            } else {
                token = fData.substring( fCurrPos, fNextDelim );
            }
            fCurrPos = fNextDelim + 1;
            fNextDelim = getNextDelim( fCurrPos );
        }
        return token;
    }

    private int getNextDelim( int startPos ) {
        int bracketDepth = 0;
        for ( int i = startPos; i <= fMaxPos; i++ ) {
            int ch = fData.charAt( i );
            // Inner is checked first, so a character listed as both counts as inner, and scoping
            // characters are never delimiters. An unmatched outer makes the depth negative, and
            // delimiters still split while it is zero or less.
            if ( isInner( ch )) {
                ++bracketDepth;
            } else if (isOuter( ch )) {
                --bracketDepth;
            } else if ( isDelim( ch ) ) {
                if ( bracketDepth <= 0 ) {
                    return i;
                }
            }
        }
        return fMaxPos + 1;
    }

    private boolean isDelim( int ch ) {
        if ( fDelims.indexOf( ch ) != -1 ) {
            return true;
        } 
        return false;
    }

    private boolean isInner( int ch ) {
        if ( fInner != null ) {
            if ( fInner.indexOf( ch ) != -1 ) {
                return true;
            }
            return false;
        } 
        return false;
    }

    private boolean isOuter( int ch ) {
        if ( fOuter != null ) {
            if ( fOuter.indexOf( ch ) != -1 ) {
                return true;
            }
            return false;
        } 
        return false;
    }
}
