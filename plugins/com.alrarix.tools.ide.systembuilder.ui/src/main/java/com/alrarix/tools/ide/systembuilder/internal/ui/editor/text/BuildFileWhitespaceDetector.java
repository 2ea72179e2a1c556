package com.alrarix.tools.ide.systembuilder.internal.ui.editor.text;

import org.eclipse.jface.text.rules.IWhitespaceDetector;

/**
 * Blanks, tabs and line ends separate the tokens of a build file.
 */
public class BuildFileWhitespaceDetector implements IWhitespaceDetector {

	public boolean isWhitespace(char c) {
		return (c == ' ') || (c == '\t') || (c == '\n') || (c == '\r');
	}
}
