package com.alrarix.tools.ide.systembuilder.internal.core.contenttypes;

import com.google.common.base.Predicate;
import com.google.common.base.Predicates;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.Charset;
import java.util.regex.Pattern;

import org.eclipse.core.runtime.QualifiedName;
import org.eclipse.core.runtime.content.IContentDescriber;
import org.eclipse.core.runtime.content.IContentDescription;
import org.eclipse.core.runtime.content.ITextContentDescriber;
import org.eclipse.emf.ecore.resource.ContentHandler;

/**
 * This class provides utility functions to help detect whether the
 * contents of file are valid for the particular System Builder content-
 * type. The implementation relies on an abstract line recognizer
 * predicate that is extended elsewhere to recognize lines in particular
 * system builder files. This predicate is tested on up to
 * {@link #getMaxLinesToRead()} lines. The default number is 10. 
 */
abstract class AbstractSystemBuilderContentDescriber implements ITextContentDescriber {
	private static final QualifiedName[] OPTIONS = { IContentDescription.BYTE_ORDER_MARK};
	
	public AbstractSystemBuilderContentDescriber() {
		super();
	}

	public QualifiedName[] getSupportedOptions() {
		return OPTIONS;
	}

	/**
	 * The BOM property is set only when a description is given and asks for it. The reader-based
	 * describe then gets no description, so nothing else is recorded.
	 */
	public int describe(InputStream contents, IContentDescription description) throws IOException {
		//check if the stream starts with a BOM
		ContentHandler.ByteOrderMark bom = ContentHandler.ByteOrderMark.read(contents);
		
		if (bom != null && description != null && description.isRequested(IContentDescription.BYTE_ORDER_MARK))
			description.setProperty(IContentDescription.BYTE_ORDER_MARK, bom.bytes());
			
		return describe(contents, bom);
   }
	
	/**
	 * Without a BOM the stream is decoded as US-ASCII. A BOM other than UTF-8 or UTF-16 also falls
	 * back to US-ASCII.
	 */
	private int describe(InputStream input, ContentHandler.ByteOrderMark bom) throws IOException {
		String charsetName = "US-ASCII"; //$NON-NLS-1$
		
		if (bom != null) {
		    switch (bom) {
		       case UTF_8:
		           charsetName = "UTF-8"; //$NON-NLS-1$
			       break;
		       case UTF_16BE:
		    	   charsetName = "UTF-16BE"; //$NON-NLS-1$
		    	   break;
		       case UTF_16LE:
		           charsetName = "UTF-16LE"; //$NON-NLS-1$
		    	   break;
		       default:
		    	   break;
		    }
		}
		return describe(new InputStreamReader(input, Charset.forName(charsetName)), null);
	}

	/**
	 * Returns VALID as soon as one of the first getMaxLinesToRead significant lines is recognized,
	 * otherwise INVALID. Blank and comment lines do not count toward the limit.
	 */
	public int describe(Reader contents, IContentDescription description) throws IOException {
	    int result = IContentDescriber.INVALID;
	    BufferedReader reader = new BufferedReader(contents);
	    int lineLimit = getMaxLinesToRead();
	    String line = skipBlankAndCommentLines(reader);
	    
	    for (int i = 0; i < lineLimit && line != null; ++i, line = skipBlankAndCommentLines(reader)) {
	        if (recognize(line)) {
	            result = IContentDescriber.VALID;
	            break;
	        }
	    }
	    
	    return result;
	}

	/**
	 * Returns the next line whose first non-whitespace character is not '#', or null at end of
	 * input. "  # x" and "" are skipped; "a # x" is returned.
	 */
	protected String skipBlankAndCommentLines(BufferedReader input) throws IOException {
		String result = null;
		
		for (result = input.readLine(); result != null; result = input.readLine()) {
			int length = result.codePointCount(0, result.length());
			int i;
			
			for (i = 0; i < length; ++i) {
				int codePoint = result.codePointAt(i);
				
				if (codePoint == '#')
					break;
				
				if (!Character.isWhitespace(codePoint))
					return result;
			}
		}
		
		return result;
	}

	protected int getMaxLinesToRead() {
        return 10;
    }
    
    protected abstract Predicate<String> getLineRecognizer();
    
    protected boolean recognize(String line) {
        return getLineRecognizer().apply(line);
    }
    
    protected static Predicate<String> contains(String substring) {
        return new Contains(substring);
    }

    protected static Predicate<String> regex(String pattern) {
        return new Regex(pattern);
    }

    protected static Predicate<String> mkxfsAttribute(String name) {
        return new MkxfsAttribute(name);
    }
    
    protected static Predicate<String> or(Predicate<String>... recognizer) {
        return Predicates.or(recognizer);
    }


    protected static Predicate<String> and(Predicate<String>... recognizer) {
        return Predicates.and(recognizer);
    }

    /**
     * Predicate that simply checks for the occurrence of a particular
     * substring.
     */
    protected static class Contains implements Predicate<String> {
        private final String substring;
        
        public Contains(String substring) {
            super();
            this.substring = substring;
        }
        /**
         * Case-sensitive, and the substring may appear anywhere in the line.
         */
        public boolean apply(String input) {
            return input.contains(substring);
        }
    }
    
    /**
     * Predicate that attempts to match a string to the name of a
     * {@code mkxfs(8)} attribute. The test here is heuristic. It
     * simply searches the passed string for an occurrence of the
     * substring - checking in this occurrence is contained in an
     * open bracket '[' on the same line.
     */
    protected static class MkxfsAttribute implements Predicate<String> {
        private final String name;
        
        public MkxfsAttribute(String name) {
            super();
            this.name = name;
        }

        /**
         * The first non-whitespace character other than a bracket must lie inside an open '['.
         * From there only the first occurrence of the name is tested, and it must be followed by
         * end of line, '=', ']' or whitespace. "[image=x]" matches; "image=[x]" and "[imagesize=1
         * image=2]" do not.
         */
        public boolean apply(String input) {
            boolean result = false;
            int length = input.length();
            boolean openBracket = false;
            int i;
            
            for (i = 0; i < length; ++i) {
                char ch = input.charAt(i);
                
                if (ch == '[')
                    openBracket = true;
                else if (ch == ']')
                    openBracket = false;
                else if (!Character.isWhitespace(ch)) {
                    if (!openBracket)
                        break;

                    i = input.indexOf(name, i);

                    if (i < 0)
                        break;
                    
                    i += name.length();
                    
                    if (i >= length) {
                        result = true;
                        break;
                    }
                    
                    ch = input.charAt(i);
                    
                    if (ch == '=' || ch == ']' || Character.isWhitespace(ch)) {
                        result = true;
                        break;
                    }
                    
                    break;
                }
            }
            
            return result;
        }
    }
    
    protected static class Regex implements Predicate<String> {
        private final Pattern pattern;
        
        public Regex(String pattern) {
            this.pattern = Pattern.compile(pattern);
        }

        /**
         * find() lets the pattern match anywhere in the line rather than the whole line.
         */
        public boolean apply(String input) {
            return pattern.matcher(input).find();
        }
    }
}
