package com.alrarix.tools.bbt.xml.internal.ui.editor.bbtxml;

import org.eclipse.jface.text.IDocument;

/**
 * The text of a bar-descriptor.xml as the descriptor editor and its clients share it.
 */
public interface IBBTXMLDocument {

	IDocument getDocument();
}
