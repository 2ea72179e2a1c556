/*
 * Parses a make "define ... endef" block from its document range, optionally prefixed by
 * "override". The result is a list of lines: the header, the body lines with backslash
 * continuations joined, and the endef line. The parsed lines are cached until resetOnChange clears
 * them. The override flag is cached separately and is filled either by isOverride, which reads
 * only the first characters, or by the first successful read in decomposeElement.
 */
package com.alrarix.tools.ide.qde.internal.model;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;

/**
 * MakeDefineElement
 *
 */
public class MakeDefineElement extends MakeComplexFileElement {

    /**
     * Cache of parsed lines; null means not parsed yet, or the last parse found no valid define
     * block.
     */
    private String[] lines;
    /**
     * Three states: null means not yet determined, otherwise the cached override result.
     */
    Boolean bIsOverride;

    /**
     * Constructor for MakeDefineElement
     * @param parentElement
     * @param doc
     * @param nOffset
     * @param nLength
     */
    public MakeDefineElement( IMakeFileElement parentElement, IDocument doc, int nOffset, int nLength ) {
        super( parentElement, doc, nOffset, nLength );
        // Type 2 is the bit that getEmbeddedElements masks against.
        nElementType = 2;
    }

    /**
     * Takes the text after the last space of the header; for example, "override define FOO" is
     * reduced to "define FOO" and gives "FOO". Returns "" when parsing fails or the header has no
     * space after position 0.
     */
    public String getKey() {
        if( lines == null ) {
            decomposeElement();
        }
        if( lines != null ) {
            String line = lines[0].trim();
            int nPos = line.lastIndexOf( ' ' );
            if( nPos > 0 ) {
                return line.substring( nPos + 1 );
            }
        }
        return "";
    }

    public String[] getLines() {
        if( lines == null ) {
            decomposeElement();
        }
        if( lines != null ) {
            return lines;
        }
        return new String[0];
    }

    /*
     *  Check for 'override' prefix
     */
    public boolean isOverride() {
        // Reads at most as many characters as "override" has, so an element shorter than that does
        // not cause an out-of-range read.
        if( bIsOverride == null ) {
            try {
                String string = document.get( getElementOffset(), Math.min( "override".length(),
                        getElementLength() ) );
                // If the read throws, the flag stays null, false is returned, and the next call
                // tries again.
                bIsOverride = new Boolean( string.startsWith( "override" ) );
            } catch( BadLocationException e ) {
                e.printStackTrace();
            }
        }
        return bIsOverride != null ? bIsOverride.booleanValue() : false;
    }

    /**
     * Only the line cache is cleared; a cached override flag survives document changes.
     */
    public void resetOnChange() {
        super.resetOnChange();
        lines = null;
    }


    /*
     *    'override define <key>
     *     12340\
     *     5678\
     *     abc\
     *     xyz\
     *     endef'
     */
    private void decomposeElement() {
        try {
            boolean bOverride = false;
            String sArea = document.get( getElementOffset(), getElementLength() );
            String[] tmpLines = splitLines( sArea );
            // An empty range leaves lines null, so getLines then returns an empty array.
            if( tmpLines.length <= 0 ) {
                return;
            }
            if( tmpLines[0].startsWith( "override" ) ) {
                bOverride = true;
                tmpLines[0] = tmpLines[0].substring( "override".length() ).trim();
            }
            // Sets the flag only if isOverride has not already done so.
            if( bIsOverride == null ) {
                bIsOverride = new Boolean( bOverride );
            }
            
            // A header without "define", or a last line without "endef", leaves lines null rather
            // than producing a partial parse.
            if( !tmpLines[0].startsWith( "define" ) ) {
                return ;
            }
            if( !tmpLines[tmpLines.length - 1].startsWith( "endef" ) ) {
                return ;
            }
           
            List lLines = new ArrayList();
            //first line string    'define <key>'
            lLines.add( tmpLines[0] );
            // recompose lines, replacing a trailing '\' by a space
            StringBuffer line = new StringBuffer();
            // Body lines are trimmed and collected into a buffer. A trailing backslash becomes a
            // space and the buffer keeps growing; otherwise the buffer is emitted. For example,
            // "12340\" then "5678" gives one line "12340 5678". Blank lines are skipped while the
            // buffer is empty.
            for( int i = 1; i < tmpLines.length - 1; i++ ) {
                line.append( tmpLines[i].trim() );
                if( line.length() > 0 ) {
                    if( line.charAt( line.length() - 1 ) != '\\' ) {
                        lLines.add( line.toString() );
                        line.setLength( 0 );
                    } else {
                        line.setCharAt( line.length() - 1, ' ' );
                    }
                }
            }
            // Flushes a continuation that runs straight into endef.
            if( line.length() > 0 ) {
                lLines.add( line.toString() );
            }
            lLines.add( tmpLines[tmpLines.length - 1] );
            lines = (String[]) lLines.toArray( new String[lLines.size()] );
        } catch( BadLocationException e ) {
        }
    }


    /**
     * Whenever checkEOL reports a positive terminator length j at index i, the text from nStart up
     * to i becomes a line and scanning resumes after those j characters. Trailing text without a
     * terminator becomes the final line, and a terminator at the very end adds no empty line.
     */
    private static String[] splitLines( String sArea ) {
        char[] cArea = sArea.toCharArray();
        List lStrings = new ArrayList();
        int nStart = 0;
        int i,j ;
        for( i = 0; i < cArea.length; i++ ) {
            if( (j=checkEOL( cArea, i )) > 0 ) {
                lStrings.add( new String( cArea, nStart, i - nStart ) );
                // Steps back one because the for loop increments i before the next check.
                i = nStart = i + j;
                --i;
            }
        }
        if( i > ( nStart ) ) {
            lStrings.add( new String( cArea, nStart, i - nStart ) );
        }
        return (String[]) lStrings.toArray( new String[lStrings.size()] );
    }

}
