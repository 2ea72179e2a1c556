/*
 * Auto-closes brackets, braces and double quotes as they are typed, and steps over a closing
 * character already at the caret instead of inserting a second one. customizeDocumentCommand
 * checks the typed text against each pair, using lookingAt for the text after the caret and
 * countBack for backslashes or quotes earlier on the same line; each rewrite sets shiftsCaret to
 * false and places the caret itself.
 */
package com.alrarix.tools.ide.systembuilder.internal.ui.editor.text.contentassist;

import com.google.common.collect.ImmutableList;
import com.alrarix.tools.utils.StringUtil;
import com.alrarix.tools.utils.elements.Pair;

import java.util.List;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.DocumentCommand;
import org.eclipse.jface.text.IAutoEditStrategy;
import org.eclipse.jface.text.IDocument;

/**
 * Auto-edit strategy to auto enclose paired characters
 */
public class CloseMatchingPairAutoEditStrategy implements IAutoEditStrategy {
	
	private final List<Pair<String, String>> pairs = 
			ImmutableList.<Pair<String, String>>builder()
			.add(Pair.of("[", "]")) 
			.add(Pair.of("{", "}"))
			.add(Pair.of("\"", "\""))
			.build();

	@Override
	public void customizeDocumentCommand(IDocument document, DocumentCommand command) {
		String text = command.text;
        if (text == null) {
            return;
        }
        for (Pair<String, String> next: pairs) {
            // When the typed closer already follows the caret, the inserted text is emptied and
            // the caret moves to offset + 1; an escaped closer takes this branch but is left as
            // typed.
            if (text.equals(next.getSecond()) && lookingAt(document, command.offset, next.getSecond())) {
                if (!isEscaped(document, command.offset)) {
	                command.text = "";
	                command.caretOffset = command.offset + 1;
	                command.shiftsCaret = false;
	                command.length = 0;
                }
            } else if (text.equals(next.getFirst()) && !isEscaped(document, command.offset)) { 
	            String suffix = next.getSecond();
	            int offsetadj = 1;
	            // An odd quote count before the caret means this quote ends a string, so nothing
	            // is appended: after x = "abc one quote is counted.
	            if ("\"".equals(text) && countBack(document, command.offset, '"', false) % 2 == 1) {
		            suffix = "";
	            } else if ("{".equals(text)) {
                    // A brace gets two line breaks before its closer, with the caret on the empty
                    // line: with "\n" the text is "{\n\n}" and the caret lands at offset + 2.
                    String term = getLineTerminator(document);
                    suffix = term + term + suffix;
                    offsetadj += term.length(); 
                }
	            command.text = command.text + suffix;
                command.caretOffset = command.offset + offsetadj;
                command.shiftsCaret = false;
                command.length = 0;
            }
        }
	}

    /**
     * Takes the document's first legal delimiter other than a lone "\r", else StringUtil.NEWLINE.
     */
    private String getLineTerminator(IDocument doc) {
        String[] legal = doc.getLegalLineDelimiters();
        String result = StringUtil.NEWLINE;
        for (String next: legal) {
            if (!"\r".equals(next)) {
                result = next;
                break;
            }
        }
        return result;
    }
	
	private boolean lookingAt(IDocument doc, int offset, String text) {
		boolean result = doc.getLength() - offset >= text.length();
		if (result) {
			try {
				String lookingAt = doc.get(offset, text.length());
				result = lookingAt.equals(text);
			} catch (BadLocationException e) {
				result = false;
			}
		}
		return result;
	}
	
	private String lookBackLine(IDocument doc, int offset) {
		String result = "";
		try {
			int line = doc.getLineOfOffset(offset);
			int start = doc.getLineOffset(line);
			result = doc.get(start, offset - start);
		} catch (BadLocationException e) {
			result = "";
		}
		return result;
	}
	
	private boolean isEscaped(IDocument doc, int offset) {
	    boolean result = false;
	    // Only the unbroken run of backslashes right before the offset counts; one escapes, two do
	    // not.
	    if (countBack(doc, offset, '\\', true) % 2 == 1) {
	        result = true;
	    }
	    return result;
    }

    /**
     * Scans the current line backwards from the offset; consecutive stops at the first other
     * character.
     */
    private int countBack(IDocument doc, int offset, char ch, boolean consecutive) {
        int result = 0;
	    String text = lookBackLine(doc, offset);
	    for (int i = text.length() - 1; i >= 0; i --) {
	        if (text.charAt(i) == ch) {
	            result += 1;
	        } else if (consecutive) {
	            break;
	        }
	    }
        return result;
	}
}
