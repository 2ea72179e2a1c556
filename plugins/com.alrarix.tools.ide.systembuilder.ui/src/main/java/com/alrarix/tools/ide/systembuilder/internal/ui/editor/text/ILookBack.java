/*
 * Lets rules read the current line's text before the scanner's column, and that line's number.
 */
package com.alrarix.tools.ide.systembuilder.internal.ui.editor.text;

import org.eclipse.jface.text.rules.ICharacterScanner;

public interface ILookBack {
	String lookBack(ICharacterScanner scanner);
	int getLineNumber(ICharacterScanner scanner);
}
